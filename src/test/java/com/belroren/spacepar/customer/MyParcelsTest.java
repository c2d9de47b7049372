/*
 * Builds parcels straight through backend calls made as the sender, the courier and the station,
 * then checks how the customer's hub lists and handles them. The hub's lists cover sent and
 * received parcels. From a list row the customer can cancel, sign, rate and pay freight, and the
 * tests also cover the filter screen and paging. Every backend call logs in afresh with password
 * 123456. row polls a list until a row carrying the wanted texts appears. Activities launched for
 * a result are opened by hand from their intent, and their results are handed back with
 * receiveResult.
 */
package com.belroren.spacepar.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belroren.spacepar.BackendTest;
import com.belroren.spacepar.MainFragmentTabActivity;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.AssessActivity;
import com.belroren.spacepar.activity.CheckActivity;
import com.belroren.spacepar.activity.CouponActivity;
import com.belroren.spacepar.activity.FreightAliPayActivity;
import com.belroren.spacepar.activity.MailDetailActivity;
import com.belroren.spacepar.common.RefreshListView;
import com.belroren.spacepar.fragment.Fragment2;
import com.belroren.spacepar.fragment.Fragment3;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** The customer's sent and received parcels, signing, rating and paying freight. */
public class MyParcelsTest extends BackendTest {
	/**
	 * Starts at the current time modulo 1e9 and is raised once per confirm, so each waybill number
	 * differs within a run.
	 */
	private static long seq = System.currentTimeMillis() % 1000000000L;

	static String token(String mobile) {
		// The token is parsed out of the access_token JSON answer. Any account passed in must use
		// password 123456.
		return JsonParser.parseString(post("access_token", "grant_type=password&client_id=spacepar_android"
				+ "&client_secret=spacepar_android_secret&username=" + mobile + "&password=123456")).getAsJsonObject()
				.get("access_token").getAsString();
	}

	static JsonObject call(String path, String mobile, String form) {
		// Each call logs in first, so it costs two requests. The answer must be a JSON object, or
		// parsing fails.
		return JsonParser.parseString(post(path, "access_token=" + token(mobile) + "&" + form)).getAsJsonObject();
	}

	/** A same-city order (深圳南山) sent by sender to receiver; its id. */
	static String order(String sender, String receiver, String name) {
		call("sendorder", sender, "position=" + enc("深圳市,南山区") + "&receivePosition=" + enc("深圳市,南山区") + "&username="
				+ enc("寄件人") + "&mobile=" + sender + "&address=" + enc("科技园路1号") + "&receiveName=" + enc(name)
				+ "&receiveMobile=" + receiver + "&receiveAddress=" + enc("科技园路2号") + "&goodsinfo=" + enc("书籍"));
		// The new id is read as the single row of page 1 with size 1. This relies on the list
		// putting the newest order first.
		return call("mysendlist", sender, "page=1&size=1").getAsJsonObject("data").getAsJsonArray("list").get(0)
				.getAsJsonObject().get("id").getAsString();
	}

	/** The pickup courier grabs and confirms the order (status 2); its waybill number. */
	static String confirm(String oid) {
		String cid = String.valueOf(++seq);
		// Courier 13800000002 grabs the order first. The confirm with the new waybill number must
		// then return code 0.
		call("listjiedan", "13800000002", "id=" + oid);
		assertEquals(0, call("updatelist/" + oid, "13800000002", "courierid=" + cid).get("code").getAsInt());
		return cid;
	}

	/** The station sends it on and to delivery, a courier takes it (status 6, sign code sent to the receiver). */
	static String deliver(String cid) {
		// Transit must precede delivery at the station. The courier's paidan then has to return
		// code 0, and only after that does the parcel reach status 6.
		call("stationtransit", "13800000004", "courierid=" + cid);
		call("stationdelivery", "13800000004", "courierid=" + cid);
		assertEquals(0, call("paidan", "13800000002", "courierid=" + cid).get("code").getAsInt());
		return cid;
	}

	/** The hub, logged in, on the tab behind the given tab layout. */
	static MainFragmentTabActivity hub(String mobile, int tab) {
		MainFragmentTabActivity a = open(MainFragmentTabActivity.class);
		login(a, mobile);
		// The tab is clicked after login, so the tab's fragment loads its list as the logged-in
		// user.
		a.findViewById(tab).performClick();
		return a;
	}

