/*
 * Asserts nothing and prints to standard out. Before printing, each screen gets about three
 * seconds of main-looper pumping so its network answers can land.
 */
package com.belroren.spacepar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.belroren.spacepar.activity.GuideActivity;
import com.belroren.spacepar.activity.LoginActivity;

import org.junit.Test;

/**
 * The README's start command (not part of `mvn test`): starts the backend replacement, opens the launcher
 * under Robolectric the way Android would, from the manifest, and prints what each screen shows and where
 * it stops. With -Dspacepar.user=MOBILE it then logs in through the login screen and shows the main screen again.
 */
public class StartApp extends BackendTest {

	@Test
	public void start() throws Exception {
		System.out.println("backend replacement listening on " + HOST);
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity screen = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		// The guide is paged through only while it is still up; a launcher that finishes itself at
		// once is passed straight through to the screen it started.
		if (screen instanceof GuideActivity && !screen.isFinishing()) {
			ViewPager pager = (ViewPager) screen.findViewById(R.id.guide_pager);
			for (int i = 0; i < pager.getAdapter().getCount(); i++) {
				pager.setCurrentItem(i);
				show(screen);
			}
			screen.findViewById(R.id.guide_start_button).performClick();
		}
		// Prints the ids that the push setup stored in its preferences, or empty values when none
		// are stored.
		System.out.println("push ids stored: user " + app().getSharedPreferences("BaiDuPush", Context.MODE_PRIVATE).getString("PushUid", "") + ", channel "
				+ app().getSharedPreferences("BaiDuPush", Context.MODE_PRIVATE).getString("PushChannelId", ""));
		Intent next = started(screen);
		screen = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		show(screen);
		String user = System.getProperty("spacepar.user", "");
		if (!user.isEmpty()) {
			LoginActivity login = open(LoginActivity.class);
			((EditText) login.findViewById(R.id.login_phone_edit)).setText(user);
			((EditText) login.findViewById(R.id.login_password_edit)).setText(System.getProperty("spacepar.password", "123456"));
			login.findViewById(R.id.login_button).performClick();
			// Stops waiting when the login screen closes itself or shows the failure toast,
			// whichever comes first.
			waitFor(() -> login.isFinishing() || "登录失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
			show(login);
			// The screen that followed the launcher is reopened with its original intent, so it
			// renders in the logged-in state.
			screen = open(screen.getClass(), next);
			show(screen);
		}
		System.out.println("stopped on " + screen.getClass().getSimpleName());
	}

	private static void show(Activity screen) {
		// Thirty rounds of one looper idle plus a 100 ms sleep give the screen about three seconds
		// to load; an interrupt ends show early without printing anything.
		for (int i = 0; i < 30; i++) {
			waitFor(() -> true);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
		System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
		// Splits the joined texts on the '|' that texts() adds, drops blank entries, and flattens
		// line breaks so each text prints on one line.
		for (String text : texts(screen.getWindow().getDecorView()).split("\\|")) {
			if (!text.trim().isEmpty()) {
				System.out.println("   " + text.replace('\n', ' '));
			}
		}
	}
}
