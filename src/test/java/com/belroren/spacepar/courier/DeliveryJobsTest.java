/*
 * Sets up orders entirely through backend calls made as the customer, courier and net-point
 * accounts, then drives the manager screens. One part has a courier signing, cancelling and
 * flagging delivery orders in the joined list; the other has a net point assigning delivery orders
 * to a courier. The static helpers are public so other tests can build orders in a known status.
 * Every order gets a waybill that is unique within the run, and rows are found by that waybill in
 * freshly built adapter views.
 */
package com.belroren.spacepar.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belroren.spacepar.BackendTest;
import com.belroren.spacepar.ManagerMainFragmentTabActivity;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.ManagerAppointPersonActivity;
import com.belroren.spacepar.activity.ManagerDespatchPersonActivity;
import com.belroren.spacepar.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Delivering a grabbed order and assigning delivery orders. */
public class DeliveryJobsTest extends BackendTest {
	/**
	 * Counter whose last digit is appended to each waybill, so two waybills made in the same
	 * millisecond still differ.
	 */
	private static int seq;

	/**
	 * Logs in again on every call with the password grant and extracts the access token from the
	 * answer with a regex, so calls need no saved session and never touch the app's preferences.
	 */
	public static String call(String mobile, String path, String form) {
		String j = post("access_token", "grant_type=password&client_id=spacepar_android&client_secret=spacepar_android_secret&username="
				+ mobile + "&password=123456");
		return post(path, "access_token=" + j.replaceAll("(?s).*\"access_token\":\"([^\"]+)\".*", "$1") + "&" + form);
	}

	/** A customer's order from 深圳南山 to toPos, grabbed and confirmed by courier 13800000002 (status 2): its waybill. */
	public static String confirmed(String toPos) {
		// The waybill is the current milliseconds without their first digit, followed by the
		// counter's last digit; with the counter at 13, the suffix is 3.
		String w = String.valueOf(System.currentTimeMillis()).substring(1) + (seq++ % 10);
		call("13800000001", "sendorder", "position=" + enc("深圳市,南山区") + "&username=" + enc("张三") + "&mobile=13800000001&address="
				+ enc("科技园路1号") + "&receiveName=" + enc("王五") + "&receiveMobile=13800000008&receivePosition=" + enc(toPos)
				+ "&receiveAddress=" + enc("大道1号"));
		// Takes the id of the first new order that the courier's listing returns (page 1, size 1)
		// and grabs that order before giving it the waybill.
		String id = call("13800000002", "listgetlist", "status=0&page=1&size=1").replaceAll("(?s).*?\"id\":\"(\\d+)\".*", "$1");
		call("13800000002", "listjiedan", "id=" + id);
		// A code of 0 in the answer means the waybill was accepted; otherwise the test fails here.
		assertTrue(call("13800000002", "updatelist/" + id, "courierid=" + w).contains("\"code\":0"));
		return w;
	}

	/** An order of the same city sent on and set out for delivery by the 南山 net point (status 6). */
	public static String toDeliver() {
		String w = confirmed("深圳市,南山区");
		// The net point first forwards the order, then sets it out for delivery.
		call("13800000004", "stationtransit", "courierid=" + w);
		assertTrue(call("13800000004", "stationdelivery", "courierid=" + w).contains("\"code\":0"));
		return w;
	}

	public static ManagerMainFragmentTabActivity hub(String mobile, String stationid) {
		// The station id is stored before the screen opens, ahead of the login that uses the
		// opened screen as its context.
		PreferenceUtils.setPrefString(app(), "stationid", stationid);
		ManagerMainFragmentTabActivity a = open(ManagerMainFragmentTabActivity.class);
		login(a, mobile);
		return a;
	}

