/*
 * Exercises the help page and each entry of the settings screen against the test backend. find()
 * searches a view tree depth-first for the first view of a given type, which the feedback test
 * needs because the feedback screen is located by view type rather than by resource id. url()
 * reads what a WebView last loaded. takeUpdate() accepts the update dialog and waits for it to
 * close, while checksForUpdate uses the shadow package manager to fake an older install and,
 * later, matching signatures. signOut() logs in, logs out through the confirmation dialog and
 * returns the uid, so the push tests can read its unbind status on the server.
 */
package com.belroren.spacepar.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.android.feedback.FeedbackActivity;
import com.baidu.android.feedback.FeedbackManager;
import com.baidu.android.feedback.request.RequestManager;
import com.belroren.spacepar.BackendTest;
import com.belroren.spacepar.MainFragmentTabActivity;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.AboutUSActivity;
import com.belroren.spacepar.activity.GuideActivity;
import com.belroren.spacepar.activity.MyInvitationCode;
import com.belroren.spacepar.activity.SettingActivity;
import com.belroren.spacepar.activity.WebAcitivity;
import com.belroren.spacepar.util.WholeApi;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Help page and the settings screen: feedback, update, guide, about us, log out. */
public class SettingsTest extends BackendTest {

	/**
	 * Checks the view itself before its children, so the outermost match wins. A view that is not
	 * a group ends the loop at once, and null means no match anywhere in the subtree.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	private static String url(Activity web) {
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void readsTheHelpPage() throws Exception {
		MainFragmentTabActivity hub = ProfileTest.myTab(ProfileTest.newUser());
		hub.findViewById(R.id.common_question_layout).performClick();
		WebAcitivity web = ProfileTest.next(hub, WebAcitivity.class);
		assertEquals(WholeApi.SPACEPARHELP, url(web));
		assertTrue(post("spaceparhelp", "").contains("常见问题"));
		WebView wv = (WebView) web.findViewById(R.id.webview);
		// Feeding a tel: link to the page's WebViewClient must start an ACTION_VIEW intent for the
		// same number.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "tel:4000000000");
		Intent dial = started(web);
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		// the page's call button, android.staff(number): an annotated bridge method (SDK 17+ exposes no other), the user confirms in the dialer
		Object js = shadowOf(wv).getJavascriptInterface("android");
		// The bridge method is looked up by reflection on the object's runtime class;
		// setAccessible lets the test call it whatever its visibility.
		Method staff = js.getClass().getDeclaredMethod("staff", String.class);
		assertTrue(staff.isAnnotationPresent(JavascriptInterface.class) && web.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.JELLY_BEAN);
		staff.setAccessible(true);
		staff.invoke(js, "4000000000");
		dial = started(web);
		// Unlike a tel: link, the bridge opens the dialer with ACTION_DIAL rather than
		// ACTION_VIEW.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void webPageClosesOnBackOnly() {
		WebAcitivity web = open(WebAcitivity.class, new Intent(app(), WebAcitivity.class).putExtra("url", WholeApi.SPACEPARHELP));
		// Keys other than back are ignored; only back finishes the page.
		web.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(web.isFinishing());
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
	}

	@Test
	public void sendsFeedback() throws Exception {
		for (Class<?> c : new Class<?>[] { FeedbackManager.class, RequestManager.class }) {
			// The two classes name their singleton fields differently, so the field name is chosen
			// by class.
			Field f = c.getDeclaredField(c == FeedbackManager.class ? "sInstance" : "instance");
			f.setAccessible(true);
			f.set(null, null); // the SDK singletons keep the application of an earlier test
		}
		SettingActivity s = open(SettingActivity.class);
		s.findViewById(R.id.feedback_layout).performClick();
		FeedbackActivity fb = ProfileTest.next(s, FeedbackActivity.class);
		View root = fb.getWindow().getDecorView();
		// The first Button in the tree is taken as the send button; clicking it with empty text
		// gives a toast on the device.
		find(root, android.widget.Button.class).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		find(root, EditText.class).setText("希望增加夜间取件");
		find(root, android.widget.Button.class).performClick();
		waitForToast("发送成功，感谢您的反馈");
		ListView list = find(root, ListView.class);
		// The sent message reaches the list asynchronously and is shown with the 我： prefix.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("我：希望增加夜间取件", list.getAdapter().getItem(0));
	}

	/** Takes the update that the latest dialog offers (确定), and waits for the download to end. */
	private static void takeUpdate() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void checksForUpdate() {
		SettingActivity s = open(SettingActivity.class);
		s.findViewById(R.id.version_update_layout).performClick();
		waitForToast("当前已是最新版本!");
		// When the installed version is current, no dialog is shown at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// an older install: the new release is downloaded, and refused as it is not signed like the app
		PackageInfo installed = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		// A versionCode of 0 makes the release on the server newer than the install.
		installed.versionCode = 0;
		File apk = new File(Environment.getExternalStorageDirectory(), "download/Spacepar.apk");
		// The download folder must exist for the download to succeed; it is removed later to force
		// a failure.
		apk.getParentFile().mkdirs();
		s.findViewById(R.id.version_update_layout).performClick();
		takeUpdate();
		waitForToast("安装包校验失败");
		assertNull(started(s));
		// The file on disk matches the length of the backend's apk, so the download completed
		// before the signature check refused it.
		assertEquals(post("apk/Spacepar.apk", "").length(), apk.length());
		// the home tab's own check refuses it too
		apk.delete();
		// Toasts are reset so the hub's own refusal is not mistaken for the earlier one.
		ShadowToast.reset();
		// Opening the hub runs its update check without any click, so takeUpdate can accept the
		// dialog it shows.
		MainFragmentTabActivity hub = open(MainFragmentTabActivity.class);
		takeUpdate();
		waitForToast("安装包校验失败");
		// The refused file stays on disk after the hub downloads it again.
		assertTrue(apk.exists());
		assertNull(started(hub));
		// a release signed like the app is handed to the installer
		installed.signatures = new Signature[] { new Signature("0a1b2c") };
		PackageInfo release = new PackageInfo();
		release.packageName = app().getPackageName();
		release.signatures = installed.signatures;
		// The shadow package manager reports this info for the downloaded file's path.
		shadowOf(app().getPackageManager()).setPackageArchiveInfo(apk.getPath(), release);
		s.findViewById(R.id.version_update_layout).performClick();
		takeUpdate();
		Intent install = started(s);
		// The installer intent carries the APK MIME type and points at the downloaded file.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// a failed download (no download folder) hands nothing to the installer
		apk.delete();
		// Removing the download folder makes the next download fail.
		apk.getParentFile().delete();
		s.findViewById(R.id.version_update_layout).performClick();
		takeUpdate();
		waitForToast("下载失败，请稍后重试");
		assertNull(started(s));
		// and on the home tab
		ShadowToast.reset();
		hub = open(MainFragmentTabActivity.class);
		takeUpdate();
		waitForToast("下载失败，请稍后重试");
		assertNull(started(hub));
	}

