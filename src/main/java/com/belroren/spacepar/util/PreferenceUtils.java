/*
 * Reads and writes single values in the app's default SharedPreferences; every setter uses commit,
 * which writes synchronously, so the value is stored when it returns.
 */
package com.belroren.spacepar.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static helpers over the app's default SharedPreferences (session token, uid, role...).
 */
public class PreferenceUtils {

	/**
	 * Looked up on every call; all contexts of the app share this default file, so any context
	 * reads what another wrote.
	 */
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The getters return defValue only when the key is absent; a key stored with another type
	 * makes SharedPreferences throw ClassCastException.
	 */
	public static String getPrefString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static int getPrefInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void setPrefInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void setPrefFloat(Context context, String key, float value) {
		prefs(context).edit().putFloat(key, value).commit();
	}

	/** Clears p, or the default preferences when p is null (logout). */
	public static void clearPreference(Context context, SharedPreferences p) {
		(p != null ? p : prefs(context)).edit().clear().commit();
	}
}
