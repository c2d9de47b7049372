/*
 * Follows the app's start as a user would: launcher, guide, home tab, login, and the second start
 * that skips the guide. Two further tests check home-tab loading when tabs are flagged visible
 * before they are added, and when the backend has no adverts. The last test edits the shared
 * server's data through reflection and restores it in finally, because the server lives for the
 * whole run.
 */
package com.belroren.spacepar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.belroren.spacepar.activity.AboutUSActivity;
import com.belroren.spacepar.activity.GuideActivity;
import com.belroren.spacepar.activity.LoginActivity;
import com.belroren.spacepar.fragment.Fragment1;
import com.belroren.spacepar.fragment.Fragment4;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import backend.BackendServer;

/** The start: the launcher from the manifest, the guide on the first start, then the home tab against the backend. */
public class StartTest extends BackendTest {

	@Test
	public void firstStartShowsTheGuideThenTheHomeTab() throws Exception {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity guide = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		assertTrue(guide instanceof GuideActivity);
		// Only the channel id is waited for; by the time it is stored, the push user id is
		// expected to be there too.
		waitFor(() -> !app().getSharedPreferences("BaiDuPush", Context.MODE_PRIVATE).getString("PushChannelId", "").isEmpty());
		assertFalse(app().getSharedPreferences("BaiDuPush", Context.MODE_PRIVATE).getString("PushUid", "").isEmpty());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		guide.findViewById(R.id.guide_start_button).performClick();
		Intent next = started(guide);
		assertEquals(MainFragmentTabActivity.class.getName(), next.getComponent().getClassName());

		MainFragmentTabActivity main = open(MainFragmentTabActivity.class, next);
		assertEquals(0, ((ViewPager) main.findViewById(R.id.tabpager)).getCurrentItem());
		// While logged out, the home tab shows its login prompt, and tapping hair_layout opens
		// login without leaving tab 0.
		assertTrue(main.findViewById(R.id.user_login_txt).isShown());
		main.findViewById(R.id.hair_layout).performClick();
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
		assertEquals(0, ((ViewPager) main.findViewById(R.id.tabpager)).getCurrentItem());

		login(main, "13800000001");
		MainFragmentTabActivity home = open(MainFragmentTabActivity.class);
		TextView ticker = (TextView) home.findViewById(R.id.mail_status_txt);
		// Ticker text that begins with 快件在( shows that the home tab's data arrived from the
		// backend.
		waitFor(() -> ticker.getText().toString().startsWith("快件在("));

		// Opening the launcher again goes straight to the main screen, because the guide appears
		// only on the first start.
		Activity later = open(GuideActivity.class, launch);
		assertEquals(MainFragmentTabActivity.class.getName(), started(later).getComponent().getClassName());
	}

	/** Home and profile tabs made visible before they are attached (as a pager may do) load once they resume. */
	@Test
	public void tabsMadeVisibleBeforeAttachLoad() {
		login(open(AboutUSActivity.class), "13800000001");
		MainFragmentTabActivity a = open(MainFragmentTabActivity.class);
		final Fragment[] tabs = { new Fragment1(), new Fragment4() };
		for (Fragment f : tabs) {
			// The visible hint is set before add, so a tab that loaded on the hint alone would
			// have no view yet; the test passes only if loading still happens once the fragment
			// resumes.
			f.setUserVisibleHint(true);
			// Each fragment is added with no container, only to the activity's fragment manager.
			a.getSupportFragmentManager().beginTransaction().add(f, null).commit();
		}
		waitFor(() -> ((TextView) tabs[0].getView().findViewById(R.id.mail_status_txt)).getText().toString().startsWith("快件在(")
				&& tabs[1].isResumed());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void homeTabWithNoAdvertsSet() throws Exception {
		Field f = BackendServer.class.getDeclaredField("store");
		f.setAccessible(true);
		// store is a private field of the static server, read through reflection; its adverts list
		// is cleared in place after a copy is kept.
		Object store = f.get(SERVER);
		f = store.getClass().getDeclaredField("adverts");
		f.setAccessible(true);
		List<Object> adverts = (List<Object>) f.get(store), kept = new ArrayList<Object>(adverts);
		adverts.clear();
		try {
			login(open(AboutUSActivity.class), "13800000001");
			TextView ticker = (TextView) open(MainFragmentTabActivity.class).findViewById(R.id.mail_status_txt);
			waitFor(() -> ticker.getText().toString().startsWith("快件在("));
		} finally {
			// Restores the adverts for later tests, which share the same server.
			adverts.addAll(kept);
		}
	}
}
