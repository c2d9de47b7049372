/*
 * Covers the send-parcel application, from the home screen to the server's sent list. apply()
 * creates a fresh account through ForgetPasswordTest.account, logs in on the hub and may store a
 * default sender address. It then taps the apply button and opens the ApplySendMailActivity the
 * hub started, so each test begins on a prefilled or an empty form. The main test fills the
 * receiver, picks city and weight through FreightTest helpers, checks the SendMailModel passed to
 * SendMailActivity, confirms the submit dialog and feeds the result back to the form. The other
 * tests cover validation order, filling from location, and refusal of unknown or unserved sender
 * cities.
 */
package com.belroren.spacepar.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belroren.spacepar.BackendTest;
import com.belroren.spacepar.MainFragmentTabActivity;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.ApplySendMailActivity;
import com.belroren.spacepar.activity.SendMailActivity;
import com.belroren.spacepar.bean.SendMailModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SendMailTest extends BackendTest {
	/** A fresh customer, logged in on the home screen, who taps 寄件申请. */
	private static ApplySendMailActivity apply(String mobile, String defaultSender) {
		ForgetPasswordTest.account(mobile);
		MainFragmentTabActivity hub = open(MainFragmentTabActivity.class);
		login(hub, mobile);
		if (defaultSender != null) {
			// isdefault=1 makes this address the sender the form loads. The name and address parts
			// pass through enc before they go into the body.
			post("add_person", "access_token=" + pref("access_token") + "&type=1&contacter=" + enc("李四") + "&mobile=" + mobile
					+ "&pcd=" + enc(defaultSender) + "&label=" + enc("科技园路1号") + "&isdefault=1");
		}
		hub.findViewById(R.id.apply_send_mail_button).performClick();
		Intent i = started(hub);
		assertEquals(ApplySendMailActivity.class.getName(), i.getComponent().getClassName());
		return open(ApplySendMailActivity.class, i);
	}

	private static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void receiver(ApplySendMailActivity a, String mobile) {
		set(a, R.id.consignee_user_name_edit, "王五");
		set(a, R.id.consignee_telephone_edit, mobile);
		set(a, R.id.consignee_detail_address, "世纪大道100号");
	}

	@Test
	public void appliesToSendParcel() throws Exception {
		final ApplySendMailActivity a = apply("13911130001", "深圳市,南山区");
		// The default sender arrives asynchronously, so the test waits for the name before reading
		// the address fields.
		waitFor(() -> text(a, R.id.apply_user_name).equals("李四"));
		assertEquals("深圳市,南山区|科技园路1号", text(a, R.id.economize_market_text) + "|" + text(a, R.id.detail_address_edit));
		FreightTest.pickCity(a, R.id.consignee_city_layout, "上海市", "浦东新区");
		assertEquals("上海市,浦东新区", text(a, R.id.consignee_economize_market_text));
		receiver(a, "13800000008");
		set(a, R.id.mail_name_edit, "书籍");
		// Index 1 of the weight picker gives 1000 g, as the model check below shows.
		FreightTest.pick(a, R.id.apply_weight_layout, 1);
		a.findViewById(R.id.apply_send_mail_btn).performClick();
		// A one-element array lets the lambda store the started intent for use after waitFor
		// returns.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = started(a)) != null);
		assertEquals(SendMailActivity.class.getName(), next[0].getComponent().getClassName());
		SendMailModel m = (SendMailModel) next[0].getSerializableExtra("mail");
		// 15 between cities + 2 for the second 500 g, 9 hours
		assertEquals("17.0|1000|9|200", m.getFreight() + "|" + m.getArticleWeight() + "|" + m.getArticleTime() + "|" + m.getArticlePrice());
		SendMailActivity s = open(SendMailActivity.class, next[0]);
		assertEquals("17.0", text(s, R.id.freight_text));
		s.findViewById(R.id.send_mail_button).performClick();
		waitFor(() -> "寄件申请已提交，快递员将尽快上门取件".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button dismisses the confirmation dialog, after which SendMailActivity
		// finishes.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> s.isFinishing());
		// Results are not passed between activities here on their own, so SendMailActivity's
		// result is handed to the form, which must then finish too.
		shadowOf(a).receiveResult(next[0], shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertTrue(a.isFinishing());
		String sent = post("mysendlist", "access_token=" + pref("access_token") + "&page=1&size=10");
		// The sent list must hold both addresses and the weight in grams, showing that the
		// application reached the server.
		assertTrue(sent, sent.contains("世纪大道100号") && sent.contains("科技园路1号") && sent.contains("\"weight\":\"1000\""));
	}

	@Test
	public void formChecks() throws Exception {
		ApplySendMailActivity a = apply("13911130002", null);
		// Each row gives sender name, phone, city and address, plus the toast expected. Each row
		// fixes the previous fault, so the rows follow the order in which the form checks its
		// fields.
		String[][] steps = { { "", "", "", "", "请输入姓名!" }, { "张三", "", "", "", "请输入电话!" }, { "张三", "1380000", "", "", "电话号码有误!" },
				{ "张三", "13800000001", "", "", "请选择省市!" }, { "张三", "13800000001", "深圳市,南山区", "", "请输入地址!" } };
		// The receiver side is filled in validly first, so only the sender fields trigger the
		// messages.
		receiver(a, "13800000008");
		set(a, R.id.consignee_economize_market_text, "上海市,浦东新区");
		for (String[] s : steps) {
			set(a, R.id.apply_user_name, s[0]);
			set(a, R.id.apply_telephone_edit, s[1]);
			set(a, R.id.economize_market_text, s[2]);
			set(a, R.id.detail_address_edit, s[3]);
			a.findViewById(R.id.apply_send_mail_btn).performClick();
			assertEquals(s[4], ShadowToast.getTextOfLatestToast());
		}
		// Outside ContactsTest.inCounty, the location button fills the sender city as 北京市,东城区.
		a.findViewById(R.id.my_location_image).performClick();
		waitFor(() -> text(a, R.id.economize_market_text).equals("北京市,东城区"));
		// Inside inCounty the located place has no district. So both the sender city and, through
		// consignee_city_button, the receiver city end in an empty part after the comma.
		ContactsTest.inCounty(() -> {
			a.findViewById(R.id.my_location_image).performClick();
			waitFor(() -> text(a, R.id.economize_market_text).equals("上海市,"));
			a.findViewById(R.id.consignee_city_button).performClick();
			waitFor(() -> text(a, R.id.consignee_economize_market_text).equals("上海市,"));
		});
		// Index 0 of the time picker gives 6 hours.
		FreightTest.pick(a, R.id.apply_time_layout, 0);
		assertEquals("6小时", text(a, R.id.outmoded_time_text));
	}

	@Test
	public void unknownAddressAndUnservedCity() {
		final ApplySendMailActivity a = apply("13911130003", "杭州市,西湖区");
		waitFor(() -> text(a, R.id.apply_user_name).equals("李四"));
		receiver(a, "13800000008");
		set(a, R.id.consignee_economize_market_text, "上海市,浦东新区");
		a.findViewById(R.id.apply_send_mail_btn).performClick();
		// The backend cannot place this sender city, so it is refused with a toast and no progress
		// dialog is left showing.
		waitForToast("发件位置有误");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		set(a, R.id.economize_market_text, "广州市,天河区");
		a.findViewById(R.id.apply_send_mail_btn).performClick();
		waitForToast("暂不支持该城市");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Neither refusal starts the confirmation screen.
		assertEquals(null, started(a));
	}
}
