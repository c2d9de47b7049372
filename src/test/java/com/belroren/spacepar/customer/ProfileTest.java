/*
 * Covers the profile screens: nickname, gender, mobile, password and invitation code. Each test
 * works on a newly registered account and checks the result against the user_info the backend
 * returns. Screens are reached either by clicks, with next verifying each launched intent, or
 * opened directly after a login done through another activity. Client-side checks are read right
 * after a click. Backend answers are awaited with waitForToast.
 */
package com.belroren.spacepar.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belroren.spacepar.BackendTest;
import com.belroren.spacepar.MainFragmentTabActivity;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.ModifyNickNameActivity;
import com.belroren.spacepar.activity.ModifyPassWordActivity;
import com.belroren.spacepar.activity.ModifyPhoneActivity;
import com.belroren.spacepar.activity.ModifySexActivity;
import com.belroren.spacepar.activity.MyInfoDataAty;
import com.belroren.spacepar.activity.MyInvitationCode;

import java.util.Random;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** My profile: nickname, gender, mobile, password and invitation code. */
public class ProfileTest extends BackendTest {
	private static final Random RND = new Random();

	/** A fresh customer (password 123456), registered as the register screen does. */
	static String newUser() {
		// Eight digits are added after 166. For example, nextInt returning 5 gives 16610000005, an
		// 11-digit number.
		String m = "166" + (10000000 + RND.nextInt(89999999));
		// The code must be issued before registering, because the register call sends
		// BackendServer.lastCode(m).
		post("user_register_code", "mobile=" + m);
		post("user_register", "client_id=spacepar_android&client_secret=spacepar_android_secret&username=" + m
				+ "&password=123456&verifycode=" + BackendServer.lastCode(m));
		return m;
	}

	/** Logged in, the user hub open on the 我的 tab, after the home tab cached the profile from USER_INFO. */
	static MainFragmentTabActivity myTab(String mobile) {
		// Any activity serves to log in. The invitation code screen is used only to carry the
		// login.
		login(open(MyInvitationCode.class), mobile);
		MainFragmentTabActivity hub = open(MainFragmentTabActivity.class);
		// Waiting for the cached mobile means the home tab has stored this user's profile before
		// the hub switches to page 3.
		waitFor(() -> pref("mobile").equals(mobile));
		((ViewPager) hub.findViewById(R.id.tabpager)).setCurrentItem(3);
		// The 我的 page's views exist only after the pager builds them, hence the wait for
		// setting_image.
		waitFor(() -> hub.findViewById(R.id.setting_image) != null);
		return hub;
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = started(from);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return open(type, i);
	}

	static String info(String mobile) {
		String t = post("access_token", "grant_type=password&client_id=spacepar_android&client_secret=spacepar_android_secret&username="
				+ mobile + "&password=123456");
		// The replace keeps only the captured token. If the pattern does not match, for example on
		// a refused login or a multi-line answer, the whole text is sent unchanged.
		return post("user_info/", "access_token=" + t.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1"));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void editsNicknameAndGender() {
		String m = newUser();
		MainFragmentTabActivity hub = myTab(m);
		hub.findViewById(R.id.setting_image).performClick();
		MyInfoDataAty info = next(hub, MyInfoDataAty.class);
		// A new account's default nickname is 用户 plus the last four digits, since substring(7) of
		// an 11-digit number leaves four.
		assertTrue(texts(info.getWindow().getDecorView()).contains("用户" + m.substring(7) + "|"));
		assertEquals(m, ((TextView) info.findViewById(R.id.phone_text)).getText().toString());

		info.findViewById(R.id.nickname_layout).performClick();
		ModifyNickNameActivity nick = next(info, ModifyNickNameActivity.class);
		// The surrounding spaces are trimmed: the backend stores 小明, as checked below.
		type(nick, R.id.user_name_edit, " 小明 ");
		nick.findViewById(R.id.modify_user_name_save).performClick();
		waitFor(nick::isFinishing);
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());

		info.findViewById(R.id.sex_layout).performClick();
		ModifySexActivity sex = next(info, ModifySexActivity.class);
		((RadioButton) sex.findViewById(R.id.sex_woman_radion_button)).setChecked(true);
		sex.findViewById(R.id.modify_sex_text).performClick();
		waitFor(sex::isFinishing);
		// Nickname and gender are checked together in one answer, with gender woman stored as f.
		assertTrue(info(m).contains("\"nickname\":\"小明\",\"name\":\"\",\"gender\":\"f\""));
		// A freshly opened info screen shows the saved nickname and 女.
		MyInfoDataAty again = open(MyInfoDataAty.class);
		assertEquals("小明", ((TextView) again.findViewById(R.id.nickname_text)).getText().toString());
		assertEquals("女", ((TextView) again.findViewById(R.id.sex_text)).getText().toString());
	}

	@Test
	public void nicknameMustNotBeBlank() {
		login(open(MyInvitationCode.class), newUser());
		ModifyNickNameActivity nick = open(ModifyNickNameActivity.class);
		// Spaces alone count as blank, so nothing is sent and the screen stays open.
		type(nick, R.id.user_name_edit, "  ");
		nick.findViewById(R.id.modify_user_name_save).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		assertFalse(nick.isFinishing());
	}

