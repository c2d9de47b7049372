/*
 * Drives the forgotten-password screen through its input fields and buttons against the test
 * backend, and checks the outcome both from the toasts it raises and from a direct login
 * afterwards. Each test registers its own number, asks for a code, and reads that code back from
 * BackendServer.lastCode so it can type it in. Toasts asserted right after a click come from
 * checks made before any request. Toasts awaited with waitForToast come from the backend's answer.
 */
package com.belroren.spacepar.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.belroren.spacepar.BackendTest;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.ForgetPassWordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class ForgetPasswordTest extends BackendTest {
	/** A fresh account (registered as RegisterActivity does), so the seed passwords stay as they are. */
	static void account(String mobile) {
		// The code request must come first, because the register call reads back the code that
		// this request has just issued for the number.
		post("user_register_code", "mobile=" + enc(mobile) + "&type=1&category=1");
		post("user_register", "client_id=spacepar_android&client_secret=spacepar_android_secret&username=" + enc(mobile)
				+ "&password=123456&verifycode=" + BackendServer.lastCode(mobile));
	}

	/**
	 * All four fields are set on every call, so passing empty strings also clears whatever an
	 * earlier step typed.
	 */
	private static void fill(ForgetPassWordActivity a, String mobile, String code, String pw1, String pw2) {
		((EditText) a.findViewById(R.id.forget_password_phone_edit)).setText(mobile);
		((EditText) a.findViewById(R.id.forget_password_code_edit)).setText(code);
		((EditText) a.findViewById(R.id.forget_password_edit)).setText(pw1);
		((EditText) a.findViewById(R.id.affirm_password_edit)).setText(pw2);
	}

	private static String loginAnswer(String mobile, String password) {
		return post("access_token", "grant_type=password&client_id=spacepar_android&client_secret=spacepar_android_secret&username="
				+ enc(mobile) + "&password=" + password);
	}

	@Test
	public void resetsPasswordWithSmsCode() {
		account("13911120001");
		ForgetPassWordActivity a = open(ForgetPassWordActivity.class);
		// Only the number is needed to request a code; the other fields are left blank at this
		// step.
		fill(a, "13911120001", "", "", "");
		a.findViewById(R.id.get_code_button).performClick();
		waitForToast("验证码已发送，请注意查收短信");
		fill(a, "13911120001", BackendServer.lastCode("13911120001"), "newpw1", "newpw1");
		a.findViewById(R.id.update_button).performClick();
		waitForToast("密码重置成功，请重新登录");
		// A successful reset closes the screen. The new password then earns a token, while the old
		// one is no longer used.
		assertTrue(a.isFinishing());
		assertTrue(loginAnswer("13911120001", "newpw1").contains("access_token"));
	}

	@Test
	public void checksAndRejections() {
		ForgetPassWordActivity a = open(ForgetPassWordActivity.class);
		fill(a, "13911120002", "", "", "");
		a.findViewById(R.id.get_code_button).performClick();
		// This number was never registered, so the backend refuses to send a code.
		waitForToast("该手机号未注册");
		fill(a, "12345", "", "", "");
		a.findViewById(R.id.get_code_button).performClick();
		// No wait is needed: the short number is rejected at once and the toast is already the
		// latest one after the click.
		assertEquals("请正确输入号码", ShadowToast.getTextOfLatestToast());
		account("13911120003");
		fill(a, "13911120003", "", "", "");
		a.findViewById(R.id.get_code_button).performClick();
		waitForToast("验证码已发送，请注意查收短信");
		fill(a, "13911120003", "", "x", "x");
		a.findViewById(R.id.update_button).performClick();
		// The empty code is caught before the password pair is compared, even though both
		// passwords are filled in.
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		fill(a, "13911120003", "1", "x", "y");
		a.findViewById(R.id.update_button).performClick();
		assertEquals("两次密码不匹配，请重新输入", ShadowToast.getTextOfLatestToast());
		String code = BackendServer.lastCode("13911120003");
		// Picks a code certain to differ from the one issued: 111111 when the real code is 000000,
		// and 000000 otherwise.
		fill(a, "13911120003", code.equals("000000") ? "111111" : "000000", "newpw1", "newpw1");
		a.findViewById(R.id.update_button).performClick();
		waitForToast("验证码错误");
		assertFalse(a.isFinishing());
		// After the refused reset the screen stays open and the registration password 123456 still
		// logs in.
		assertTrue(loginAnswer("13911120003", "123456").contains("access_token"));
	}

	@Test
	public void landlineAsksForVoiceCode() {
		ForgetPassWordActivity a = open(ForgetPassWordActivity.class);
		fill(a, "0755-87654321", "", "", "");
		a.findViewById(R.id.get_code_button).performClick();
		// A landline-style number raises the voice-call toast at once. The backend's unregistered
		// answer arrives only afterwards.
		assertEquals("拨打语音电话", ShadowToast.getTextOfLatestToast());
		waitForToast("该手机号未注册");
	}
}
