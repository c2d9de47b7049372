/*
 * Three session tests against the backend. An expired stored token is replaced through its refresh
 * token, a refused refresh token leads to the login screen, and a stored token the server refuses
 * makes a screen show a re-login dialog whose confirm button leads to login. Each test forces its
 * case by writing preferences directly and clearing the app's cached token with setToken(null).
 */
package com.belroren.spacepar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.belroren.spacepar.activity.AboutUSActivity;
import com.belroren.spacepar.activity.AccountBalanceActivity;
import com.belroren.spacepar.activity.LoginActivity;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.PreferenceUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The session rules that every screen's calls rest on: the token's expiry, its refresh, and the way back to login. */
public class SessionTest extends BackendTest {

	@Test
	public void expiredTokenIsRefreshedWithTheRefreshToken() {
		AboutUSActivity screen = open(AboutUSActivity.class);
		login(screen, "13800000001");
		MyApp app = (MyApp) screen.getApplication();
		assertTrue(app.isValidSession());

		String oldAccess = pref("access_token");
		// Backdating expires by one second and dropping the cached token make the app read the
		// expired token back from preferences.
		PreferenceUtils.setPrefString(screen, "expires", String.valueOf(System.currentTimeMillis() - 1000));
		app.setToken(null);
		assertFalse("not loaded yet", app.isValidSession());
		assertFalse("expired", app.getToken().isValid());

		final AtomicBoolean refreshed = new AtomicBoolean();
		// The flag set by the callback is polled with waitFor, which also pumps the main looper
		// while the answer is pending.
		new AccessTokenUtil().accesstokenrefresh(screen, app.getToken().getRefresh_token(), ok -> refreshed.set(ok));
		waitFor(refreshed::get);
		assertNotEquals(oldAccess, pref("access_token"));
		assertTrue(app.isValidSession());
		// An expiry more than 7000 seconds ahead shows that the refreshed token was saved with a
		// fresh lifetime, not the backdated one.
		assertTrue(Long.parseLong(pref("expires")) > System.currentTimeMillis() + 7000 * 1000L);
	}

	@Test
	public void badRefreshTokenSendsTheUserToLogin() {
		AboutUSActivity screen = open(AboutUSActivity.class);
		AccessTokenUtil.access_token_refresh(screen, "no-such-refresh-token");
		waitFor(() -> {
			Intent next = started(screen);
			return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
		});
	}

	@Test
	public void tokenRefusedByTheServerAsksToLogInAgain() {
		AboutUSActivity first = open(AboutUSActivity.class);
		login(first, "13800000001");
		// Writes a token the server does not know while the rest of the login stays stored; the
		// cache is then dropped so the next screen uses this token.
		PreferenceUtils.setPrefString(first, "access_token", "revoked");
		((MyApp) first.getApplication()).setToken(null);

		AccountBalanceActivity screen = open(AccountBalanceActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您长时间未操作，请重新登录!", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = started(screen)) != null);
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
	}
}
