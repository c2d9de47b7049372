// Stand-in for the Baidu feedback SDK's UserInfo: who sends feedback; the push user and channel ids the app keeps in preferences "BaiDuPush", no name or contact (the app sets none).
package com.baidu.android.feedback.util;

import android.content.Context;

public class UserInfo {
	public static String getUserName(Context context) {
		return null;
	}

	public static String getUserContact(Context context) {
		return null;
	}

	public static String getUserId(Context context) {
		return context.getSharedPreferences("BaiDuPush", Context.MODE_PRIVATE).getString("PushUid", null);
	}

	public static String getChannelId(Context context) {
		return context.getSharedPreferences("BaiDuPush", Context.MODE_PRIVATE).getString("PushChannelId", null);
	}
}
