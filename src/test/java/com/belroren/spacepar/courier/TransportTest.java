/*
 * Drives the courier hub through Robolectric against the test backend: sending station orders on
 * and out for delivery, packing scanned waybills (集包), listing station packages, and grabbing
 * delivery orders from the list or the Baidu map. The static helpers are shared. `transport` and
 * `deliveries` pick a tab. `child`, `waitChild` and `send` find and act on a transport row.
 * `scanInto` and `scanOrder` run the scanner screen and hand its result back. `map` and
 * `clickMarker` open the map with the list it is given. Tests build their data through `call`
 * before opening screens, so each screen's first load already shows it.
 */
package com.belroren.spacepar.courier;

import static com.belroren.spacepar.courier.DeliveryJobsTest.call;
import static com.belroren.spacepar.courier.DeliveryJobsTest.confirm;
import static com.belroren.spacepar.courier.DeliveryJobsTest.confirmed;
import static com.belroren.spacepar.courier.DeliveryJobsTest.hub;
import static com.belroren.spacepar.courier.DeliveryJobsTest.near;
import static com.belroren.spacepar.courier.DeliveryJobsTest.row;
import static com.belroren.spacepar.courier.DeliveryJobsTest.toDeliver;
import static com.belroren.spacepar.courier.DeliveryJobsTest.waitRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.belroren.spacepar.BackendTest;
import com.belroren.spacepar.ManagerMainFragmentTabActivity;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.BackpackActivity;
import com.belroren.spacepar.activity.BackpackOrderList;
import com.belroren.spacepar.activity.ManagerOrderDetailAty;
import com.belroren.spacepar.activity.ManagerSendMapActivity;
import com.belroren.spacepar.activity.MipcaActivityCapture;
import com.belroren.spacepar.bean.CanSendListModel;
import com.belroren.spacepar.common.RefreshListView;
import com.belroren.spacepar.util.PreferenceUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The transport tab, 集包, the station's packages, and grabbing delivery orders (list and map). */
public class TransportTest extends BackendTest {