	@Test
	public void replaysTheGuideAndReturnsToSettings() {
		SettingActivity s = open(SettingActivity.class);
		s.findViewById(R.id.welcome_page_layout).performClick();
		GuideActivity g = ProfileTest.next(s, GuideActivity.class);
		// The guide is told it was opened from settings, so finishing it starts nothing and
		// control returns to settings.
		assertEquals("SettingActivity", g.getIntent().getStringExtra("activity"));
		((ViewPager) g.findViewById(R.id.guide_pager)).setCurrentItem(2);
		// The start button is visible on the third page, index 2.
		View start = g.findViewById(R.id.guide_start_button);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertTrue(g.isFinishing());
		assertNull(started(g));
		assertTrue(app().getSharedPreferences("GuiFrist", Context.MODE_PRIVATE).getBoolean("isFrist", true));
	}

	@Test
	public void aboutUsOpensTheSiteAndWeibo() {
		SettingActivity s = open(SettingActivity.class);
		s.findViewById(R.id.about_us_layout).performClick();
		AboutUSActivity a = ProfileTest.next(s, AboutUSActivity.class);
		a.findViewById(R.id.spacepar_inter_layout).performClick();
		// Both about-us entries start WebAcitivity, one with the company site and one with a Weibo
		// page.
		assertEquals("http://www.company.example/", url(ProfileTest.next(a, WebAcitivity.class)));
		a.findViewById(R.id.spacepar_sina_layout).performClick();
		assertTrue(url(ProfileTest.next(a, WebAcitivity.class)).startsWith("http://weibo.com/"));
	}

	/** Logs out from the settings screen and checks the login is gone, here and on the server. */
	private static String signOut(String mobile) {
		login(open(MyInvitationCode.class), mobile);
		// Token and uid are saved before logout, since logout clears them on the device.
		String token = pref("access_token"), uid = pref("uid");
		SettingActivity s = open(SettingActivity.class);
		s.findViewById(R.id.sign_out_button).performClick();
		// Pressing the dialog's positive button performs the logout.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(s::isFinishing);
		assertEquals("退出成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(MainFragmentTabActivity.class.getName(), started(s).getComponent().getClassName());
		assertEquals("", pref("uid"));
		assertNull(s.myapp.getToken());
		// The server must now refuse the old token; the test looks for code 12 in the reply.
		assertTrue(post("user_info/", "access_token=" + token).contains("\"code\":12"));
		return uid;
	}

	@Test
	public void logsOutAndUnbindsPush() {
		PushTest.start();
		String channel = PushTest.pushChannel();
		// After logout the server holds status 2 for this uid and channel, while the channel id
		// stays stored on the device.
		assertEquals("2", SERVER.pushStatus(signOut(ProfileTest.newUser()), channel));
		assertEquals(channel, PushTest.pushChannel());
	}

	@Test
	public void logsOutWithoutPushIds() {
		// Without an earlier start no channel is stored, and logout must still complete.
		signOut(ProfileTest.newUser());
	}

	@Test
	public void logsOutWhenPushUnbindingFails() {
		PushTest.start();
		// The next bindpushaccount request fails, and every check in signOut must still hold.
		SERVER.failNext("bindpushaccount");
		signOut(ProfileTest.newUser());
	}
}
