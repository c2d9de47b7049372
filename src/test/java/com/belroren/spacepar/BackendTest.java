/*
 * Shared base for Robolectric tests that drive real app screens against an in-process backend. One
 * server is started when the class loads, and its address is published as the spacepar.server
 * system property. The helpers post forms to the server, open activities, pump the main looper
 * until an asynchronous result shows, and read screens back as text. The server and its data are
 * static, so everything a test posts stays visible to later tests in the same run.
 */
package com.belroren.spacepar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.PreferenceUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Base of the tests that run the app's screens against the backend replacement, started in-process. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
	/**
	 * Started once when the class initializes; HOST is built from the port that the server reports
	 * back.
	 */
	protected static final BackendServer SERVER = BackendServer.start(0);
	protected static final String HOST = "http://localhost:" + SERVER.getPort() + "/";
	static {
		// Runs after SERVER and HOST are set, because static initializers run in text order, and
		// before any test in a subclass.
		System.setProperty("spacepar.server", HOST);
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (the app's HTTP answers arrive on other threads). */
	protected static void waitFor(Callable<Boolean> condition) {
		// The deadline is 15 seconds of nanoTime. Each round idles the main looper, so callbacks
		// posted from network threads run before the condition is checked, then sleeps 10 ms.
		long end = System.nanoTime() + 15_000_000_000L;
		try {
			while (System.nanoTime() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	protected static void waitForToast(final String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		// setup takes the activity through create, start, resume and visible, so its views exist
		// on return.
		return c.setup().get();
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(app(), type));
	}

	/** The next screen that the given one started, or null. */
	protected static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Every visible text on the screen, joined. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// GONE and INVISIBLE views are skipped together with their whole subtree. The text of
		// every TextView, buttons and edit fields included, is followed by a '|' separator.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** Logs in as the app does after its password grant: the token answer is parsed and saved by AccessTokenUtil. */
	protected static void login(Activity activity, String mobile) {
		String json = post("access_token", "grant_type=password&client_id=spacepar_android&client_secret=spacepar_android_secret&username="
				+ mobile + "&password=123456");
		if (AccessTokenUtil.parseTokenJson(activity, json) == null) {
			fail("login failed: " + json);
		}
	}

	/** A plain form POST to the backend, for setting up data the way another side of the app would. */
	protected static String post(String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
			// Response codes of 300 and above are read from the error stream, so a refused call
			// still returns the server's body for the caller to inspect.
			InputStream in = c.getResponseCode() < 300 ? c.getInputStream() : c.getErrorStream();
			// The \A delimiter makes the whole stream a single token; an empty body gives an empty
			// string.
			try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
				return s.hasNext() ? s.next() : "";
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	protected static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	protected static String pref(String key) {
		// Passes an empty string as the default for a missing key.
		return PreferenceUtils.getPrefString(app(), key, "");
	}
}
