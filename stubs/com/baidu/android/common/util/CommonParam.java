// Stand-in for the Baidu common library's CommonParam: the device id (CUID), from ANDROID_ID or a UUID kept in preferences.
package com.baidu.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class CommonParam {
	public static String getCUID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences("baidu_common", Context.MODE_PRIVATE);
		id = prefs.getString("cuid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("cuid", id).commit();
		}
		return id;
	}
}
