/*
 * Covers the courier pickup flow end to end under Robolectric. Orders are created and moved
 * through the backend directly (sendorder, listjiedan, updatelist, assecc) using tokens from
 * token, and the screens are then driven to grab, cancel, confirm, open, or assign them. staff
 * must run before a hub or list screen is opened, because those screens read the stored staffid
 * and stationid. Each order is identified by a sender address that is unique within its test, and
 * row finds it in a list by that text.
 */
package com.belroren.spacepar.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.belroren.spacepar.BackendTest;
import com.belroren.spacepar.ManagerMainFragmentTabActivity;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.LoginActivity;
import com.belroren.spacepar.activity.ManagerAppointPersonActivity;
import com.belroren.spacepar.activity.ManagerConfirmOrderDetailAty;
import com.belroren.spacepar.activity.ManagerOrderDetailAty;
import com.belroren.spacepar.activity.ManagerReceiveActivity;
import com.belroren.spacepar.activity.ManagerReceiveMapActivity;
import com.belroren.spacepar.bean.ReceiveGetListModel;
import com.belroren.spacepar.common.RefreshListView;
import com.belroren.spacepar.util.PreferenceUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Courier pickups: grab (list and map), cancel, confirm, detail, station assignment. */
public class PickupTest extends BackendTest {

	/** Logs in through the login screen's token handling and stores what the user hub stores from USER_INFO. */
	static void staff(String mobile, int staffid, String stationid) {
		// Logging in through LoginActivity stores the token as the app does. The two preferences
		// are then written by hand because no user hub runs here.
		login(open(LoginActivity.class), mobile);
		PreferenceUtils.setPrefInt(app(), "staffid", staffid);
		PreferenceUtils.setPrefString(app(), "stationid", stationid);
	}

	static String token(String mobile) {
		// A password grant with the test client credentials. optString yields an empty token when
		// the reply lacks one.
		return json(post("access_token", "grant_type=password&client_id=spacepar_android&client_secret=spacepar_android_secret&username="
				+ mobile + "&password=123456")).optString("access_token");
	}

	static JSONObject json(String s) {
		try {
			return new JSONObject(s);
		} catch (Exception e) {
			// The raw body becomes the failure message, so a non-JSON server reply shows up in the
			// test output.
			throw new AssertionError(s, e);
		}
	}

	/** A pickup request of customer 13800000001 (sender address = addr) as the send screen posts it; returns its id. */
	static String sendOrder(String addr) {
		// Every order uses the same sender, receiver and coordinates; only the sender address
		// differs, and the later lookup relies on that.
		String r = post("sendorder", "access_token=" + token("13800000001") + "&username=" + enc("张三") + "&mobile=13800000001&position="
				+ enc("深圳市,南山区") + "&address=" + enc(addr) + "&txtPointS=113.953,22.540&receiveName=" + enc("王五")
				+ "&receiveMobile=13800000008&receivePosition=" + enc("上海市,浦东新区") + "&receiveAddress=" + enc("世纪大道100号")
				+ "&txtPointR=121.506,31.235&goodsinfo=&weight=500&aging=9&insuredValue=200&insured=2&freight=17&remark=");
		assertTrue(r, r.contains("\"code\":0"));
		// Looks the new order up in courier 13800000002's unassigned list (status 0). The first
		// entry with the same from_addr wins, and an order beyond the first 100 is reported as not
		// listed.
		JSONArray l = json(post("listgetlist", "access_token=" + token("13800000002") + "&status=0&page=1&size=100"))
				.optJSONObject("data").optJSONArray("list");
		for (int i = 0; i < l.length(); i++) {
			if (addr.equals(l.optJSONObject(i).optString("from_addr"))) {
				return l.optJSONObject(i).optString("id");
			}
		}
		throw new AssertionError("order not listed: " + addr);
	}

	/** The order as the courier detail call returns it. */
	static JSONObject order(String id) {
		return json(post("stafforderdetail", "access_token=" + token("13800000002") + "&Oid=" + id)).optJSONObject("data");
	}

