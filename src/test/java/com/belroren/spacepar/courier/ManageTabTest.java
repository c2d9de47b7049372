/*
 * Drives the courier hub's 管理 tab under Robolectric against the test backend: each test logs in a
 * staff number, opens the tab with dash, clicks one entry and checks the screen that entry starts.
 * The values shown on screen are checked against the same backend calls made directly through
 * call, with fields pulled out by field. Order fixtures come from DeliveryJobsTest (confirmed,
 * toDeliver), and rows are found with its row helper. loadMoreAfterRefusal and loadMore are shared
 * with PickupTest to check that a list page refused by the backend is asked for again.
 */
package com.belroren.spacepar.courier;

import static com.belroren.spacepar.courier.DeliveryJobsTest.call;
import static com.belroren.spacepar.courier.DeliveryJobsTest.confirmed;
import static com.belroren.spacepar.courier.DeliveryJobsTest.hub;
import static com.belroren.spacepar.courier.DeliveryJobsTest.row;
import static com.belroren.spacepar.courier.DeliveryJobsTest.toDeliver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroren.spacepar.BackendTest;
import com.belroren.spacepar.MainFragmentTabActivity;
import com.belroren.spacepar.ManagerMainFragmentTabActivity;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.CourierRecordActivity;
import com.belroren.spacepar.activity.ManagerMyJoinOrderAty;
import com.belroren.spacepar.activity.ManagerMyRevoleOrderAty;
import com.belroren.spacepar.activity.ManagerMySendOrderAty;
import com.belroren.spacepar.activity.ManagerMyTreasuryActivity;
import com.belroren.spacepar.activity.ManagerNetOrderAty;
import com.belroren.spacepar.activity.ManagerNetPersonOrderListAty;
import com.belroren.spacepar.activity.ManagerStationOrderAty;
import com.belroren.spacepar.activity.ManagerStationOrderListAty;
import com.belroren.spacepar.activity.StationHistoryActivity;
import com.belroren.spacepar.activity.WebAcitivity;
import com.belroren.spacepar.common.RefreshListView;
import com.belroren.spacepar.util.WholeApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The courier hub's 管理 tab and the screens it opens. */
public class ManageTabTest extends BackendTest {

