/*
 * Drives parcel tracking end to end against the backend. A code typed into the home search box
 * starts MailDetailActivity with the code, which looks the parcel up and fills its status, sender
 * city and route list. Every check of the detail screen waits first for the list's adapter,
 * because the adapter is set only after the lookup answers. The tests also check that list rows
 * can be reused, and cover the blank and unknown code paths.
 */
package com.belroren.spacepar.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belroren.spacepar.BackendTest;
import com.belroren.spacepar.MainFragmentTabActivity;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.MailDetailActivity;
import com.belroren.spacepar.courier.DeliveryJobsTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TrackTest extends BackendTest {
	/** Types the code into the home search box and presses search; the screen the hub starts. */
	private static Intent search(MainFragmentTabActivity hub, String code) {
		EditText box = (EditText) hub.findViewById(R.id.home_order_search);
		box.setText(code);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// started(hub) gives the intent the hub last started, or null when nothing was started;
		// the blank-code test relies on that null.
		return started(hub);
	}

	@Test
	public void tracksParcelFromHomeSearch() {
		MainFragmentTabActivity hub = open(MainFragmentTabActivity.class);
		// The spaces around the code check that the search trims it, since the code extra asserted
		// below has none.
		Intent i = search(hub, " 1409210008 ");
		assertEquals(MailDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1409210008", i.getStringExtra("code"));
		MailDetailActivity a = open(MailDetailActivity.class, i);
		final ListView list = (ListView) a.findViewById(R.id.mail_detail_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("派件中", ((TextView) a.findViewById(R.id.mail_status_text)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.mail_from_text)).getText().toString().contains("上海市"));
		assertEquals(6, list.getAdapter().getCount());
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("[深圳南山网点] [已到达，正在安排派送]"));
	}

	@Test
	public void reusedRowsShowTheirOwnEntry() {
		// The parcel is confirmed, moved through station transit and taken by a spacepar before it
		// is shown, so its detail list has further route steps to render.
		String w = DeliveryJobsTest.confirmed("上海市,浦东新区");
		DeliveryJobsTest.call("13800000004", "stationtransit", "courierid=" + w);
		DeliveryJobsTest.call("13800000005", "spacepar_take", "cids=" + w);
		MailDetailActivity a = open(MailDetailActivity.class, new Intent(app(), MailDetailActivity.class).putExtra("code", w));
		final ListView list = (ListView) a.findViewById(R.id.mail_detail_list);
		waitFor(() -> list.getAdapter() != null);
		ListAdapter ad = list.getAdapter();
		// Each row is rendered fresh, then rendered again into a convertView built for every other
		// position. Both must show the same texts, so a reused row must have every field
		// overwritten and must not keep its previous entry's text.
		for (int i = 0; i < ad.getCount(); i++) {
			for (int j = 0; j < ad.getCount(); j++) {
				assertEquals(texts(ad.getView(j, null, list)), texts(ad.getView(j, ad.getView(i, null, list), list)));
			}
		}
	}

	@Test
	public void emptyAndUnknownCodes() {
		MainFragmentTabActivity hub = open(MainFragmentTabActivity.class);
		// A blank code starts no screen and only shows the toast asking for a tracking number.
		assertEquals(null, search(hub, "  "));
		assertEquals("请输入快递号", ShadowToast.getTextOfLatestToast());
		// An unknown code still opens the detail screen; the not-found toast comes only after the
		// lookup answers, which is why the test waits for it.
		open(MailDetailActivity.class, new Intent(app(), MailDetailActivity.class).putExtra("code", "999999999"));
		waitForToast("未找到该快件");
	}
}
