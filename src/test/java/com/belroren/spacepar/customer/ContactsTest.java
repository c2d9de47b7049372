/*
 * Tests the customer's saved senders and receivers against the test backend: adding, opening and
 * deleting a receiver, picking a sender into a mail application, and the add form's checks and
 * location lookup. Each test logs in a fresh account through `customer`. Contacts are created
 * either through the form or through the `add_person` API, and the tests then check what the lists
 * and intents carry. `inCounty` changes the shared place table and the location property only for
 * the length of one step.
 */
package com.belroren.spacepar.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PlaceTable;
import com.belroren.spacepar.BackendTest;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.AddPersonActivity;
import com.belroren.spacepar.activity.ApplySendMailActivity;
import com.belroren.spacepar.activity.CommonPersonAty;
import com.belroren.spacepar.activity.CommonlyUsedAty;
import com.belroren.spacepar.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ContactsTest extends BackendTest {
	/**
	 * Creates the account first, then logs in, so the stored token belongs to a new user with no
	 * contacts.
	 */
	private static void customer(String mobile) {
		ForgetPasswordTest.account(mobile);
		login(open(LoginActivity.class), mobile);
	}

	/**
	 * Sets text directly on the view, with no key events.
	 */
	private static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String save(AddPersonActivity a) {
		a.findViewById(R.id.navigation_save_text).performClick();
		// Validation toasts are shown at once, so the latest toast is read without waiting.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the step with the device located in a county (崇明县 of 上海市), a place with no 区. */
	static void inCounty(Runnable step) {
		PlaceTable.Place county = new PlaceTable.Place();
		county.name = "崇明县";
		// The added county goes into the shared place table. The `finally` block removes it and
		// the location property, so later tests see the table unchanged.
		PlaceTable.city("上海市").districts.add(county);
		System.setProperty("spacepar.location", "上海市,崇明县");
		try {
			step.run();
		} finally {
			PlaceTable.city("上海市").districts.remove(county);
			System.clearProperty("spacepar.location");
		}
	}

	private static String row(ListView list, int i) {
		return texts(list.getAdapter().getView(i, null, list));
	}

	@Test
	public void addsOpensAndSwipeDeletesReceiver() {
		customer("13911140001");
		ActivityController<CommonlyUsedAty> c = Robolectric.buildActivity(CommonlyUsedAty.class).setup();
		CommonlyUsedAty list = c.get();
		((RadioGroup) list.findViewById(R.id.main_radiogroup)).check(R.id.search_chatting_radiobutton);
		list.findViewById(R.id.add_person_text).performClick();
		Intent i = started(list);
		// The second radio button selects receivers, and the add screen is told so with "2".
		assertEquals("2", i.getStringExtra("sendOrReveiveValue"));
		AddPersonActivity add = open(AddPersonActivity.class, i);
		set(add, R.id.contact_person_edit, "王五");
		set(add, R.id.telephone_number_edit, "13800000008");
		FreightTest.pickCity(add, R.id.select_city_layout, "上海市", "浦东新区");
		set(add, R.id.address_edit, "世纪大道100号");
		add.findViewById(R.id.navigation_save_text).performClick();
		waitForToast("保存成功");
		assertTrue(add.isFinishing());
		// The list is refreshed on resume, which is how the new contact appears.
		c.pause().resume();
		final ListView rows = (ListView) list.findViewById(R.id.common_address_list);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		// The row joins city, district and address with nothing in between, with a 删除 button last.
		assertEquals("王五|13800000008|上海市浦东新区世纪大道100号|删除|", row(rows, 0));
		rows.performItemClick(null, 0, 0);
		Intent edit = started(list);
		assertEquals(AddPersonActivity.class.getName(), edit.getComponent().getClassName());
		// The edit intent keeps the area comma-separated and the contact type as "2".
		assertEquals("王五|上海市,浦东新区|世纪大道100号|2", edit.getStringExtra("personName") + "|" + edit.getStringExtra("city") + "|"
				+ edit.getStringExtra("address") + "|" + edit.getStringExtra("type"));
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_delete_order).performClick();
		waitForToast("删除成功");
		// Deletion removes the row locally, and the server list confirms the count is 0.
		assertEquals(0, rows.getAdapter().getCount());
		assertTrue(post("myreceive_person_list", "access_token=" + pref("access_token")).contains("\"count\":0"));
	}

	@Test
	public void picksSenderForApplication() {
		customer("13911140002");
		// The sender is created through the API with type 1, so the picker screen loads it from
		// the server.
		post("add_person", "access_token=" + pref("access_token") + "&type=1&contacter=" + enc("李四") + "&mobile=13911140002&pcd="
				+ enc("深圳市,南山区") + "&label=" + enc("科技园路1号") + "&isdefault=0");
		ApplySendMailActivity apply = open(ApplySendMailActivity.class);
		apply.findViewById(R.id.my_send_person_image).performClick();
		Intent i = started(apply);
		CommonPersonAty pick = open(CommonPersonAty.class, i);
		final ListView rows = (ListView) pick.findViewById(R.id.common_person_list);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals("李四|13911140002|深圳市南山区科技园路1号|", row(rows, 0));
		rows.performItemClick(null, 0, 0);
		// The picker's result is handed back with the same request intent, so it fills the
		// application form.
		shadowOf(apply).receiveResult(i, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		// The area field gets the comma-separated form, while the address goes in its own field.
		assertEquals("李四|13911140002|深圳市,南山区|科技园路1号", ((TextView) apply.findViewById(R.id.apply_user_name)).getText() + "|"
				+ ((TextView) apply.findViewById(R.id.apply_telephone_edit)).getText() + "|"
				+ ((TextView) apply.findViewById(R.id.economize_market_text)).getText() + "|"
				+ ((TextView) apply.findViewById(R.id.detail_address_edit)).getText());
	}

	@Test
	public void addFormChecksAndLocating() {
		customer("13911140003");
		// The extras open the form for a sender (value "1").
		AddPersonActivity a = open(AddPersonActivity.class,
				new Intent(app(), AddPersonActivity.class).putExtra("sendOrReceiceKey", "isSendOrReceive").putExtra("sendOrReveiveValue", "1"));
		// Checks run in order (name, phone, area, address), and each save reports only the first
		// that fails.
		assertEquals("请输入联系人", save(a));
		set(a, R.id.contact_person_edit, "李四");
		assertEquals("请输入手机号", save(a));
		set(a, R.id.telephone_number_edit, "1391114");
		assertEquals("手机号格式有误!", save(a));
		set(a, R.id.telephone_number_edit, "13911140003");
		assertEquals("请输入所在区域", save(a));
		a.findViewById(R.id.location_image).performClick();
		// The default device location fills the area as 北京市,东城区.
		waitFor(() -> ((TextView) a.findViewById(R.id.city_text)).getText().toString().equals("北京市,东城区"));
		inCounty(() -> {
			a.findViewById(R.id.location_image).performClick();
			// A county is not in the 区 list, so only the city is filled, followed by an empty
			// district.
			waitFor(() -> ((TextView) a.findViewById(R.id.city_text)).getText().toString().equals("上海市,"));
		});
		set(a, R.id.address_edit, "");
		// The 上海市, left by the county lookup passes the area check, so the address is what is
		// refused.
		assertEquals("请输入详细地址", save(a));
		// No save in this test passed its checks, so the sender list on the server stays empty.
		assertTrue(post("mysend_person_list", "access_token=" + pref("access_token")).contains("\"count\":0"));
	}
}