	/** The list row showing all the texts, once the list has it. */
	static View row(Fragment f, final String... text) {
		final ListView lv = (ListView) f.getView().findViewById(R.id.mail_list);
		// The lambda can only fill an array slot, so the match is carried out through found. With
		// no texts given, the first row built matches.
		final View[] found = new View[1];
		waitFor(() -> {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				// The row is built fresh from the adapter, detached from the screen. Its buttons
				// still carry the listeners the adapter set, so clicks on them reach the activity.
				View v = lv.getAdapter().getView(i, null, lv);
				String t = texts(v);
				boolean all = true;
				for (String x : text)
					all &= t.contains(x);
				if (all) {
					found[0] = v;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	static Button button(View row) {
		return (Button) row.findViewById(R.id.pay_button);
	}

	static void confirmDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static Intent startedForResult(Activity a, int requestCode) {
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull(r);
		// Only the low 16 bits are compared, because a start from a support fragment packs the
		// fragment's index above them. For example, 10012 from the first fragment arrives as
		// 0x10000 + 10012.
		assertEquals(requestCode, r.requestCode & 0xffff);
		return r.intent;
	}

	/** Types a sign code into the 签收 dialog and confirms it. */
	static void sign(String code) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(code);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void sentParcelsListOpensDetailAndCancels() {
		order("13800000001", "13800000008", "寄件列表甲");
		MainFragmentTabActivity hub = hub("13800000001", R.id.hair_layout);
		View row = row(Fragment2.mFragment, "寄件列表甲");
		// A new order shows 已申请 until a courier acts on it.
		assertTrue(texts(row).contains("已申请"));
		row.performClick();
		Intent detail = startedForResult(hub, 10012);
		assertEquals(MailDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(texts(open(MailDetailActivity.class, detail).getWindow().getDecorView()).contains("寄件列表甲"));

		assertEquals("取消", button(row).getText().toString());
		button(row).performClick();
		confirmDialog();
		waitForToast("订单已取消");
		// After the cancel, the row is looked up again until it shows 用户取消.
		row(Fragment2.mFragment, "寄件列表甲", "用户取消");
	}

	@Test
	public void sentRowShowsTheLatestTrackAsWritten() {
		// pack names the package number P plus the waybill and lists that waybill as its only
		// member. Both station calls reuse it.
		String cid = confirm(order("13800000001", "13800000008", "寄件轨迹甲")), pack = "&packageno=P" + cid + "&courierids=" + cid;
		call("stationpackage", "13800000004", pack);
		// The row must show the reason exactly as the station wrote it, comma included, under the
		// label for exception type 3.
		call("station_reason", "13800000004", "type=3&reason=" + enc("箱角破损, 已加固") + pack);
		hub("13800000001", R.id.hair_layout);
		row(Fragment2.mFragment, "寄件轨迹甲", "[异常：其他，箱角破损, 已加固]");
	}

	static int rows(ListView list) {
		// The header and footer are subtracted, so a count of 12 with one header and one footer
		// gives 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void sentListLoadsMoreAndReloadsPageOneOnReturn() {
		String m = AccountTest.fresh("13977770023");
		for (int i = 0; i < 11; i++)
			order(m, "13800000008", "分页" + i);
		MainFragmentTabActivity hub = hub(m, R.id.hair_layout);
		final RefreshListView list = (RefreshListView) Fragment2.mFragment.getView().findViewById(R.id.mail_list);
		// The first page holds 10 rows, leaving the 11th order for the next page.
		waitFor(() -> rows(list) == 10);
		// Laying the list out 100000 pixels tall puts its end on screen, so the idle scroll state
		// then triggers loading page 2.
		list.layout(0, 0, 480, 100000);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(list) == 11);
		order(m, "13800000008", "分页11");
		// Leaving the tab and coming back reloads page 1. It then holds 10 rows, with the newest
		// order 分页11 right below the header.
		hub.findViewById(R.id.check_layout).performClick();
		hub.findViewById(R.id.hair_layout).performClick();
		waitFor(() -> rows(list) == 10 && texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).contains("分页11"));
	}

	@Test
	public void cancelRefusedOnceTheCourierConfirmed() {
		String oid = order("13800000001", "13800000008", "寄件列表乙");
		hub("13800000001", R.id.hair_layout);
		View row = row(Fragment2.mFragment, "寄件列表乙");
		// The row was taken before the courier confirmed, so it still shows 取消. The backend
		// refuses the cancel and the status stays 2.
		confirm(oid);
		button(row).performClick();
		confirmDialog();
		waitForToast("该订单不能取消");
		assertEquals("2", call("codedetail", "13800000001", "Cid=" + oid).getAsJsonObject("data").get("status").getAsString());
	}

	@Test
	public void receivedParcelIsSignedWithTheCode() {
		deliver(confirm(order("13800000008", "13800000001", "收件签收甲")));
		hub("13800000001", R.id.check_layout);
		View row = row(Fragment3.mFragment, "收件签收甲");
		// Status 6 gives the received row a 签收 button.
		assertEquals("签收", button(row).getText().toString());
		button(row).performClick();
		// deliver sent the sign code to the receiver 13800000001, so it is read back for that
		// number.
		sign(BackendServer.lastCode("13800000001"));
		waitForToast("签收成功");
		row(Fragment3.mFragment, "收件签收甲", "已签收");
	}

	@Test
	public void checkScreenFiltersAndListsReceivedParcels() {
		order("13800000008", "13800000001", "查件列表甲");
		CheckActivity c = open(CheckActivity.class);
		login(c, "13800000001");
		c.findViewById(R.id.all_select_layout).performClick();
		assertTrue(shadowOf(c.getApplication()).getLatestPopupWindow().isShowing());
		c.initData(c);
		final ListView list = (ListView) c.findViewById(R.id.check_list);
		waitFor(() -> list.getAdapter() != null && texts(list.getAdapter().getView(0, null, list)).contains("查件列表甲"));
	}

	@Test
	public void signingNeedsTheRightCode() {
		String cid = deliver(confirm(order("13800000008", "13800000001", "收件签收乙")));
		hub("13800000001", R.id.check_layout);
		button(row(Fragment3.mFragment, "收件签收乙")).performClick();
		// An empty code is refused at once, and a fresh row's button reopens the dialog for the
		// next try.
		sign("");
		waitForToast("请输入签收码");
		button(row(Fragment3.mFragment, "收件签收乙")).performClick();
		// The same trick as in ordering a wrong code guarantees a mismatch. The status afterwards
		// must still be 6.
		sign("000000".equals(BackendServer.lastCode("13800000001")) ? "111111" : "000000");
		waitForToast("签收码错误");
		assertEquals("6", call("codedetail", "13800000001", "Cid=" + cid).getAsJsonObject("data").get("status").getAsString());
	}

	@Test
	public void courierIsRatedFromTheReceivedRow() {
		String cid = deliver(confirm(order("13800000008", "13800000001", "收件评价甲")));
		// The receiver signs directly through the backend, so the row now offers 评价 instead of 签收.
		call("listsignorder", "13800000001", "courierid=" + cid + "&receivedcode=" + BackendServer.lastCode("13800000001"));
		MainFragmentTabActivity hub = hub("13800000001", R.id.check_layout);
		View row = row(Fragment3.mFragment, "收件评价甲");
		assertEquals("评价", button(row).getText().toString());
		button(row).performClick();
		Intent intent = startedForResult(hub, 10013);
		// cate 2 is what the rating screen receives from a received-parcel row.
		assertEquals("2", intent.getStringExtra("cate"));
		AssessActivity assess = open(AssessActivity.class, intent);
		((RatingBar) assess.findViewById(R.id.assess_ratingBar)).setRating(4);
		((EditText) assess.findViewById(R.id.assess_edit)).setText("很准时");
		assess.findViewById(R.id.commit_button).performClick();
		waitForToast("评价成功，感谢您的反馈");
		assertTrue(assess.isFinishing());
		assertNotNull(shadowOf(assess).getResultIntent().getStringExtra("comment_id"));
		// A stored rating sets the order's commentpush_id to something other than "0".
		assertFalse("0".equals(call("codedetail", "13800000001", "Cid=" + cid).getAsJsonObject("data").get("commentpush_id").getAsString()));

		// rating again: the server's refusal is shown and the screen stays
		AssessActivity again = open(AssessActivity.class, intent);
		again.findViewById(R.id.commit_button).performClick();
		// With no stars set, the screen rejects the submission before sending anything.
		waitForToast("亲，请选择星来对我们进行评价!");
		((RatingBar) again.findViewById(R.id.assess_ratingBar)).setRating(5);
		again.findViewById(R.id.commit_button).performClick();
		waitForToast("您已评价过了");
		assertFalse(again.isFinishing());
	}

	static double freight(String cid) {
		return call("codedetail", "13800000001", "Cid=" + cid).getAsJsonObject("data").get("money").getAsDouble();
	}

	static void total(final FreightAliPayActivity pay, double money) {
		// The total is shown with two decimals. For example, money 12.5 must appear as 合计：12.50元.
		final String total = "合计：" + String.format("%.2f", money) + "元";
		waitFor(() -> texts(pay.findViewById(R.id.tv_money)).contains(total));
	}

	/** Picks the coupon rows in CouponActivity, started by the pay screen, and hands the choice back. */
	static String pickCoupons(FreightAliPayActivity pay, int... rows) {
		pay.findViewById(R.id.ll_coupon).performClick();
		Intent pick = startedForResult(pay, 1);
		assertEquals("FreightAliPayActivity", pick.getStringExtra("key"));
		CouponActivity coupons = open(CouponActivity.class, pick);
		ListView lv = (ListView) coupons.findViewById(R.id.lv_coupon_list);
		// Row indexes 0 and 1 are clicked below, so at least two coupons must be loaded first.
		waitFor(() -> lv.getAdapter().getCount() >= 2);
		for (int row : rows)
			lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		coupons.findViewById(R.id.ll_navigation_right).performClick();
		Intent chosen = shadowOf(coupons).getResultIntent();
		// The result is handed back as RESULT_OK together with the request intent. resultKey holds
		// the chosen codes, separated by commas.
		shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, chosen);
		return chosen.getStringExtra("resultKey");
	}

	/** Ticks or unticks the pay screen's row of the waybill. */
	static void tick(ListView orders, String cid) {
		// Every row whose text contains the waybill has its checkbox clicked. Each call therefore
		// toggles that order's tick.
		for (int i = 0; i < orders.getAdapter().getCount(); i++) {
			View v = orders.getAdapter().getView(i, null, orders);
			if (texts(v).contains(cid))
				v.findViewById(R.id.select_checkbox).performClick();
		}
	}

	@Test
	public void freightIsPaidWithCoupons() {
		String cid = confirm(order("13800000001", "13800000008", "运费支付甲"));
		String cid2 = confirm(order("13800000001", "13800000008", "运费支付乙"));
		double money = freight(cid), money2 = freight(cid2);
		MainFragmentTabActivity hub = hub("13800000001", R.id.hair_layout);
		View row = row(Fragment2.mFragment, "运费支付甲");
		assertEquals("支付", button(row).getText().toString());
		button(row).performClick();
		final FreightAliPayActivity pay = open(FreightAliPayActivity.class, startedForResult(hub, 10013));
		total(pay, money);
		// without coupons the plain freight is paid
		pay.findViewById(R.id.btn_pay).performClick();
		waitForToast("支付失败");
		// With PayTask left unpaid, the order string still records the total sent, quoted to two
		// decimals.
		assertTrue(PayTask.lastOrderForTest().contains("total_fee=\"" + String.format("%.2f", money) + "\""));

		// at most one coupon per ticked order: the second tick is refused; 5元 comes off
		assertEquals(1, pickCoupons(pay, 0, 1).split(",").length);
		assertEquals("已选1张", ((TextView) pay.findViewById(R.id.tv_coupon)).getText().toString());
		// One coupon takes 5 off the total.
		total(pay, money - 5);
		ListView orders = (ListView) pay.findViewById(R.id.lv_order_list);
		tick(orders, cid2);
		total(pay, money + money2 - 5);
		// With the second order ticked, the second coupon is accepted. Together the two coupons
		// take 8 off, so the second is worth 3.
		assertEquals(2, pickCoupons(pay, 1).split(",").length);
		assertEquals("已选2张", ((TextView) pay.findViewById(R.id.tv_coupon)).getText().toString());
		total(pay, money + money2 - 8);
		// cid2 unticked: of two coupons for one order, the one unchecked at its box is dropped
		tick(orders, cid2);
		pay.findViewById(R.id.ll_coupon).performClick();
		CouponActivity coupons = open(CouponActivity.class, startedForResult(pay, 1));
		ListView lv = (ListView) coupons.findViewById(R.id.lv_coupon_list);
		waitFor(() -> lv.getAdapter().getCount() >= 2);
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.cb_select).performClick();
		coupons.findViewById(R.id.ll_navigation_right).performClick();
		// This coupon screen's result is never handed back to pay. After cid2 is ticked again, the
		// pay screen still keeps its two coupons and its total of money plus money2 minus 8.
		assertEquals(1, shadowOf(coupons).getResultIntent().getStringExtra("resultKey").split(",").length);
		tick(orders, cid2);
		// a code that is not a usable coupon of this user is refused
		assertEquals("优惠券CP0003不可用", call("orderconfirmpay", "13800000001", "courierid=" + cid + "&codes=CP0003").get("msg").getAsString());

		// The success flag is reset in finally, so a failed wait cannot leave later tests paying
		// successfully.
		PayTask.setPaidForTest(true);
		try {
			pay.findViewById(R.id.btn_pay).performClick();
			waitForToast("支付成功");
		} finally {
			PayTask.setPaidForTest(false);
		}
		assertTrue(PayTask.lastOrderForTest().contains("total_fee=\"" + String.format("%.2f", money + money2 - 8) + "\""));
		assertTrue(pay.isFinishing());
		// Once paid, the screen finishes with RESULT_OK for the hub's request.
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
	}
}