	/** The list row (laid out child) showing the text, or null. */
	static View row(ListView lv, String text) {
		// Measuring and laying out at 480 by 4000 makes the ListView create children for the rows
		// that fit. Rows beyond that height are not searched and give null.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (texts(lv.getChildAt(i)).contains(text)) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The courier hub on tab 0 with the row of the order (sender address) shown; accepted = 已接单 radio. */
	static ListView hubList(ManagerMainFragmentTabActivity hub, boolean accepted, final String addr) {
		final ListView lv = (ListView) hub.findViewById(R.id.home_receive_list);
		// Tab 0 opens on the unaccepted list. The other radio switches to the accepted orders.
		if (accepted) {
			hub.findViewById(R.id.search_chatting_radiobutton).performClick();
		}
		waitFor(() -> row(lv, addr) != null);
		return lv;
	}

	@Test
	public void grabPickupFromHubList() throws Exception {
		sendOrder("抢单路1号");
		staff("13800000002", 1, "");
		ManagerMainFragmentTabActivity hub = open(ManagerMainFragmentTabActivity.class);
		final ListView lv = hubList(hub, false, "抢单路1号");
		// While the unaccepted list shows, the row button reads 抢单. The same view id serves for
		// cancel on the accepted list.
		assertEquals("抢单", text(hub, R.id.cancel_order_button));
		row(lv, "抢单路1号").findViewById(R.id.cancel_order_button).performClick();
		confirm();
		waitForToast("抢单成功");
		// After a grab the row leaves the unaccepted list.
		waitFor(() -> row(lv, "抢单路1号") == null);
		// 已接单 is chosen and left again before its reply is handled: that reply never shows
		hub.findViewById(R.id.search_chatting_radiobutton).performClick();
		// The sleep lets the 已接单 request go out so its reply is pending when the test switches
		// back.
		Thread.sleep(500);
		hub.findViewById(R.id.my_chatting_radiobutton).performClick();
		// Runs the main looper one task at a time and checks after each task that the late reply
		// never puts the grabbed order back into the unaccepted list.
		while (!shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			assertEquals(null, row(lv, "抢单路1号"));
		}
		// Back on 已接单, the grabbed order does appear.
		hubList(hub, true, "抢单路1号");
	}

	@Test
	public void grabPickupOnMap() {
		String id = sendOrder("地图路1号");
		staff("13800000002", 1, "");
		ManagerMainFragmentTabActivity hub = open(ManagerMainFragmentTabActivity.class);
		hubList(hub, false, "地图路1号");
		hub.findViewById(R.id.navigation_right_text).performClick();
		Intent intent = started(hub);
		assertEquals(ManagerReceiveMapActivity.class.getName(), intent.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<ReceiveGetListModel> list = (List<ReceiveGetListModel>) intent.getSerializableExtra("list");
		ManagerReceiveMapActivity map = open(ManagerReceiveMapActivity.class, intent);
		BaiduMap bm = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		int i = 0;
		// The map adds one overlay per order in the order of the list extra. The order's index in
		// that list is therefore the index of its marker.
		while (list.get(i).getId() != Integer.parseInt(id)) {
			i++;
		}
		Marker marker = (Marker) bm.getOverlays().get(i);
		assertTrue(bm.performMarkerClick(marker));
		// The info window joins the address and the grab action, which the text helper reads as
		// 地图路1号|抢.
		assertTrue(texts(bm.getInfoWindow().getBitmapDescriptor().getView()).contains("地图路1号|抢"));
		bm.getInfoWindow().performClick();
		confirm();
		waitForToast("抢单成功");
		assertFalse(bm.getOverlays().contains(marker));
		// A grabbed order has status 1 on the backend, and its marker is removed from the map.
		assertEquals("1", order(id).optString("status"));
	}

	@Test
	public void cancelGrabbedPickup() {
		String id = sendOrder("取消路1号");
		// listjiedan grabs the order on the backend, so the hub shows it straight away under 已接单.
		post("listjiedan", "access_token=" + token("13800000002") + "&id=" + id);
		staff("13800000002", 1, "");
		ManagerMainFragmentTabActivity hub = open(ManagerMainFragmentTabActivity.class);
		final ListView lv = hubList(hub, true, "取消路1号");
		row(lv, "取消路1号").findViewById(R.id.cancel_order_button).performClick();
		confirm();
		waitForToast("取消成功");
		waitFor(() -> row(lv, "取消路1号") == null);
		// A cancelled grab returns the order to status 0, the unaccepted state.
		assertEquals("0", order(id).optString("status"));
	}

	@Test
	public void confirmPickupWithWaybillAndFreight() {
		String id = sendOrder("确认路1号");
		post("listjiedan", "access_token=" + token("13800000002") + "&id=" + id);
		staff("13800000002", 1, "");
		ManagerMainFragmentTabActivity hub = open(ManagerMainFragmentTabActivity.class);
		row(hubList(hub, true, "确认路1号"), "确认路1号").findViewById(R.id.order_button).performClick();
		// The detail screen is started for result. Waiting until the intent is recorded keeps
		// started from reading nothing.
		waitFor(() -> shadowOf(hub).peekNextStartedActivityForResult() != null);
		Intent intent = started(hub);
		assertEquals(id, intent.getStringExtra("oId"));
		ManagerConfirmOrderDetailAty a = open(ManagerConfirmOrderDetailAty.class, intent);
		assertEquals("上海市,浦东新区", text(a, R.id.city_text));
		// the receiver moved: a new city from the city picker, the value typed, freight quoted for the new city
		a.findViewById(R.id.city_region_layout).performClick();
		// Feeds the city picker's answer back as the result of the intent the click started.
		shadowOf(a).receiveResult(started(a), Activity.RESULT_OK, new Intent().putExtra("resultCity", "深圳市,福田区"));
		type(a, R.id.address_edit, "福华路8号");
		// the value typed key by key: the field takes whole numbers only
		EditText price = (EditText) a.findViewById(R.id.order_price_edit);
		price.setText("");
		// Keys 3, 0, . and 0 are typed one at a time. The period is refused, so the field reads
		// 300.
		for (int key : new int[] { KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_0 }) {
			price.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			price.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals("300", price.getText().toString());
		a.findViewById(R.id.money_compute_text).performClick();
		waitForToast("运费计算成功");
		// The quoted freight for the new city is 10.0.
		assertEquals("10.0", text(a, R.id.sum_price_edit));
		// the time picker confirmed unmoved takes the first entry it shows
		a.findViewById(R.id.time_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		// Confirming the picker without moving it takes its first entry, 6小时.
		assertEquals("6小时", text(a, R.id.time_text));
		// the courier then settles on other figures and submits with a waybill
		type(a, R.id.order_price_edit, "400");
		type(a, R.id.sum_price_edit, "12");
		type(a, R.id.order_code_edit, "20150101000001");
		a.findViewById(R.id.commit_order_button).performClick();
		waitForToast("确认成功");
		assertTrue(a.isFinishing());
		JSONObject o = order(id);
		// The backend keeps the typed figures 400 and 12, not the quoted freight. The picked city
		// is split into to_city and to_region.
		assertEquals("20150101000001|2|深圳市|福田区|福华路8号|400|12", o.optString("courierid") + "|" + o.optString("status") + "|"
				+ o.optString("to_city") + "|" + o.optString("to_region") + "|" + o.optString("to_addr") + "|" + o.optString("insuredvalue")
				+ "|" + o.optString("money"));
	}

	@Test
	public void openOrderDetail() {
		String id = sendOrder("详情路1号");
		staff("13800000002", 1, "");
		ManagerMainFragmentTabActivity hub = open(ManagerMainFragmentTabActivity.class);
		row(hubList(hub, false, "详情路1号"), "详情路1号").performClick();
		Intent intent = started(hub);
		assertEquals(id, intent.getStringExtra("OrderID"));
		final ManagerOrderDetailAty a = open(ManagerOrderDetailAty.class, intent);
		// A new order has no tracking yet, and the screen says so with a toast.
		waitForToast("没有跟踪信息");
		assertEquals("张三|详情路1号|王五|世纪大道100号|已申请", text(a, R.id.apply_user_name) + "|" + text(a, R.id.send_address_text) + "|"
				+ text(a, R.id.consignee_name_text) + "|" + text(a, R.id.consignee_address_text) + "|" + text(a, R.id.order_status_text));
		// once confirmed the waybill has tracking; the sender rates the pickup courier: the send rating shows it, the delivery one stays empty
		post("listjiedan", "access_token=" + token("13800000002") + "&id=" + id);
		// updatelist gives the grabbed order the waybill 20150101000002, which assecc then rates
		// with score 4 under cate 1.
		post("updatelist/" + id, "access_token=" + token("13800000002") + "&courierid=20150101000002");
		assertTrue(post("assecc", "access_token=" + token("13800000001") + "&cid=20150101000002&score=4&cate=1").contains("\"code\":0"));
		// A fresh screen is opened because the first one loaded before the order changed.
		final ManagerOrderDetailAty b = open(ManagerOrderDetailAty.class, new Intent(app(), ManagerOrderDetailAty.class).putExtra("OrderID", id));
		waitFor(() -> row((ListView) b.findViewById(R.id.new_order_list), "快递员已接单") != null);
		assertEquals("已确认", text(b, R.id.order_status_text));
		// Only the send rating is filled in, since cate 1 rated the pickup side.
		assertTrue(((RatingBar) b.findViewById(R.id.send_assess_ratingBar)).getProgress() > 0);
		assertEquals(0, ((RatingBar) b.findViewById(R.id.delivery_assess_ratingBar)).getProgress());
	}

	@Test
	public void assignListAsksAFailedPageAgain() {
		// Eleven orders, where the newest (分页路10号) is on the first page and 分页路0号 is expected only
		// on the refused second page.
		for (int i = 0; i < 11; i++) {
			sendOrder("分页路" + i + "号");
		}
		// 13800000004 is the net point account, staff 3 at station 2, which gets the assignment
		// list.
		staff("13800000004", 3, "2");
		ManagerReceiveActivity a = open(ManagerReceiveActivity.class);
		RefreshListView lv = (RefreshListView) a.findViewById(R.id.receive_list);
		ManageTabTest.waitRow(lv, "分页路10号");
		ManageTabTest.loadMoreAfterRefusal(a, lv, "13800000004", "分页路0号");
	}

	@Test
	public void assignPickupsToCourier() {
		sendOrder("指派路1号");
		staff("13800000004", 3, "2");
		ManagerMainFragmentTabActivity hub = open(ManagerMainFragmentTabActivity.class);
		hub.findViewById(R.id.appoint_layout).performClick();
		Intent intent = started(hub);
		final ManagerReceiveActivity a = open(ManagerReceiveActivity.class, intent);
		final ListView lv = (ListView) a.findViewById(R.id.receive_list);
		waitFor(() -> row(lv, "指派路1号") != null);
		// Ticking the row selects the order, and the bottom bar then opens the courier picker.
		row(lv, "指派路1号").findViewById(R.id.select_checkbox).performClick();
		a.findViewById(R.id.bottom_layout).performClick();
		Intent pick = started(a);
		final ManagerAppointPersonActivity p = open(ManagerAppointPersonActivity.class, pick);
		final ListView persons = (ListView) p.findViewById(R.id.person_list);
		waitFor(() -> row(persons, "李快递") != null);
		View r = row(persons, "李快递");
		persons.performItemClick(r, persons.getPositionForView(r), 0);
		assertTrue(p.isFinishing());
		// The picker's result is handed back to the assignment screen by hand, using the code and
		// intent it finished with.
		shadowOf(a).receiveResult(pick, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("李快递", ((TextView) a.findViewById(R.id.bottom_layout).findViewById(R.id.person_name_text)).getText().toString());
		// The adapter is kept so the wait can tell when the list has been rebuilt after the
		// assignment reply.
		final Object before = lv.getAdapter();
		a.findViewById(R.id.ok_button).performClick();
		waitFor(() -> ShadowToast.showedToast("指派成功1单"));
		waitFor(() -> lv.getAdapter() != before);
		a.findViewById(R.id.search_chatting_radiobutton).performClick();
		// On the assigned tab the row carries the chosen courier's name.
		waitFor(() -> row(lv, "指派路1号") != null && texts(row(lv, "指派路1号")).contains("快递员：李快递"));
	}
}