	@Test
	public void changesMobileWithTheCodeSentToTheNewNumber() {
		String m = newUser(), n = "167" + (10000000 + RND.nextInt(89999999));
		login(open(MyInvitationCode.class), m);
		MyInfoDataAty info = open(MyInfoDataAty.class);
		info.findViewById(R.id.phone_layout).performClick();
		ModifyPhoneActivity a = next(info, ModifyPhoneActivity.class);
		type(a, R.id.new_phone_edit, n);
		a.findViewById(R.id.get_code_button).performClick();
		waitForToast("验证码已发送，请注意查收短信");
		// The button's countdown ending in 秒 shows the send has completed before the form is
		// filled.
		waitFor(() -> ((TextView) a.findViewById(R.id.get_code_button)).getText().toString().endsWith("秒"));
		type(a, R.id.modify_phone_number_edit, m);
		// The code comes from the new number n, while the old number goes into the first field.
		type(a, R.id.code_edit, BackendServer.lastCode(n));
		a.findViewById(R.id.ok_text).performClick();
		waitFor(a::isFinishing);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(n, pref("mobile"));
		assertTrue(info(n).contains("\"mobile\":\"" + n + "\""));
	}

	@Test
	public void mobileChangeChecksEachFieldAndTheCode() {
		String m = newUser();
		login(open(MyInvitationCode.class), m);
		ModifyPhoneActivity a = open(ModifyPhoneActivity.class);
		// Each row lists the old number, the new number, the code and the expected toast. The
		// fields are checked in that order, and each row differs from the previous one in the
		// first field that should fail.
		String[][] cases = { { "", "", "", "请输入手机号" }, { "1234", "", "", "请正确输入手机号" }, { m, "", "", "请输入新手机号" },
				{ m, "15812", "", "请正确输入手机号" }, { m, "15800001111", "", "请输入验证码" } };
		for (String[] c : cases) {
			type(a, R.id.modify_phone_number_edit, c[0]);
			type(a, R.id.new_phone_edit, c[1]);
			type(a, R.id.code_edit, c[2]);
			a.findViewById(R.id.ok_text).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// The numbers from the last case stay in place, so only the code is refused here, and by
		// the backend.
		type(a, R.id.code_edit, "000000");
		a.findViewById(R.id.ok_text).performClick();
		waitForToast("验证码错误");
		// The backend refuses to send a code to a number that already belongs to a seed account.
		type(a, R.id.new_phone_edit, "13800000001");
		a.findViewById(R.id.get_code_button).performClick();
		waitForToast("该手机号已被使用");
		assertFalse(a.isFinishing());
		assertTrue(info(m).contains("\"mobile\":\"" + m + "\""));
	}

	@Test
	public void changesPassword() {
		String m = newUser();
		login(open(MyInvitationCode.class), m);
		MyInfoDataAty info = open(MyInfoDataAty.class);
		info.findViewById(R.id.password_layout).performClick();
		ModifyPassWordActivity a = next(info, ModifyPassWordActivity.class);
		type(a, R.id.old_password_edit, "123456");
		type(a, R.id.new_password_edit, "abc789");
		type(a, R.id.affirm_password_edit, "abc789");
		a.findViewById(R.id.affirm_update_button).performClick();
		waitFor(a::isFinishing);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(post("access_token", "grant_type=password&client_id=spacepar_android&client_secret=spacepar_android_secret&username="
				+ m + "&password=abc789").contains("access_token"));
	}

	@Test
	public void passwordChangeChecksTheInputsAndTheOldPassword() {
		login(open(MyInvitationCode.class), newUser());
		ModifyPassWordActivity a = open(ModifyPassWordActivity.class);
		// Each row lists the old, new and confirm passwords and the expected toast. An old
		// password of a single space counts as empty.
		String[][] cases = { { " ", "x", "x", "请输入密码" }, { "123456", "", "", "请输入新密码" }, { "123456", "abc", "", "密码输入不一致!" },
				{ "123456", "abc", "abd", "密码输入不一致!" } };
		for (String[] c : cases) {
			type(a, R.id.old_password_edit, c[0]);
			type(a, R.id.new_password_edit, c[1]);
			type(a, R.id.affirm_password_edit, c[2]);
			a.findViewById(R.id.affirm_update_button).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// The new password still holds abc from the last case, so a matching confirm lets the
		// request reach the backend, which rejects the old one.
		type(a, R.id.old_password_edit, "000000");
		type(a, R.id.affirm_password_edit, "abc");
		a.findViewById(R.id.affirm_update_button).performClick();
		waitForToast("原密码不正确");
		assertFalse(a.isFinishing());
	}

	@Test
	public void showsMyInvitationCode() {
		String m = newUser();
		MainFragmentTabActivity hub = myTab(m);
		hub.findViewById(R.id.rl_invitation_code).performClick();
		MyInvitationCode a = next(hub, MyInvitationCode.class);
		String code = ((TextView) a.findViewById(R.id.invitation_code_text)).getText().toString();
		// The code shown must be non-empty and equal to the invitationcode in the user's info.
		assertTrue(code, code.length() > 0 && info(m).contains("\"invitationcode\":\"" + code + "\""));
	}
}