	/** The hub on tab 3 once USERMANAGE has answered. */
	static ManagerMainFragmentTabActivity dash(String mobile, String stationid) {
		// hub already logs in and sets stationid, so the click only switches tabs. The wait ends
		// once the USERMANAGE reply has filled in the site name.
		final ManagerMainFragmentTabActivity a = hub(mobile, stationid);
		a.findViewById(R.id.myinfo_layout).performClick();
		// The null check comes first because the header view may not be inflated yet when the wait
		// starts.
		waitFor(() -> a.findViewById(R.id.site_name_text) != null && !text(a, R.id.site_name_text).isEmpty());
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the entry and opens the screen it starts (of the given class). */
	static <T extends Activity> T enter(Activity a, int id, Class<T> type) {
		// started returns the intent the click recorded. Asserting its component first makes a
		// wrong entry fail here with the class name, instead of later at a missing view id.
		a.findViewById(id).performClick();
		Intent i = started(a);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return open(type, i);
	}

	static void waitRow(final ListView list, final String text) {
		// Polls until a laid-out row contains the text, so the list's asynchronous page load has
		// time to arrive.
		waitFor(() -> row(list, text) != null);
	}

	/**
	 * A load-more refused (a customer's token: no courier rights), then load-more as the given user:
	 * the row w of the page that failed comes.
	 */
	static void loadMoreAfterRefusal(Activity a, RefreshListView list, String mobile, String w) {
		// A customer token has no courier rights, so the next page request fails while the list's
		// page counter still points at it.
		login(a, "13800000001");
		loadMore(list);
		// Relaying out the list redraws the footer. The wait ends once the footer no longer shows
		// 正在加载, which means the refused reply has been handled.
		waitFor(() -> {
			list.layout(0, 0, 480, 100000);
			return !texts(list).contains("正在加载");
		});
		login(a, mobile);
		// loadMore is repeated inside the wait because a scroll made while a page is still loading
		// asks for nothing. The loop stops only when row w, which sits on the refused page, shows
		// up.
		waitFor(() -> {
			loadMore(list);
			return row(list, w) != null;
		});
	}

	/** Scrolls the list to its end, which asks for the next page unless one is loading. */
	static void loadMore(RefreshListView list) {
		// A height of 100000 lays out every row, so the last item is visible and the idle scroll
		// state reads as having reached the end.
		list.layout(0, 0, 480, 100000);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * The lazy prefix skips to the first occurrence of the key, an optional quote is dropped, and
	 * the value runs up to the next comma, quote or brace. The greedy tail discards the rest. For
	 * {"money":"12.5","today":3}, field(j,"money") gives 12.5 and field(j,"today") gives 3. When
	 * the key is absent nothing matches and the whole json comes back unchanged.
	 */
	public static String field(String json, String key) {
		return json.replaceAll("(?s).*?\"" + key + "\":\"?([^,\"}]*).*", "$1");
	}

	@Test
	public void stationDashboard() {
		ManagerMainFragmentTabActivity a = dash("13800000003", "1");
		// The same usermanage answer the screen loaded, fetched directly so the expected counts
		// come from the backend rather than from constants.
		String j = call("13800000003", "usermanage", "");
		assertEquals("深圳中转站", text(a, R.id.site_name_text));
		// The three counts are concatenated in the same order on both sides, so one assertion
		// covers all three text views.
		assertEquals(field(j, "myCountJ") + field(j, "myCountT") + field(j, "myCountD"),
				text(a, R.id.join_order_sum_count_text) + text(a, R.id.move_order_sum_count_text) + text(a, R.id.send_order_sum_count_text));
		assertEquals(field(j, "stationNote"), text(a, R.id.service_scope_text));
		assertEquals("2", pref("retStationType"));
	}

	@Test
	public void stationTypeGatesEntries() {
		// Each case is mobile, stationid and the expected visibility of these four entries in this
		// order, with V for visible and G for gone.
		int[] ids = { R.id.my_revolve_order_layout, R.id.station_order_manager_layout, R.id.move_order_layout, R.id.my_net_layout };
		// For example, "VVVG" means that for station 1 the revolve, station order and move entries
		// show and the net entry is hidden. The mobile with no station sees none of the four.
		String[][] cases = { { "13800000003", "1", "VVVG" }, { "13800000004", "2", "GGGV" }, { "13800000002", "", "GGGG" } };
		for (String[] c : cases) {
			ManagerMainFragmentTabActivity a = dash(c[0], c[1]);
			StringBuilder seen = new StringBuilder();
			for (int id : ids) {
				seen.append(a.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "G");
			}
			// The mobile is the assertion message, so a failure names the case.
			assertEquals(c[0], c[2], seen.toString());
		}
	}

	@Test
	public void myPickupOrders() {
		String w = confirmed("上海市,浦东新区");
		ManagerMyJoinOrderAty s = enter(dash("13800000002", ""), R.id.my_join_order_layout, ManagerMyJoinOrderAty.class);
		waitRow((ListView) s.findViewById(R.id.my_join_order_list), w);
	}

	@Test
	public void myTransitOrders() {
		String w1 = confirmed("深圳市,南山区"), w2 = toDeliver();
		ManagerMyRevoleOrderAty s = enter(dash("13800000003", "1"), R.id.my_revolve_order_layout, ManagerMyRevoleOrderAty.class);
		ListView list = (ListView) s.findViewById(R.id.my_revolve_order_list);
		waitRow(list, w1);
		s.findViewById(R.id.search_chatting_radiobutton).performClick();
		waitRow(list, w2);
	}

	@Test
	public void myDeliveredOrders() {
		String w = toDeliver();
		// paidan dispatches the order, and listsignorder signs it with the code the backend last
		// recorded for 13800000008. After that it belongs in the delivered list.
		call("13800000002", "paidan", "courierid=" + w);
		call("13800000002", "listsignorder", "courierid=" + w + "&receivedcode=" + BackendServer.lastCode("13800000008"));
		ManagerMySendOrderAty s = enter(dash("13800000002", ""), R.id.my_send_order_layout, ManagerMySendOrderAty.class);
		waitRow((ListView) s.findViewById(R.id.my_send_order_list), w);
	}

	@Test
	public void netPointStaffWorkload() {
		String w = confirmed("上海市,浦东新区");
		ManagerNetOrderAty s = enter(dash("13800000004", "2"), R.id.my_net_layout, ManagerNetOrderAty.class);
		final ListView people = (ListView) s.findViewById(R.id.my_receive_list);
		waitRow(people, "李快递");
		int at = 0;
		// row only looks at laid-out children, but performItemClick needs the adapter position. So
		// every adapter view is built in turn until one shows the name.
		while (!texts(people.getAdapter().getView(at, null, people)).contains("李快递")) {
			at++;
		}
		people.performItemClick(null, at, at);
		Intent i = started(s);
		// The clicked staff member's id travels to the order list screen as the staffid extra.
		assertEquals("1", i.getStringExtra("staffid"));
		ManagerNetPersonOrderListAty l = open(ManagerNetPersonOrderListAty.class, i);
		ListView list = (ListView) l.findViewById(R.id.net_order_list);
		waitRow(list, w);
		// the other tab: the list empties and is drawn again before its answer comes
		ShadowToast.reset();
		l.findViewById(R.id.search_chatting_radiobutton).performClick();
		// The assertion runs right after the click, before the reply is handled, which proves the
		// old rows are cleared at once.
		list.layout(0, 0, 480, 800);
		assertEquals(null, row(list, w));
		// Waiting for the toast keeps the pending reply from landing after the test has torn down.
		waitFor(() -> ShadowToast.getLatestToast() != null); // its answer, before the test ends
	}

	@Test
	public void stationToNetPointOrders() {
		String w = confirmed("上海市,浦东新区");
		ManagerStationOrderAty s = enter(dash("13800000003", "1"), R.id.station_order_manager_layout, ManagerStationOrderAty.class);
		ListView points = (ListView) s.findViewById(R.id.my_receive_list);
		waitRow(points, "深圳南山网点");
		int at = 0;
		while (!texts(points.getAdapter().getView(at, null, points)).contains("深圳南山网点")) {
			at++;
		}
		points.performItemClick(null, at, at);
		Intent i = started(s);
		// Unlike the staff list, the station list passes the net point id as stationID.
		assertEquals("2", i.getStringExtra("stationID"));
		ManagerNetPersonOrderListAty l = open(ManagerNetPersonOrderListAty.class, i);
		waitRow((ListView) l.findViewById(R.id.net_order_list), w);
		// the station's own order list screen shows the same orders
		ManagerStationOrderListAty o = open(ManagerStationOrderListAty.class, new Intent(app(), ManagerStationOrderListAty.class).putExtra("stationID", "2"));
		waitRow((ListView) o.findViewById(R.id.net_order_list), w);
	}

	@Test
	public void courierTreasuryAndRecords() {
		String w = confirmed("上海市,浦东新区");
		final ManagerMyTreasuryActivity t = enter(dash("13800000002", ""), R.id.my_treasury_layout, ManagerMyTreasuryActivity.class);
		final String j = call("13800000002", "mystaffincome", "");
		// The treasury total is compared with the mystaffincome answer itself, so the wait ends
		// only once the screen has loaded it.
		waitFor(() -> text(t, R.id.sum_money_text).equals(field(j, "money")));
		assertEquals("快递员金库", text(t, R.id.tv_title));
		assertEquals("￥" + field(j, "today"), text(t, R.id.to_day_text));
		CourierRecordActivity r = enter(t, R.id.rl_yesterday, CourierRecordActivity.class);
		waitRow((ListView) r.findViewById(R.id.lv_list_view), w);
	}

	@Test
	public void courierRecordsAskAFailedPageAgain() {
		String first = confirmed("上海市,浦东新区");
		// Eleven orders in all, while the first page holds ten rows (the count excludes the header
		// and footer). The earliest order, first, is therefore expected only on the page that gets
		// refused.
		for (int i = 0; i < 10; i++) {
			confirmed("上海市,浦东新区");
		}
		PickupTest.staff("13800000002", 1, "");
		CourierRecordActivity r = open(CourierRecordActivity.class);
		RefreshListView list = (RefreshListView) r.findViewById(R.id.lv_list_view);
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 10);
		loadMoreAfterRefusal(r, list, "13800000002", first);
	}

	@Test
	public void stationTreasuryAndRecords() {
		String w = confirmed("上海市,浦东新区");
		// stationtransit by the net point account moves the order through the station, so the
		// station has a record to list.
		call("13800000004", "stationtransit", "courierid=" + w);
		final ManagerMyTreasuryActivity t = enter(dash("13800000003", "1"), R.id.station_treasury_layout, ManagerMyTreasuryActivity.class);
		final String j = call("13800000003", "mystationincome", "");
		waitFor(() -> text(t, R.id.sum_money_text).equals(field(j, "money")));
		assertEquals("站点金库", text(t, R.id.tv_title));
		assertEquals("本周：", text(t, R.id.tv_last));
		assertEquals("￥" + field(j, "thisweek"), text(t, R.id.tswk_text));
		final StationHistoryActivity r = enter(t, R.id.rl_week_layout, StationHistoryActivity.class);
		// Any row containing 元 is enough here, since no particular record is being looked for.
		waitRow((ListView) r.findViewById(R.id.lv_list_view), "元");
	}

	@Test
	public void valueAddedInfoPage() {
		// logged out: the page opens with no token
		ManagerMainFragmentTabActivity out = open(ManagerMainFragmentTabActivity.class);
		out.findViewById(R.id.myinfo_layout).performClick();
		out.findViewById(R.id.my_AddFun_layout).performClick();
		// Logged out, the url is INFORMATION with nothing appended.
		assertEquals(WholeApi.INFORMATION, started(out).getStringExtra("url"));
		ManagerMainFragmentTabActivity a = dash("13800000002", "");
		a.findViewById(R.id.my_AddFun_layout).performClick();
		Intent i = started(a);
		assertEquals(WebAcitivity.class.getName(), i.getComponent().getClassName());
		// Logged in, the stored access token is appended directly to the url.
		assertEquals(WholeApi.INFORMATION + pref("access_token"), i.getStringExtra("url"));
	}

	@Test
	public void backToUserSide() {
		ManagerMainFragmentTabActivity a = dash("13800000002", "");
		a.findViewById(R.id.back_user_text).performClick();
		assertEquals(MainFragmentTabActivity.class.getName(), started(a).getComponent().getClassName());
		// The hub finishes as it starts the user side, so going back does not return to it.
		assertTrue(a.isFinishing());
	}
}
