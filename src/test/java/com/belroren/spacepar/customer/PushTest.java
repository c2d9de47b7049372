/*
 * Checks the push integration against the test backend. start() launches the app from its launcher
 * intent and drains the main looper, after which pushChannel() reads the channel id stored in the
 * BaiDuPush preferences. The upload test compares the server's push status for the uid and channel
 * before and after a second start. click() broadcasts a notification click carrying custom JSON
 * content and returns the one activity it started; target() resolves that intent to a class, so
 * the routing test can check each direct_type and the stored role preference.
 */
package com.belroren.spacepar.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.belroren.spacepar.BackendTest;
import com.belroren.spacepar.MainFragmentTabActivity;
import com.belroren.spacepar.ManagerMainFragmentTabActivity;
import com.belroren.spacepar.activity.GuideActivity;
import com.belroren.spacepar.activity.MailDetailActivity;
import com.belroren.spacepar.activity.MyInvitationCode;
import com.belroren.spacepar.util.PreferenceUtils;

import org.junit.Test;

/** Baidu push: a start after login uploads the push ids; a notification click opens the screen its content names. */
public class PushTest extends BackendTest {

	/** Starts the app from the launcher, as Android does; the push service answers the launcher's startWork with the bind. */
	static void start() {
		open(GuideActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		// Idling the main looper runs the work the launch posted, so the bind result is stored
		// before anyone reads the channel.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String pushChannel() {
		// Gives an empty string, not null, when no bind has stored a channel yet.
		return app().getSharedPreferences("BaiDuPush", Context.MODE_PRIVATE).getString("PushChannelId", "");
	}

	@Test
	public void startAfterLoginUploadsThePushIds() {
		start();
		String channel = pushChannel();
		login(open(MyInvitationCode.class), "13800000001");
		String uid = pref("uid");
		// The first start ran before login, with no uid to send, so the server has no status for
		// this pair yet.
		assertNull(SERVER.pushStatus(uid, channel));
		start();
		assertEquals(channel, pushChannel());
		// The upload happens after the start returns, so the test polls until the server reports
		// status 1 for this uid and channel.
		waitFor(() -> "1".equals(SERVER.pushStatus(uid, channel)));
	}

	private static Intent click(String type, String id) {
		app().sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_CLICK).putExtra("notification_title", "空间客车")
				.putExtra(FrontiaPushMessageReceiver.EXTRA_CUSTOM_CONTENT, "{\"direct_type\":\"" + type + "\",\"courierid\":\"" + id + "\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf((Application) app()).getNextStartedActivity();
		assertNull(shadowOf((Application) app()).getNextStartedActivity()); // one screen per click
		return opened;
	}

	private static String target(Intent i) {
		ResolveInfo r = app().getPackageManager().resolveActivity(i, 0);
		return r.activityInfo.name;
	}

	@Test
	public void notificationClickOpensTheNamedScreen() {
		app().getSharedPreferences("GuiFrist", Context.MODE_PRIVATE).edit().putBoolean("isFrist", false).commit(); // the guide was seen
		// Before any login the click opens nothing, so the next started activity is null.
		assertNull(click("0", "SP1001"));
		login(open(MyInvitationCode.class), "13800000002");
		// Drops the activities that login started, so the next click's intent is the first one
		// queued.
		shadowOf((Application) app()).clearNextStartedActivities();
		Intent detail = click("0", "SP1001");
		assertEquals(MailDetailActivity.class.getName(), target(detail));
		assertEquals("SP1001", detail.getStringExtra("code"));
		Intent sent = click("3", "x");
		assertEquals(MainFragmentTabActivity.class.getName(), target(sent));
		assertEquals(1, sent.getIntExtra("currentItem", 0));
		// The mMailPersonAndSapcepar preference routes types 1 and 2. With 0, both open
		// ManagerMainFragmentTabActivity; with 1, type 2 opens MainFragmentTabActivity.
		PreferenceUtils.setPrefString(app(), "mMailPersonAndSapcepar", "0");
		assertEquals(ManagerMainFragmentTabActivity.class.getName(), target(click("1", "x")));
		Intent deliver = click("2", "x");
		assertEquals(ManagerMainFragmentTabActivity.class.getName(), target(deliver));
		assertTrue(deliver.getBooleanExtra("currentItem", false));
		PreferenceUtils.setPrefString(app(), "mMailPersonAndSapcepar", "1");
		assertEquals(MainFragmentTabActivity.class.getName(), target(click("2", "x")));
	}
}
