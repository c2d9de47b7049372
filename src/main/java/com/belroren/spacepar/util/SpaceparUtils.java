/*
 * Shared helpers for the screens: short and long toasts, alert dialogs, turning epoch seconds into
 * text, phone and digit checks, app version lookup and an external storage check that warns the
 * user.
 */
package com.belroren.spacepar.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Toasts, dialogs, time formatting and input checks shared by the screens.
 */
public class SpaceparUtils {
	/** The "please log in again" dialog while it is showing (MyAsyncHttpResponseHandler). */
	public static AlertDialog reloginDialog;

	/**
	 * LENGTH_SHORT, while ToastMessage below uses LENGTH_LONG for longer messages.
	 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/** Shows a dialog; the negative button is left out when its text is empty. */
	public static AlertDialog showDialog(Context context, String message, String title, String negText,
			String posText, DialogInterface.OnClickListener negListener, DialogInterface.OnClickListener posListener) {
		// The positive button is always added; the dialog is shown and returned so callers can
		// dismiss it.
		AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(posText, posListener);
		// Fragment2 passes "取消" with a null listener, so that button only closes the dialog.
		if (negText != null && negText.length() > 0) {
			b.setNegativeButton(negText, negListener);
		}
		return b.show();
	}

	/** Formats a time in epoch seconds (e.g. "1421645519") with the given pattern. */
	public static String getStrTime(String seconds, String pattern) {
		// Parsed as a double, so fractions work ("1.5" becomes 1500 ms); non-numeric text throws
		// NumberFormatException. Formatting uses the default locale and time zone.
		long ms = (long) (Double.parseDouble(seconds) * 1000L);
		return new SimpleDateFormat(pattern).format(new Date(ms));
	}

	/** Mobile number: 11 digits starting with 1[3-9]. */
	public static boolean isMobile(String number) {
		// Trimmed first, so surrounding spaces are accepted; "13912345678" passes, "12912345678"
		// fails on its second digit.
		return number != null && number.trim().matches("1[3-9]\\d{9}");
	}

	/** A mobile number or a fixed-line number with area code (e.g. 021-12345678). */
	public static boolean isfixed(String number) {
		// Fixed line: 0 plus 2 or 3 digits, an optional dash, then 7 or 8 digits, so "0101234567"
		// passes as well.
		return isMobile(number) || (number != null && number.trim().matches("0\\d{2,3}-?\\d{7,8}"));
	}

	public static boolean isNumeric(String str) {
		// No trimming; an empty string, a sign or a space gives false.
		return str != null && str.matches("\\d+");
	}

	/** The drawable with its bounds set, ready for setCompoundDrawables. */
	public static Drawable drawbleLeftImage(Context context, int resId) {
		Drawable d = context.getResources().getDrawable(resId);
		// Without bounds, setCompoundDrawables would draw nothing.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}

	public static String getVersionName(Context context) throws NameNotFoundException {
		return packageInfo(context).versionName;
	}

	public static int getVersionCode(Context context) throws NameNotFoundException {
		return packageInfo(context).versionCode;
	}

	private static PackageInfo packageInfo(Context context) throws NameNotFoundException {
		// NameNotFoundException is passed on to the callers of the two version getters.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	public static boolean checkSDcard(Context context) {
		// Only MEDIA_MOUNTED counts; a card mounted read-only is reported as missing.
		boolean ok = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (!ok) {
			showToast(context, "没有SD卡");
		}
		return ok;
	}
}