	/** The row showing the waybill (built by the list's adapter), or null. */
	public static View row(ListView list, String w) {
		ListAdapter ad = list.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			// Each row is built fresh by the adapter with no convert view, so it exists without
			// any layout; spaces are removed from its text before the waybill is searched for.
			View v = ad.getView(i, null, list);
			if (texts(v).replace(" ", "").contains(w)) {
				return v;
			}
		}
		return null;
	}

	static View waitRow(final ListView list, final String w) {
		waitFor(() -> row(list, w) != null);
		// Builds the row once more after the wait and returns that fresh view.
		return row(list, w);
	}

	/** The view with the id in the same fragment as v (the hub's tabs share ids). */
	public static View near(View v, int id) {
		// Climbs from v through its parents until one contains the id, so when several views share
		// an id, the one closest to v is returned.
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		return v.findViewById(id);
	}

	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Courier 13800000002's 已加盟 list (tab 2, second radio). */
	static ListView joined() {
		ManagerMainFragmentTabActivity a = hub("13800000002", "");
		a.findViewById(R.id.check_layout).performClick();
		final ListView list = (ListView) a.findViewById(R.id.can_send_list);
		waitFor(() -> list.getAdapter() != null);
		// The radio button is looked up near the list, because other tabs carry the same id.
		near(list, R.id.search_chatting_radiobutton).performClick();
		return list;
	}

	@Test
	public void signGrabbedOrderWithCode() {
		String w = toDeliver();
		// After paidan, the sign code is read from the server's record for the receiver's number.
		call("13800000002", "paidan", "courierid=" + w);
		String code = BackendServer.lastCode("13800000008");
		final ListView list = joined();
		View row = waitRow(list, w);
		((EditText) row.findViewById(R.id.phone_code_edit)).setText(code);
		row.findViewById(R.id.sign_in_button).performClick();
		waitForToast("签收成功");
		// Once the order is signed, it shows in the courier's own delivered listing and its row
		// leaves the joined list.
		assertTrue(call("13800000002", "mydistributelist", "page=1&size=100").contains(w));
		waitFor(() -> row(list, w) == null);
	}

	@Test
	public void signCheckCancelExceptionAndResend() {
		final String w = toDeliver(), w2 = toDeliver();
		call("13800000002", "paidan", "courierid=" + w);
		call("13800000002", "paidan", "courierid=" + w2);
		String code = BackendServer.lastCode("13800000008");
		final ListView list = joined();
		View row = waitRow(list, w2);
		row.findViewById(R.id.sign_in_button).performClick();
		waitForToast("请输入签收码");
		((EditText) row.findViewById(R.id.phone_code_edit)).setText(code.equals("000000") ? "111111" : "000000");
		// The code set just above is chosen to differ from the real one: 111111 if the real code
		// is 000000, otherwise 000000.
		row.findViewById(R.id.sign_in_button).performClick();
		waitForToast("签收码错误");
		// 补发签收码: the receiver gets the same code again
		row.findViewById(R.id.unusual_button).performClick();
		// The dialog item is chosen by position, so this step depends on the order of the dialog's
		// items.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		waitForToast("签收码已重新发送");
		assertEquals(code, BackendServer.lastCode("13800000008"));
		// 取消 puts the order back among the new delivery orders
		row.findViewById(R.id.order_cancel_button).performClick();
		confirm();
		waitForToast("取消成功");
		assertTrue(call("13800000002", "distributelist", "status=6&page=1&size=100").contains(w2));
		// 异常 延迟派送: status 11, no more cancel
		row = waitRow(list, w);
		row.findViewById(R.id.unusual_button).performClick();
		// Unlike the resend, this choice needs a confirmation before it is sent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		confirm();
		waitForToast("操作成功");
		// The row must stay in the list after the status change; if it were gone, the null row
		// would end the wait with an AssertionError.
		waitFor(() -> row(list, w).findViewById(R.id.order_cancel_button).getVisibility() == View.GONE);
		// the session ended elsewhere: signing fails, its progress closes and login is asked for
		post("user_logout", "access_token=" + pref("access_token"));
		row = row(list, w);
		((EditText) row.findViewById(R.id.phone_code_edit)).setText(code);
		row.findViewById(R.id.sign_in_button).performClick();
		// The latest dialog right after the click is taken as the signing progress; once it
		// closes, the login dialog is confirmed.
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		confirm();
	}

	/** Station 南山网点 (13800000004) opens 指派 from the delivery tab. */
	static ManagerDespatchPersonActivity despatch() {
		// The net-point account works with station id 2 stored, unlike the courier hub's empty
		// one.
		ManagerMainFragmentTabActivity a = hub("13800000004", "2");
		a.findViewById(R.id.check_layout).performClick();
		// Waits until the delivery tab's view exists, then expects its appoint entry to be
		// visible.
		waitFor(() -> a.findViewById(R.id.navigation_appoint_text) != null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.navigation_appoint_text).getVisibility());
		a.findViewById(R.id.navigation_appoint_text).performClick();
		Intent i = started(a);
		assertEquals(ManagerDespatchPersonActivity.class.getName(), i.getComponent().getClassName());
		return open(ManagerDespatchPersonActivity.class, i);
	}

	/** Picks 李快递 in ManagerAppointPersonActivity and hands the result back. */
	static void pickCourier(Activity d) {
		d.findViewById(R.id.bottom_layout).performClick();
		Intent req = started(d);
		final ManagerAppointPersonActivity p = open(ManagerAppointPersonActivity.class, req);
		final ListView people = (ListView) p.findViewById(R.id.person_list);
		waitFor(() -> people.getAdapter() != null);
		// Keeps the index of the last row naming the courier; with no match it stays -1.
		int at = -1;
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			if (texts(people.getAdapter().getView(i, null, people)).contains("李快递")) {
				at = i;
			}
		}
		people.performItemClick(null, at, at);
		assertTrue(p.isFinishing());
		// The picker's result intent is passed to the despatch screen as its activity result for
		// the same request intent, as the framework would do on return.
		shadowOf(d).receiveResult(req, Activity.RESULT_OK, shadowOf(p).getResultIntent());
	}

	@Test
	public void assignDeliveryOrderToCourier() {
		String w = toDeliver();
		ManagerDespatchPersonActivity d = despatch();
		ListView list = (ListView) d.findViewById(R.id.despatch_list);
		waitRow(list, w).findViewById(R.id.select_checkbox).performClick();
		pickCourier(d);
		assertTrue(texts(d.findViewById(R.id.person_name_text)).contains("李快递"));
		d.findViewById(R.id.ok_button).performClick();
		waitForToast("指派成功1单");
		// After the assignment, the order shows under status 7 in the courier's delivery listing.
		assertTrue(call("13800000002", "distributelist", "status=7&page=1&size=100").contains(w));
	}

	@Test
	public void assignNeedsCourierAndFreshTicks() {
		String w = toDeliver(), w2 = toDeliver();
		ManagerDespatchPersonActivity d = despatch();
		final ListView list = (ListView) d.findViewById(R.id.despatch_list);
		waitRow(list, w);
		// OK is tried first with no courier and then with no tick, and each attempt is refused
		// with its own toast.
		d.findViewById(R.id.ok_button).performClick();
		waitForToast("请选择快递员");
		pickCourier(d);
		d.findViewById(R.id.ok_button).performClick();
		waitForToast("请选择要指派的快递");
		// tick the last row; once another courier took w2 the reloaded list is shorter: the old tick must not stay
		ListAdapter ad = list.getAdapter();
		int n = ad.getCount();
		View last = null;
		// Keeps the last row that has a checkbox, skipping rows built without one.
		for (int i = 0; i < n; i++) {
			View v = ad.getView(i, null, list);
			if (v.findViewById(R.id.select_checkbox) != null) {
				last = v;
			}
		}
		last.findViewById(R.id.select_checkbox).performClick();
		call("13800000002", "paidan", "courierid=" + w2);
		// Switching to the other radio and back reloads the list; the first wait sees w2 on the
		// other tab, and the second sees w back without w2.
		d.findViewById(R.id.search_chatting_radiobutton).performClick();
		waitFor(() -> row(list, w2) != null);
		d.findViewById(R.id.my_chatting_radiobutton).performClick();
		waitFor(() -> row(list, w) != null && row(list, w2) == null);
		// The tick was on the last row, which is gone or moved after the reload, so a tick that
		// survived would let the assignment through; the toast shows that no tick was kept.
		d.findViewById(R.id.ok_button).performClick();
		waitForToast("请选择要指派的快递");
	}
}
