/*
 * Drives RegisterActivity through its form against the test backend. fill() sets all four fields
 * together, so every step starts from a known form. toastAfterRegister() taps register and reads
 * the toast at once, which suits only checks made before any request; outcomes decided by the
 * server are awaited with waitForToast or waitFor. The success path reads the SMS code the backend
 * recorded through BackendServer.lastCode. It then proves the new password works by requesting an
 * access token directly.
 */
package com.belroren.spacepar.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.belroren.spacepar.BackendTest;
import com.belroren.spacepar.MainFragmentTabActivity;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class RegisterTest extends BackendTest {
	private static void fill(RegisterActivity a, String mobile, String code, String pw1, String pw2) {
		((EditText) a.findViewById(R.id.register_phone_edit)).setText(mobile);
		((EditText) a.findViewById(R.id.register_code_edit)).setText(code);
		((EditText) a.findViewById(R.id.register_password_edit)).setText(pw1);
		((EditText) a.findViewById(R.id.register_affirm_password_edit)).setText(pw2);
	}

	private static String toastAfterRegister(RegisterActivity a) {
		a.findViewById(R.id.register_button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registersWithSmsCodeAndLogsIn() {
		RegisterActivity a = open(RegisterActivity.class);
		// Only the mobile number is needed to request a code, so the other fields stay empty.
		fill(a, "13911110001", "", "", "");
		a.findViewById(R.id.register_get_code_button).performClick();
		waitForToast("验证码已发送，请注意查收短信");
		fill(a, "13911110001", BackendServer.lastCode("13911110001"), "abc123", "abc123");
		a.findViewById(R.id.register_button).performClick();
		// Registration finishes the activity only after the server answers, so the test polls for
		// that before reading the started intent.
		waitFor(() -> a.isFinishing());
		assertEquals(MainFragmentTabActivity.class.getName(), started(a).getComponent().getClassName());
		assertFalse(pref("uid").isEmpty());
		assertTrue(post("access_token", "grant_type=password&client_id=spacepar_android&client_secret=spacepar_android_secret"
				+ "&username=13911110001&password=abc123").contains("access_token"));
	}

	@Test
	public void formChecks() {
		RegisterActivity a = open(RegisterActivity.class);
		// Each step fixes the previous fault so that the next check is reached, in this order:
		// empty number, malformed number, missing code, over-long password, empty password,
		// mismatched confirmation.
		fill(a, "", "1", "a", "a");
		assertEquals("请输入号码", toastAfterRegister(a));
		fill(a, "12345", "1", "a", "a");
		assertEquals("请正确输入号码", toastAfterRegister(a));
		fill(a, "13911110002", "", "a", "a");
		assertEquals("请输入验证码", toastAfterRegister(a));
		// This password is 33 characters, one over the limit the toast names.
		fill(a, "13911110002", "1", "123456789012345678901234567890123", "123456789012345678901234567890123");
		assertEquals("密码长度不能大于32位", toastAfterRegister(a));
		fill(a, "13911110002", "1", "", "");
		assertEquals("请输入密码", toastAfterRegister(a));
		fill(a, "13911110002", "1", "abc123", "abc124");
		assertEquals("两次密码不匹配，请重新输入", toastAfterRegister(a));
		((android.widget.CheckBox) a.findViewById(R.id.register_checkbox)).setChecked(false);
		// Unchecking the agreement box disables the register button.
		assertFalse(a.findViewById(R.id.register_button).isEnabled());
	}

	@Test
	public void serverRejections() {
		RegisterActivity a = open(RegisterActivity.class);
		// The test expects this number to be registered already on the backend, so the code
		// request is refused.
		fill(a, "13800000001", "", "", "");
		a.findViewById(R.id.register_get_code_button).performClick();
		waitForToast("该手机号已注册");
		fill(a, "13911110003", "", "", "");
		a.findViewById(R.id.register_get_code_button).performClick();
		waitForToast("验证码已发送，请注意查收短信");
		String code = BackendServer.lastCode("13911110003");
		// Picks a code sure to differ from the real one: if the sent code happens to be 000000,
		// 111111 is used instead.
		fill(a, "13911110003", code.equals("000000") ? "111111" : "000000", "abc123", "abc123");
		a.findViewById(R.id.register_button).performClick();
		waitForToast("验证码错误");
		fill(a, "13911110003", code, "abc123", "abc123");
		((EditText) a.findViewById(R.id.edit_recommended)).setText("NOSUCH");
		// With the right code, the unknown invitation code is the only fault left, and the
		// activity must stay open.
		a.findViewById(R.id.register_button).performClick();
		waitForToast("邀请码无效");
		assertFalse(a.isFinishing());
	}

	@Test
	public void landlineGetsVoiceCode() {
		RegisterActivity a = open(RegisterActivity.class);
		// A landline-style number with an area code shows the voice-code notice at once, before
		// any request.
		fill(a, "0755-12345678", "", "", "");
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_message).getVisibility());
		a.findViewById(R.id.register_get_code_button).performClick();
		// The voice-call toast appears as soon as the button is clicked; the confirmation toast
		// comes only after the server replies.
		assertEquals("拨打语音电话", ShadowToast.getTextOfLatestToast());
		waitForToast("语音验证码已发送，请注意接听来电");
		assertTrue(BackendServer.lastCode("0755-12345678") != null);
	}
}
