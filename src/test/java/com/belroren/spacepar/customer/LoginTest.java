/*
 * Checks the login screen: a seed account logs in, and the stored token and uid match the backend.
 * Empty fields and a wrong password are refused. The links open the register and
 * forgotten-password screens.
 */
package com.belroren.spacepar.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.belroren.spacepar.BackendTest;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.ForgetPassWordActivity;
import com.belroren.spacepar.activity.LoginActivity;
import com.belroren.spacepar.activity.RegisterActivity;
import com.belroren.spacepar.util.AccessTokenUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends BackendTest {
	/**
	 * Fills both fields and presses login in one step, so each call is a full attempt.
	 */
	private static void type(LoginActivity a, String mobile, String password) {
		((EditText) a.findViewById(R.id.login_phone_edit)).setText(mobile);
		((EditText) a.findViewById(R.id.login_password_edit)).setText(password);
		a.findViewById(R.id.login_button).performClick();
	}

	@Test
	public void logsInAndStoresToken() {
		LoginActivity a = open(LoginActivity.class);
		type(a, "13800000008", "123456");
		// Login finishes the activity only after the backend answers, so the test waits for that
		// before reading the toast.
		waitFor(() -> a.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pref("access_token").length() > 0);
		// The uid saved in preferences must be the one held by the app's token. The stored token
		// must also be able to fetch this user's info.
		assertEquals(pref("uid"), a.myapp.getToken().getUid());
		assertTrue(post("user_info/" + pref("uid"), "access_token=" + pref("access_token")).contains("13800000008"));
		// a later login call hands back no token of this one: its outcome comes through Network
		assertNull(AccessTokenUtil.accessToken(a, "13800000008", "654321"));
		waitForToast("登录失败");
	}

	@Test
	public void rejectsEmptyFieldsAndWrongPassword() {
		LoginActivity a = open(LoginActivity.class);
		type(a, "", "123456");
		// An empty number is reported before the password is looked at.
		assertEquals("请输入号码", ShadowToast.getTextOfLatestToast());
		type(a, "13800000008", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(a, "13800000008", "654321");
		waitForToast("登录失败");
		// A refused login leaves the screen open and stores no uid.
		assertTrue(!a.isFinishing() && pref("uid").isEmpty());
	}

	@Test
	public void opensRegisterAndForgetPassword() {
		LoginActivity a = open(LoginActivity.class);
		a.findViewById(R.id.login_register_text).performClick();
		// Each started call takes the next launched intent, so the two clicks are checked in
		// order.
		assertEquals(RegisterActivity.class.getName(), started(a).getComponent().getClassName());
		a.findViewById(R.id.login_forget_text).performClick();
		assertEquals(ForgetPassWordActivity.class.getName(), started(a).getComponent().getClassName());
	}
}