	@Before
	public void beep() {
		// Gives every data source the media player sees 100 ms of media info with no preparation
		// delay, so the app's sounds can play under the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** The transport row showing the waybill (its group opened, as a tap on the header does), or null. */
	static View child(ExpandableListView lv, String w) {
		// Rows are rebuilt from the adapter with no convert view, so the returned view is a fresh
		// one whose button listeners still act on the current adapter.
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		for (int g = 0; ad != null && g < ad.getGroupCount(); g++) {
			for (int c = 0; c < ad.getChildrenCount(g); c++) {
				View v = ad.getChildView(g, c, false, null, lv);
				// Spaces are stripped before matching because the row may show the waybill number
				// broken up by spaces.
				if (texts(v).replace(" ", "").contains(w)) {
					lv.expandGroup(g);
					return v;
				}
			}
		}
		// Also reached when the list has no adapter yet, which is what lets `waitChild` poll
		// before the first load.
		return null;
	}

	static View waitChild(final ExpandableListView lv, final String w) {
		waitFor(() -> child(lv, w) != null);
		// Looks the row up again after the wait, so the view comes from the adapter current at
		// this moment.
		return child(lv, w);
	}

	/** The 深圳中转站 manager's hub on the 转运 tab. */
	static ExpandableListView transport(ManagerMainFragmentTabActivity a) {
		// The tab only fills the expandable list once it is chosen.
		a.findViewById(R.id.hair_layout).performClick();
		return (ExpandableListView) a.findViewById(R.id.explistview);
	}

	/** Clicks the row's button, confirms and waits for the reloaded list. */
	static void send(final ExpandableListView lv, String w, String toast) {
		// Captured by identity: a reload installs a new adapter, which is how the final wait tells
		// that the list was fetched again.
		final Object before = lv.getExpandableListAdapter();
		child(lv, w).findViewById(R.id.send_button).performClick();
		// The button only raises a confirmation, and the request goes out once it is accepted.
		confirm();
		waitForToast(toast);
		// Also holds for a refused send (see the stale-row test), so a refusal reloads the list as
		// well.
		waitFor(() -> lv.getExpandableListAdapter() != before);
	}

	@Test
	public void sendStationOrdersOnAndOutForDelivery() {
		// A confirmed order starts in the first filter as 已受理, with a 确认寄送 button.
		String w = confirmed("深圳市,南山区");
		ExpandableListView lv = transport(hub("13800000003", "1"));
		View r = waitChild(lv, w);
		assertTrue(texts(r), texts(r).contains("已受理|"));
		assertEquals("确认寄送", ((TextView) r.findViewById(R.id.send_button)).getText().toString());
		send(lv, w, "寄送成功");
		assertEquals(null, child(lv, w));
		// The second radio button switches to orders in transit, where the same waybill shows as
		// 运送中 with 确认派送.
		near(lv, R.id.search_chatting_radiobutton).performClick();
		r = waitChild(lv, w);
		assertTrue(texts(r), texts(r).contains("运送中|"));
		assertEquals("确认派送", ((TextView) r.findViewById(R.id.send_button)).getText().toString());
		send(lv, w, "已确认派送");
		assertEquals(null, child(lv, w));
		// After 确认派送 the order appears in the delivering courier's list under status 6.
		assertTrue(call("13800000002", "distributelist", "status=6&page=1&size=100").contains(w));
	}

	@Test
	public void transportTabReloadsFreshSearchesAndRefusesStaleRows() {
		String w = confirmed("上海市,浦东新区");
		ManagerMainFragmentTabActivity a = hub("13800000003", "1");
		final ExpandableListView lv = transport(a);
		waitChild(lv, w);
		// meanwhile w is sent on by another hand and two more arrive: coming back to the tab shows the list as it is now
		call("13800000003", "stationtransit", "courierid=" + w);
		final String w2 = confirmed("上海市,浦东新区"), w3 = confirmed("上海市,浦东新区");
		// Leaving and coming back to the tab is what must fetch the list again, dropping w and
		// showing the new orders.
		a.findViewById(R.id.home_layout).performClick();
		a.findViewById(R.id.hair_layout).performClick();
		waitFor(() -> child(lv, w2) != null);
		assertEquals(null, child(lv, w));
		// number search
		EditText search = (EditText) near(lv, R.id.order_code_edit);
		search.setText(w3);
		// The search runs from the keyboard's search action, not from a button.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Both conditions together make sure the list was replaced by the search result rather
		// than having w3 added to it.
		waitFor(() -> child(lv, w3) != null && child(lv, w2) == null);
		// a row already sent elsewhere: the server refuses
		call("13800000003", "stationtransit", "courierid=" + w3);
		send(lv, w3, "该快件当前不能寄送");
	}

	@Test
	public void transportReplyAfterTheHubIsGoneIsHarmless() {
		// The station id is stored before `setup`, which creates and resumes the activity.
		PreferenceUtils.setPrefString(app(), "stationid", "1");
		ActivityController<ManagerMainFragmentTabActivity> c = Robolectric.buildActivity(ManagerMainFragmentTabActivity.class).setup();
		login(c.get(), "13800000003");
		transport(c.get());
		// The activity is destroyed while the transport request is still pending, so its reply
		// arrives for a screen that is gone and must only toast, not crash.
		c.pause().stop().destroy();
		waitForToast("操作成功");
	}

	/** Scans the code with the scanner that the button opens, and hands its answer back. */
	static void scanInto(Activity a, int button, String code) {
		a.findViewById(button).performClick();
		// The button starts the scanner for a result, and `started` returns that request intent.
		Intent req = started(a);
		MipcaActivityCapture s = open(MipcaActivityCapture.class, req);
		StationScanTest.scan(s, code);
		assertTrue(s.isFinishing());
		// Handing back the same request intent lets the shadow match it to the request code the
		// activity used.
		shadowOf(a).receiveResult(req, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	static void scanOrder(BackpackActivity b, String w, final int rows) {
		scanInto(b, R.id.text_scan, w);
		final ListView list = (ListView) b.findViewById(R.id.list_view);
		// The exact row count also shows that a repeated or unknown scan added nothing.
		waitFor(() -> list.getAdapter().getCount() == rows);
	}

	@Test
	public void packScannedParcels() {
		// Package numbers drop the waybill's first four characters and add a letter, so they
		// follow w from run to run. The other tests use the letters Q, R and S, so the same w
		// never clashes with them.
		String w = confirmed("上海市,浦东新区"), w2 = confirmed("上海市,浦东新区"), no = "P" + w.substring(4);
		ManagerMainFragmentTabActivity a = hub("13800000003", "1");
		transport(a);
		a.findViewById(R.id.ll_back_pack).performClick();
		BackpackActivity b = open(BackpackActivity.class, started(a));
		scanOrder(b, w, 1);
		scanOrder(b, w2, 2);
		ListView list = (ListView) b.findViewById(R.id.list_view);
		// Each scanned row shows its route, origin then destination.
		assertTrue(texts(row(list, w2)), texts(row(list, w2)).contains("深圳市|→|上海市|"));
		scanInto(b, R.id.btn_order_scan, no);
		assertEquals(no, ((EditText) b.findViewById(R.id.edit_order_code)).getText().toString());
		b.findViewById(R.id.btn_order_backpack).performClick();
		waitForToast("集包成功");
		// A successful pack empties both the scanned list and the package number field.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("", ((EditText) b.findViewById(R.id.edit_order_code)).getText().toString());
		// The package keeps the waybills in scan order, comma-joined, as in "w,w2".
		assertTrue(call("13800000003", "stastionpackagelist", "").contains("\"courierids\":\"" + w + "," + w2 + "\""));
	}

	@Test
	public void packChecksRepeatsRemovalAndUsedNumber() {
		String w = confirmed("上海市,浦东新区"), w2 = confirmed("上海市,浦东新区"), w3 = confirmed("上海市,浦东新区");
		String used = "Q" + w.substring(4), no = "R" + w.substring(4);
		// Another account takes this package number first, so using it here must be refused.
		call("13800000004", "stationpackage", "packageno=" + used + "&courierids=" + w3);
		BackpackActivity b = open(BackpackActivity.class);
		login(b, "13800000003");
		// With nothing scanned yet, packing is refused before any number is checked.
		b.findViewById(R.id.btn_order_backpack).performClick();
		waitForToast("当前没有订单,请扫描添加!");
		scanOrder(b, w, 1);
		// Scanning w a second time must not add a row; the count of 2 after w2 shows this.
		scanInto(b, R.id.text_scan, w);
		// a code not found: scanned again, it is looked up again
		scanInto(b, R.id.text_scan, "9" + w);
		waitForToast("未找到该快件");
		// Clearing the toast lets the second wait see a new 未找到该快件 rather than the first one.
		ShadowToast.reset();
		scanInto(b, R.id.text_scan, "9" + w);
		waitForToast("未找到该快件");
		scanOrder(b, w2, 2);
		ListView list = (ListView) b.findViewById(R.id.list_view);
		// Deleting a row is local, so the count drops at once without a wait.
		row(list, w2).findViewById(R.id.btn_delete_order).performClick();
		assertEquals(1, list.getAdapter().getCount());
		b.findViewById(R.id.btn_order_backpack).performClick();
		waitForToast("请输入或扫描快递号");
		EditText e = (EditText) b.findViewById(R.id.edit_order_code);
		e.setText(used);
		b.findViewById(R.id.btn_order_backpack).performClick();
		waitForToast("该包号已被使用");
		// A refused number keeps the scanned rows for a retry.
		assertEquals(1, list.getAdapter().getCount());
		e.setText(no);
		b.findViewById(R.id.btn_order_backpack).performClick();
		waitForToast("集包成功");
		assertTrue(call("13800000003", "stastionpackagelist", "").contains("\"packageno\":\"" + no + "\",\"courierids\":\"" + w + "\""));
	}

	@Test
	public void seeStationPackages() {
		String w = confirmed("上海市,浦东新区"), w2 = confirmed("上海市,浦东新区"), no = "S" + w.substring(4);
		// Creating the package through the API checks the backend accepted it, with code 0, before
		// the list screen is opened.
		assertTrue(call("13800000004", "stationpackage", "packageno=" + no + "&courierids=" + w + "," + w2).contains("\"code\":0"));
		BackpackActivity b = open(BackpackActivity.class);
		login(b, "13800000003");
		b.findViewById(R.id.btn_order_list).performClick();
		BackpackOrderList l = open(BackpackOrderList.class, started(b));
		View r = waitRow((ListView) l.findViewById(R.id.list_order), no);
		// The row shows the package number, its 待运送 state, the route and the count of waybills
		// (two here).
		assertTrue(texts(r), texts(r).contains(no + "|待运送|深圳市|→|上海市|件数：|2|"));
	}

	static ListView deliveries(ManagerMainFragmentTabActivity a) {
		// Choosing this tab loads the deliverable orders into `can_send_list`.
		a.findViewById(R.id.check_layout).performClick();
		return (ListView) a.findViewById(R.id.can_send_list);
	}

	@Test
	public void grabDeliveryOrderFromList() {
		final String w = toDeliver();
		final ListView list = deliveries(hub("13800000002", ""));
		waitRow(list, w).findViewById(R.id.rob_order_button).performClick();
		confirm();
		waitForToast("抢单成功");
		// A grabbed order leaves the 新订单 list and shows up in the courier's status 7 list.
		waitFor(() -> row(list, w) == null);
		assertTrue(call("13800000002", "distributelist", "status=7&page=1&size=100").contains(w));
	}

	@Test
	public void grabTakenDeliveryOrderIsRefused() {
		final String w = toDeliver();
		ManagerMainFragmentTabActivity a = hub("13800000002", "");
		final ListView list = deliveries(a);
		View r = waitRow(list, w);
		// Another account assigns w through `paidan` after the row is shown, so the grab is made
		// from a stale row.
		call("13800000004", "paidan", "courierid=" + w);
		r.findViewById(R.id.rob_order_button).performClick();
		confirm();
		waitForToast("该快件已被抢或不可派送");
		// A refusal leaves the row in place instead of reloading.
		assertTrue(row(list, w) != null);
		// leaving the tab empties its list, which the list view then lays out without the old rows
		a.findViewById(R.id.myinfo_layout).performClick();
		// The tall explicit bounds give a layout pass room for every row, so no old row view can
		// survive it.
		list.layout(0, 0, 480, 4000);
		assertEquals(null, row(list, w));
	}

	@Test
	public void lateReplyOfTheTabLeftIsDropped() throws Exception {
		// Eleven other deliverable orders besides w, so 新订单 holds more than one page's worth and
		// scrolling can ask for more.
		for (int i = 0; i < 11; i++) {
			toDeliver();
		}
		String w = toDeliver();
		// Assigned to this courier, w belongs only in 已加盟, and its row there is what this test
		// waits for.
		call("13800000002", "paidan", "courierid=" + w);
		final RefreshListView list = (RefreshListView) deliveries(hub("13800000002", ""));
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 10);
		// page 2 of 新订单 is asked for, and has its reply by the time 已加盟 is chosen
		list.layout(0, 0, 480, 100000);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The half second lets the page 2 reply come back before the filter changes, so it is a
		// late reply for a filter that is no longer chosen.
		Thread.sleep(500);
		near(list, R.id.search_chatting_radiobutton).performClick();
		// Passes only if the late 新订单 page was not merged into the 已加盟 list that replaced it.
		waitRow(list, w);
	}

	/** Opens the delivery map from the list (as the list's map button hands it on). */
	static ManagerSendMapActivity map(ManagerMainFragmentTabActivity a, ListView list) {
		near(list, R.id.map_layout).performClick();
		// The map is opened with the intent the list started, which carries the list's orders as
		// `deliveryList`.
		return open(ManagerSendMapActivity.class, started(a));
	}

	static BaiduMap baidu(Activity m) {
		return ((MapView) m.findViewById(R.id.bmapView)).getMap();
	}

	/** Clicks the waybill's marker (markers follow the handed-on list); returns the order's index. */
	static int clickMarker(ManagerSendMapActivity m, String w) {
		// Markers are added in list order, so w's index in the extra is also its marker's index
		// among the overlays. The search runs past the end, and throws, if w is not in the list.
		@SuppressWarnings("unchecked")
		List<CanSendListModel> orders = (List<CanSendListModel>) m.getIntent().getSerializableExtra("deliveryList");
		int k = 0;
		while (!orders.get(k).getCourierid().equals(w)) {
			k++;
		}
		assertTrue(baidu(m).performMarkerClick((Marker) baidu(m).getOverlays().get(k)));
		return k;
	}

	@Test
	public void grabDeliveryOrderOnMapThenOpenIt() {
		String w = toDeliver();
		ManagerMainFragmentTabActivity a = hub("13800000002", "");
		// A staff id is stored before the tab loads.
		PreferenceUtils.setPrefInt(app(), "staffid", 1);
		ListView list = deliveries(a);
		waitRow(list, w);
		ManagerSendMapActivity m = map(a, list);
		BaiduMap bm = baidu(m);
		Object marker = bm.getOverlays().get(clickMarker(m, w));
		// The info window of an order still open for grabbing shows the waybill, a line of its
		// address and a 抢 button.
		assertTrue(texts(bm.getInfoWindow().getBitmapDescriptor().getView()).contains(w + "\n大道1号|抢|"));
		bm.getInfoWindow().performClick();
		confirm();
		waitForToast("抢单成功");
		// Once grabbed, its marker is removed from the map that is still open.
		assertFalse(bm.getOverlays().contains(marker));
		// my own delivery order (已加盟) on the map: 详 opens its detail
		near(list, R.id.search_chatting_radiobutton).performClick();
		waitRow(list, w);
		m = map(a, list);
		int k = clickMarker(m, w);
		assertTrue(texts(baidu(m).getInfoWindow().getBitmapDescriptor().getView()).contains("|详|"));
		baidu(m).getInfoWindow().performClick();
		Intent detail = started(m);
		assertEquals(ManagerOrderDetailAty.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the order's numeric id as a string, taken from the same list
		// entry the marker stands for.
		@SuppressWarnings("unchecked")
		List<CanSendListModel> orders = (List<CanSendListModel>) m.getIntent().getSerializableExtra("deliveryList");
		assertEquals(String.valueOf(orders.get(k).getId()), detail.getStringExtra("OrderID"));
	}
}
