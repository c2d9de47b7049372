/*
 * Checks how the home hub's courier and spacepar buttons route a user, by the role the home tab
 * stored in preferences. Where the role does not allow a mode, its button toasts the missing
 * permission and opens the matching register web page. Where it does, the button starts that
 * mode's hub and finishes the home hub. The apply tests register by posting to the backend
 * directly, close the page through its JavaScript bridge, then log in again so the new role
 * reaches preferences. Logged out, the buttons open the register pages at the bare URL.
 */
package com.belroren.spacepar.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belroren.spacepar.BackendTest;
import com.belroren.spacepar.MainFragmentTabActivity;
import com.belroren.spacepar.ManagerMainFragmentTabActivity;
import com.belroren.spacepar.R;
import com.belroren.spacepar.SpaceparFragmentTabActivity;
import com.belroren.spacepar.activity.MyInvitationCode;
import com.belroren.spacepar.activity.RegisterWebAcitivity;
import com.belroren.spacepar.activity.SpaceparRegisterWebAcitivity;
import com.belroren.spacepar.util.WholeApi;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The home screen's courier and spacepar buttons: apply or enter the work mode the role allows. */
public class WorkModeTest extends BackendTest {

	/** Logged in, the user hub open after the home tab stored the role from USER_INFO. */
	private static MainFragmentTabActivity home(String mobile, String role) {
		login(open(MyInvitationCode.class), mobile);
		MainFragmentTabActivity hub = open(MainFragmentTabActivity.class);
		// The role arrives asynchronously with the user info, so the wait lasts until both
		// preferences match. Returning earlier would let a click act on an empty role or on the
		// previous user's role.
		waitFor(() -> pref("mobile").equals(mobile) && pref("mMailPersonAndSapcepar").equals(role));
		return hub;
	}

	private static String url(Activity web) {
		// The URL is the one the WebView was last told to load, as Robolectric's shadow records
		// it; no page renders.
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** What the register page's own JS calls when it is done: android.staff(0). */
	private static void pageCloses(Activity web) throws Exception {
		Object js = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("android");
		// The method is found by reflection on the object registered under the name "android",
		// whose type the test never names.
		Method m = js.getClass().getDeclaredMethod("staff", int.class);
		// the app targets SDK 17 or later, where Android exposes only annotated bridge methods to the page
		assertTrue(m.isAnnotationPresent(JavascriptInterface.class) && web.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.JELLY_BEAN);
		// A volume key is sent first to prove that keys other than back leave the page open.
		web.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(web.isFinishing()); // only back closes the page
		// setAccessible lets the test reach the method whatever its visibility, then call it as
		// the page's script would.
		m.setAccessible(true);
		m.invoke(js, 0);
		assertTrue(web.isFinishing());
	}

	@Test
	public void customerAppliesAsCourierThenEntersCourierMode() throws Exception {
		String m = ProfileTest.newUser();
		MainFragmentTabActivity hub = home(m, "");
		hub.findViewById(R.id.mail_person_button).performClick();
		assertEquals("没有自由快递员权限。", ShadowToast.getTextOfLatestToast());
		RegisterWebAcitivity web = ProfileTest.next(hub, RegisterWebAcitivity.class);
		// The register address is used as is, with the caller's token appended straight after it.
		assertEquals(WholeApi.STAFFREGISTER + pref("access_token"), url(web));
		String page;
		// The \A delimiter makes next() return the whole response as one token.
		try (Scanner in = new Scanner(new URL(url(web)).openStream(), "UTF-8").useDelimiter("\\A")) {
			page = in.next(); // the page as the WebView gets it
		}
		assertTrue(page, page.contains("提交申请"));
		// The leading .* is greedy, so the captured value is the last option on the page: with
		// options a then b, it gives b. If no option matches, replaceAll returns the whole page
		// unchanged.
		String station = page.replaceAll("(?s).*<option value=\"(\\w+)\">.*", "$1");
		// The form is posted straight to the endpoint, because the shadowed WebView only records
		// URLs and submits nothing.
		assertTrue(post("staffregister", "access_token=" + pref("access_token") + "&name=" + enc("赵六") + "&station=" + station).contains("申请成功"));
		pageCloses(web);

		// A fresh login and hub are needed, because the new role "0" reaches preferences only when
		// the home tab loads the user info again.
		MainFragmentTabActivity again = home(m, "0");
		again.findViewById(R.id.mail_person_button).performClick();
		// Entering a mode starts that mode's hub and finishes the home hub.
		assertEquals(ManagerMainFragmentTabActivity.class.getName(), started(again).getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void customerAppliesAsSpaceparThenEntersSpaceparMode() throws Exception {
		String m = ProfileTest.newUser();
		MainFragmentTabActivity hub = home(m, "");
		hub.findViewById(R.id.spacepar_person_button).performClick();
		assertEquals("没有空间客权限。", ShadowToast.getTextOfLatestToast());
		SpaceparRegisterWebAcitivity web = ProfileTest.next(hub, SpaceparRegisterWebAcitivity.class);
		assertEquals(WholeApi.SPACEPARREGISTER + pref("access_token"), url(web));
		assertTrue(post("spaceparregister", "access_token=" + pref("access_token") + "&name=" + enc("赵六") + "&idcard=440300199001011234")
				.contains("申请成功"));
		pageCloses(web);

		// Role "1" is the spacepar role, so the spacepar button now enters
		// SpaceparFragmentTabActivity.
		MainFragmentTabActivity again = home(m, "1");
		again.findViewById(R.id.spacepar_person_button).performClick();
		assertEquals(SpaceparFragmentTabActivity.class.getName(), started(again).getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void buttonsFollowTheRole() {
		// Without a login there is no token, so the url extra is the register address with nothing
		// appended.
		MainFragmentTabActivity out = open(MainFragmentTabActivity.class);
		out.findViewById(R.id.mail_person_button).performClick();
		assertEquals(WholeApi.STAFFREGISTER, started(out).getStringExtra("url"));
		out.findViewById(R.id.spacepar_person_button).performClick();
		assertEquals(WholeApi.SPACEPARREGISTER, started(out).getStringExtra("url"));

		// Role "0" allows only courier mode, so the spacepar button still leads to the spacepar
		// register page, now with the token appended.
		MainFragmentTabActivity courier = home("13800000002", "0");
		courier.findViewById(R.id.spacepar_person_button).performClick();
		Intent apply = started(courier);
		assertEquals(SpaceparRegisterWebAcitivity.class.getName(), apply.getComponent().getClassName());
		assertEquals(WholeApi.SPACEPARREGISTER + pref("access_token"), apply.getStringExtra("url"));

		// Role "2" allows both modes, so each button enters its own hub.
		MainFragmentTabActivity both = home("13800000006", "2");
		both.findViewById(R.id.spacepar_person_button).performClick();
		assertEquals(SpaceparFragmentTabActivity.class.getName(), started(both).getComponent().getClassName());
		both.findViewById(R.id.mail_person_button).performClick();
		assertEquals(ManagerMainFragmentTabActivity.class.getName(), started(both).getComponent().getClassName());
	}
}
