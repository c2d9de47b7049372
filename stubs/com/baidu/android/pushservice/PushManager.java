// Stand-in for the Baidu push SDK's PushManager (the push service can't be had): startWork answers as the service
// does, with the bind broadcast that FrontiaPushMessageReceiver's contract names, carrying a user id and a channel id
// kept for this install (preferences "pushservice"), so a later start gets the same ids.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;

public class PushManager {

	/**
	 * The ids are made up on the device and the bind broadcast is sent at once, unlike Baidu's
	 * push service, which gets them from its servers.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences ids = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
		if (!ids.contains("user_id")) {
			Random random = new Random();
			ids.edit().putString("appid", String.valueOf(1000000 + random.nextInt(9000000)))
					.putString("user_id", String.valueOf(Math.abs(random.nextLong()))).putString("channel_id", String.valueOf(Math.abs(random.nextLong())))
					.commit();
		}
		String content = "{\"request_id\":\"" + System.currentTimeMillis() + "\",\"response_params\":{\"appid\":\"" + ids.getString("appid", "")
				+ "\",\"user_id\":\"" + ids.getString("user_id", "") + "\",\"channel_id\":\"" + ids.getString("channel_id", "") + "\"}}";
		Intent bind = new Intent("com.baidu.android.pushservice.action.RECEIVE").setPackage(context.getPackageName())
				.putExtra("method", "method_bind").putExtra("error_msg", 0).putExtra("app_id", ids.getString("appid", ""))
				.putExtra("user_id", ids.getString("user_id", "")).putExtra("content", content.getBytes());
		context.sendBroadcast(bind);
	}
}
