/*
 * Builds a fresh account with exactly twelve sent orders through the backend, then drives the
 * sent-mail list. The first load should show ten rows, and a scroll to the end should show the
 * loading footer and bring two more. A second scroll should show no footer, since all twelve rows
 * are held. A separate test checks that without a login the same scroll shows no loading footer.
 */
package com.belroren.spacepar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.belroren.spacepar.activity.AboutUSActivity;
import com.belroren.spacepar.activity.MySendMailActivity;
import com.belroren.spacepar.common.RefreshListView;

import org.junit.Test;

import backend.BackendServer;

/** The paged-list rule: load-more asks for the next page of 10 until the rows held reach the server's count. */
public class PagedListTest extends BackendTest {

	@Test
	public void loadMoreStopsWhenAllRowsAreHeld() {
		String mobile = "13922220001";
		// The register code is read from the server's record for this mobile number.
		post("user_register_code", "mobile=" + mobile + "&type=1&category=1");
		post("user_register", "client_id=spacepar_android&client_secret=spacepar_android_secret&username=" + mobile
				+ "&password=123456&verifycode=" + BackendServer.lastCode(mobile));
		login(open(AboutUSActivity.class), mobile);
		for (int i = 0; i < 12; i++) {
			post("sendorder", "access_token=" + pref("access_token") + "&uid=" + pref("uid") + "&username=" + enc("李四")
					+ "&mobile=" + mobile + "&position=" + enc("深圳市,南山区") + "&address=" + enc("科技园" + i)
					+ "&txtPointS=113.93,22.53&receiveName=" + enc("王五") + "&receiveMobile=13800000008&receivePosition="
					+ enc("上海市,徐汇区") + "&receiveAddress=" + enc("漕溪路1号")
					+ "&txtPointR=121.43,31.18&goodsinfo=&weight=500&aging=9&insuredValue=200&insured=2&freight=12&remark=");
		}

		MySendMailActivity screen = open(MySendMailActivity.class);
		RefreshListView list = (RefreshListView) screen.findViewById(R.id.my_send_list);
		waitFor(() -> rows(list) == 10);
		scrollToEnd(list);
		assertTrue(texts(list).contains("正在加载"));
		waitFor(() -> rows(list) == 12);
		scrollToEnd(list);
		assertFalse("no page asked past the count", texts(list).contains("正在加载"));
		assertEquals(12, rows(list));
	}

	@Test
	public void loggedOutLoadMoreAsksNothing() {
		RefreshListView list = (RefreshListView) open(MySendMailActivity.class).findViewById(R.id.my_send_list);
		scrollToEnd(list);
		assertFalse(texts(list).contains("正在加载"));
	}

	private static int rows(RefreshListView list) {
		ListAdapter adapter = list.getAdapter();
		// Counts data rows only, because the adapter's count includes the list's header and footer
		// views.
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void scrollToEnd(RefreshListView list) {
		// A very tall layout puts every row on screen, so the last row counts as visible when the
		// idle scroll state is reported.
		list.layout(0, 0, 480, 100000);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
