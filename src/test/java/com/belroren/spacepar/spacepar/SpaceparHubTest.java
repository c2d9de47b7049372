/*
 * Exercises the spacepar carrier side against the backend: the tabbed hub's scan-and-carry list,
 * trip publishing and deleting, stats, carry history, treasury and the way back to the user side,
 * plus the older single-screen scan activities. Parcels are first brought to a known state with
 * direct endpoint calls (confirmed, stationtransit, spacepar_take, spacepar_submit). The UI is
 * then driven, and its toasts, button labels and list rows are checked. Results are often
 * cross-checked by calling the same endpoints the screens read. Scanning is simulated by handing a
 * result back to the activity that asked for the capture screen.
 */
package com.belroren.spacepar.spacepar;

import static com.belroren.spacepar.courier.DeliveryJobsTest.call;
import static com.belroren.spacepar.courier.DeliveryJobsTest.confirmed;
import static com.belroren.spacepar.courier.DeliveryJobsTest.near;
import static com.belroren.spacepar.courier.DeliveryJobsTest.row;
import static com.belroren.spacepar.courier.ManageTabTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belroren.spacepar.BackendTest;
import com.belroren.spacepar.MainFragmentTabActivity;
import com.belroren.spacepar.R;
import com.belroren.spacepar.SpaceparFragmentTabActivity;
import com.belroren.spacepar.activity.AboutUSActivity;
import com.belroren.spacepar.activity.ManagerMyTreasuryActivity;
import com.belroren.spacepar.activity.MipcaActivityCapture;
import com.belroren.spacepar.activity.SpaceparHistoryActivity;
import com.belroren.spacepar.activity.SpaceparIncomeActivity;
import com.belroren.spacepar.activity.SpaceparPersonActivity;
import com.belroren.spacepar.activity.SpaceparPersonAty;
import com.belroren.spacepar.activity.SpaceparTripActivity;
import com.belroren.spacepar.fragment.SpaceparFragment1;
import com.belroren.spacepar.fragment.SpaceparFragment2;
import com.belroren.spacepar.fragment.SpaceparFragment3;
import com.belroren.spacepar.util.SpaceparUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The spacepar carrier hub. */
public class SpaceparHubTest extends BackendTest {

	static SpaceparFragmentTabActivity hub(String mobile) {
		// The login comes before the hub opens, so the tabs' first loads already carry this
		// account's token.
		login(open(AboutUSActivity.class), mobile);
		return open(SpaceparFragmentTabActivity.class);
	}

	/** A parcel sent out of 深圳 towards 上海 (status 4): its waybill. */
	static String sentOut() {
		String w = confirmed("上海市,浦东新区");
		// Station transit is called as the station account. The code-0 check stops the test here
		// if that step failed, rather than later on a misleading UI assertion.
		assertTrue(call("13800000004", "stationtransit", "courierid=" + w).contains("\"code\":0"));
		return w;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Scans a code on tab 0: the scanner's answer handed back as MipcaActivityCapture gives it. */
	static void scan(SpaceparFragmentTabActivity a, String code) {
		near(a.findViewById(R.id.spcepar_person_list), R.id.scan_layout).performClick();
		Intent i = started(a);
		assertEquals(MipcaActivityCapture.class.getName(), i.getComponent().getClassName());
		// The hub's scan request carries the same intentTemp value as the older
		// SpaceparPersonActivity screen.
		assertEquals("SpaceparPersonActivity", i.getStringExtra("intentTemp"));
		// receiveResult delivers the code under "result" to the hub's onActivityResult, as if the
		// capture screen had returned it.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("result", code));
	}

	/**
	 * Presses the positive button of the newest dialog; both transport and hand-over ask for
	 * confirmation before acting.
	 */
	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * The click is checked to start the expected screen, and that screen is then opened with the
	 * same intent so it gets the extras the caller put in.
	 */
	static <T extends Activity> T enter(Activity a, int id, Class<T> type) {
		a.findViewById(id).performClick();
		Intent i = started(a);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return open(type, i);
	}

	@Test
	public void takeParcelsToCarry() {
		final String w = sentOut();
		SpaceparFragmentTabActivity a = hub("13800000005");
		waitForToast("操作成功"); // the parcels already carried are listed before the scan
		final ListView list = (ListView) a.findViewById(R.id.spcepar_person_list);
		scan(a, w);
		waitFor(() -> row(list, w) != null);
		TextView button = (TextView) a.findViewById(R.id.one_transport_button);
		// The button label follows the mode: 一键运送 while scanned parcels wait to be taken, 一键交货
		// once they are being carried.
		assertEquals("一键运送", button.getText().toString());
		button.performClick();
		confirm();
		waitForToast("已取件1件，请尽快送达");
		assertEquals("一键交货", button.getText().toString());
		// The carried-orders endpoint confirms that the take reached the server, not just the
		// label.
		assertTrue(call("13800000005", "spacepar_takeorderlist", "").contains(w));
	}

	@Test
	public void scanRulesAndRowRemoval() {
		final String w = sentOut(), notSent = confirmed("上海市,浦东新区");
		SpaceparFragmentTabActivity a = hub("13800000006");
		final ListView list = (ListView) a.findViewById(R.id.spcepar_person_list);
		// Transport with nothing scanned only toasts a request to scan first.
		a.findViewById(R.id.one_transport_button).performClick();
		confirm();
		waitForToast("当前没有快件，请扫描!");
		// A parcel that was confirmed but never sent out is refused.
		scan(a, notSent);
		waitForToast("该快件当前不可捎带");
		// The reset makes the second refusal produce a new toast, rather than matching the one
		// left from the first.
		ShadowToast.reset();
		scan(a, notSent); // a refused code is asked again
		waitForToast("该快件当前不可捎带");
		scan(a, w);
		waitFor(() -> row(list, w) != null);
		// The same code scanned twice must keep a single row. idle runs all pending main-thread
		// work, so a duplicate row would already be in the list when the rows are counted.
		scan(a, w);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The adapter also counts header and footer views, so they are subtracted to leave only
		// parcel rows.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertFalse(row(list, notSent) != null);
		// The row is removed at once on delete, since the count is checked with no wait.
		row(list, w).findViewById(R.id.btn_delete_order).performClick();
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	/** Scans a code on a single-screen variant: the scanner's answer handed back. */
	static void scanOn(Activity a, String code) {
		a.findViewById(R.id.scan_layout).performClick();
		// started(a) is the capture request itself, and the result answers it.
		shadowOf(a).receiveResult(started(a), Activity.RESULT_OK, new Intent().putExtra("result", code));
	}

	@Test
	public void olderScanScreensRescanAfterAFailedLookup() {
		final String w = sentOut(), w2 = sentOut();
		login(open(AboutUSActivity.class), "13800000005");
		final SpaceparPersonActivity one = open(SpaceparPersonActivity.class);
		waitFor(() -> ((ListView) one.findViewById(R.id.spcepar_person_list)).getAdapter() != null); // carried parcels listed
		// The reset makes the wait below see the second screen's own 操作成功, not the one the first
		// screen showed.
		ShadowToast.reset();
		final SpaceparPersonAty aty = open(SpaceparPersonAty.class);
		waitFor(() -> ShadowToast.showedToast("操作成功"));
		for (Activity a : new Activity[] { one, aty }) {
			final ListView list = (ListView) a.findViewById(R.id.spcepar_person_list);
			// Only the next codedetail lookup fails. The rescan right after must then succeed,
			// proving that a failed lookup leaves the screen ready to take the same code again.
			SERVER.failNext("codedetail");
			scanOn(a, w);
			waitFor(() -> ShadowToast.showedToast("服务暂不可用，请稍后重试"));
			// The failure toast is cleared so the next screen in the loop must show its own.
			ShadowToast.reset();
			scanOn(a, w);
			waitFor(() -> row(list, w) != null);
		}
		// deleting one of two scanned rows leaves the other to transport
		final ListView list = (ListView) aty.findViewById(R.id.spcepar_person_list);
		scanOn(aty, w2);
		waitFor(() -> row(list, w2) != null);
		row(list, w2).findViewById(R.id.btn_delete_order).performClick();
		// With one row left, the button stays in transport mode.
		assertEquals("一键运送", text(aty, R.id.one_transport_button));
	}

	@Test
	public void removingAScannedRowKeepsTransportMode() {
		final String w = sentOut(), w2 = sentOut();
		SpaceparFragmentTabActivity a = hub("13800000006");
		waitForToast("操作成功");
		final ListView list = (ListView) a.findViewById(R.id.spcepar_person_list);
		scan(a, w);
		scan(a, w2);
		waitFor(() -> row(list, w) != null && row(list, w2) != null);
		// With two scanned rows, deleting one must not switch the button out of transport mode.
		row(list, w).findViewById(R.id.btn_delete_order).performClick();
		assertEquals("一键运送", text(a, R.id.one_transport_button));
	}

	/** A tab made visible before it is attached (as a pager may do) loads once it resumes. */
	@Test
	public void tabsMadeVisibleBeforeAttachLoad() {
		final String w = sentOut();
		call("13800000005", "spacepar_take", "cids=" + w);
		SpaceparFragmentTabActivity a = hub("13800000005");
		final Fragment[] tabs = { new SpaceparFragment1(), new SpaceparFragment2(), new SpaceparFragment3() };
		for (Fragment f : tabs) {
			// Each fragment is marked visible before it is added. A tab that loaded only on
			// becoming visible while already attached would never load, and the wait needs all
			// three tabs to load.
			f.setUserVisibleHint(true);
			a.getSupportFragmentManager().beginTransaction().add(f, null).commit();
		}
		// The expected count comes from the same endpoint the third tab reads.
		final String j = call("13800000005", "spaceparmoney", "");
		waitFor(() -> row((ListView) tabs[0].getView().findViewById(R.id.spcepar_person_list), w) != null
				&& ((ListView) tabs[1].getView().findViewById(R.id.spacepar_trip_list_view)).getAdapter() != null
				&& ((TextView) tabs[2].getView().findViewById(R.id.text_countTrans)).getText().toString().equals(field(j, "countTrans")));
	}

	@Test
	public void handOverCarriedParcels() {
		final String w = sentOut();
		call("13800000005", "spacepar_take", "cids=" + w);
		SpaceparFragmentTabActivity a = hub("13800000005");
		final ListView list = (ListView) a.findViewById(R.id.spcepar_person_list);
		waitFor(() -> row(list, w) != null);
		TextView button = (TextView) a.findViewById(R.id.one_transport_button);
		// The parcel was taken before login, so the list opens directly in hand-over mode.
		assertEquals("一键交货", button.getText().toString());
		button.performClick();
		confirm();
		// Only the toast's prefix is fixed. String.valueOf turns a missing toast into "null", so
		// the wait keeps polling instead of failing.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("交货成功"));
		// The handed-over row is gone by the time the toast shows.
		assertEquals(null, row(list, w));
		assertFalse(call("13800000005", "spacepar_takeorderlist", "").contains(w));
	}

	@Test
	public void oldScreenShowsStatusOfTakenRowsOnly() {
		final String w = sentOut(), w2 = sentOut();
		// One parcel is taken through spacepar_spacetake and the other through spacepar_take. Only
		// the spacetake row shows its status text.
		call("13800000005", "spacepar_spacetake", "cids=" + w);
		call("13800000005", "spacepar_take", "cids=" + w2);
		login(open(AboutUSActivity.class), "13800000005");
		final ListView list = (ListView) open(SpaceparPersonActivity.class).findViewById(R.id.spcepar_person_list);
		waitFor(() -> row(list, w) != null && row(list, w2) != null);
		assertEquals(View.VISIBLE, row(list, w).findViewById(R.id.order_status_text).getVisibility());
		assertEquals(View.GONE, row(list, w2).findViewById(R.id.order_status_text).getVisibility());
	}

	static ListView trips(SpaceparFragmentTabActivity a) {
		// hair_layout switches to the trip tab, whose adapter is set once its list has loaded.
		a.findViewById(R.id.hair_layout).performClick();
		final ListView trips = (ListView) a.findViewById(R.id.spacepar_trip_list_view);
		waitFor(() -> trips.getAdapter() != null);
		return trips;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A parcel the spacepar 13800000005 took and handed over (plain calls): its waybill. */
	static String handedOver() {
		String w = sentOut();
		call("13800000005", "spacepar_take", "cids=" + w);
		// The code-0 check makes a failed hand-over stop the test here.
		assertTrue(call("13800000005", "spacepar_submit", "cids=" + w).contains("\"code\":0"));
		return w;
	}

	@Test
	public void publishTrip() {
		SpaceparFragmentTabActivity a = hub("13800000005");
		ListView trips = trips(a);
		near(trips, R.id.scan_layout).performClick();
		Intent i = started(a);
		assertEquals(SpaceparTripActivity.class.getName(), i.getComponent().getClassName());
		SpaceparTripActivity t = open(SpaceparTripActivity.class, i);
		// The train number differs between runs, so the backend list check cannot match a trip
		// left over from an earlier run.
		String train = "G" + System.nanoTime() % 100000;
		type(t, R.id.edit_from_station, "深圳北");
		type(t, R.id.edit_to_station, "上海虹桥");
		type(t, R.id.edit_train_num, train);
		// The times are typed in the same text format the form's pickers fill in.
		type(t, R.id.edit_start_time, "2030年1月2日 08:00");
		type(t, R.id.edit_end_time, "2030年1月2日 16:00");
		t.findViewById(R.id.btn_submit).performClick();
		waitForToast("行程发布成功");
		// A successful publish closes the form.
		assertTrue(t.isFinishing());
		assertTrue(call("13800000005", "spacepartrainlist", "page=1&size=100").contains(train));
	}

	@Test
	public void tripFormChecks() {
		login(open(AboutUSActivity.class), "13800000005");
		SpaceparTripActivity t = open(SpaceparTripActivity.class);
		// Each round submits with the next field still empty, expects that field's toast, then
		// fills it in, so the ids must follow the order in which the form checks its fields. The
		// end time filled in is earlier than the start time, so the final submit, with every field
		// set, fails on the time order and the form stays open.
		int[] ids = { R.id.edit_from_station, R.id.edit_to_station, R.id.edit_train_num, R.id.edit_start_time, R.id.edit_end_time };
		String[] values = { "深圳北", "上海虹桥", "G1", "2030年1月2日 16:00", "2030年1月2日 08:00" };
		String[] toasts = { "请输入出发站", "请输入到达站", "请输入车次", "请选择发车时间", "请选择到达时间" };
		for (int k = 0; k < ids.length; k++) {
			t.findViewById(R.id.btn_submit).performClick();
			waitForToast(toasts[k]);
			type(t, ids[k], values[k]);
		}
		t.findViewById(R.id.btn_submit).performClick();
		waitForToast("到达时间须晚于发车时间");
		assertFalse(t.isFinishing());
	}

	@Test
	public void listAndDeleteTrip() {
		final String train = "D" + System.nanoTime() % 100000;
		// The trip is created with a direct call, so only the listing and the delete go through
		// the UI.
		call("13800000005", "spacepartrain", "from_station=" + enc("深圳北") + "&to_station=" + enc("广州南") + "&trainNum=" + train
				+ "&starttime=1893456000&endtime=1893484800");
		final ListView trips = trips(hub("13800000005"));
		waitFor(() -> row(trips, train) != null);
		row(trips, train).findViewById(R.id.btn_delete_order).performClick();
		waitFor(() -> ShadowToast.showedToast("删除成功"));
		// The row disappears only after the delete answers and the list refreshes, so the test
		// waits for that too.
		waitFor(() -> row(trips, train) == null);
		assertFalse(call("13800000005", "spacepartrainlist", "page=1&size=100").contains(train));
	}

	@Test
	public void carrierStats() {
		final SpaceparFragmentTabActivity a = hub("13800000005");
		a.findViewById(R.id.myinfo_layout).performClick();
		final String j = call("13800000005", "spaceparmoney", "");
		// The test waits for countTrans first, since the tab fills all its fields from the same
		// answer.
		waitFor(() -> text(a, R.id.text_countTrans).equals(field(j, "countTrans")));
		assertEquals(field(j, "grade"), text(a, R.id.text_grade));
		// The screen shows the latest transport time as a date only, formatted with
		// SpaceparUtils.getStrTime.
		assertEquals(SpaceparUtils.getStrTime(field(j, "latesttranstime"), "yyyy-MM-dd"), text(a, R.id.text_latesttranstime));
	}

	@Test
	public void carryHistory() {
		handedOver();
		SpaceparFragmentTabActivity a = hub("13800000005");
		a.findViewById(R.id.myinfo_layout).performClick();
		SpaceparHistoryActivity h = enter(a, R.id.spacepar_person_history_layout, SpaceparHistoryActivity.class);
		final ListView list = (ListView) h.findViewById(R.id.spcepar_person_list);
		// The handed-over parcel appears as a row showing its origin and destination cities.
		waitFor(() -> row(list, "深圳市") != null && row(list, "上海市") != null);
		// a pull-to-refresh whose request fails ends its spinner
		SERVER.failNext("spacepsrlist");
		// A down at y 0, then a move and an up at y 1000, drags the list down far enough to start
		// a pull-to-refresh.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			list.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 1000, 0));
		assertTrue(texts(list).contains("正在刷新"));
		waitForToast("服务暂不可用，请稍后重试");
		// The refresh header text is gone once the failed request has answered.
		assertFalse(texts(list).contains("正在刷新"));
	}

	@Test
	public void spaceparTreasuryAndRecords() {
		String w = handedOver();
		SpaceparFragmentTabActivity a = hub("13800000005");
		a.findViewById(R.id.myinfo_layout).performClick();
		final ManagerMyTreasuryActivity t = enter(a, R.id.my_treasury_layout, ManagerMyTreasuryActivity.class);
		final String j = call("13800000005", "myspaceparincome", "");
		waitFor(() -> text(t, R.id.sum_money_text).equals(field(j, "money")));
		// The shared treasury screen is relabelled for spacepars: its title and period labels read
		// week and year.
		assertEquals("空间客金库", text(t, R.id.tv_title));
		assertEquals("本周：", text(t, R.id.tv_last));
		assertEquals("本年：", text(t, R.id.tv_last_month_text));
		assertEquals("￥" + field(j, "today"), text(t, R.id.to_day_text));
		// rl_yesterday opens the income records, where the handed-over parcel's waybill is listed.
		SpaceparIncomeActivity r = enter(t, R.id.rl_yesterday, SpaceparIncomeActivity.class);
		final ListView list = (ListView) r.findViewById(R.id.lv_list_view);
		waitFor(() -> row(list, w) != null);
	}

	@Test
	public void backToUserSide() {
		SpaceparFragmentTabActivity a = hub("13800000005");
		a.findViewById(R.id.myinfo_layout).performClick();
		// idle lets the my-info tab finish showing, so back_user_text can be found and clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		a.findViewById(R.id.back_user_text).performClick();
		Intent i = started(a);
		assertEquals(MainFragmentTabActivity.class.getName(), i.getComponent().getClassName());
		// The user hub starts with FLAG_ACTIVITY_NEW_TASK, and the spacepar hub finishes itself.
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(a.isFinishing());
	}
}
