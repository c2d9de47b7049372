// Stand-in for Baidu Frontia's FrontiaPushMessageReceiver: turns push broadcasts into the onXxx callbacks.
// Broadcast contract (the extras CustemPushMessageReceiver reads too):
//  action com.baidu.android.pushservice.action.RECEIVE: "method" = method_bind | method_unbind | method_set_tags |
//    method_del_tags | method_list_tags, "error_msg" int (0 = success), "content" byte[] UTF-8 JSON
//    {"request_id":"..","response_params":{..}}; response_params: bind {"appid","user_id","channel_id"},
//    set/del tags {"success_tags":[..],"fail_tags":[..]}, list tags {"tags":[..]}.
//  action com.baidu.android.pushservice.action.MESSAGE: "message_string", "extra_extra_custom_content" (JSON or absent).
//  action com.baidu.android.pushservice.action.notification.CLICK: "notification_title", "notification_content",
//    "extra_extra_custom_content".
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
	public static final String EXTRA_CUSTOM_CONTENT = "extra_extra_custom_content";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra("message_string"), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		} else if (ACTION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra("notification_title"),
					intent.getStringExtra("notification_content"), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		} else if (ACTION_RECEIVE.equals(action)) {
			int errorCode = intent.getIntExtra("error_msg", 0);
			byte[] bytes = intent.getByteArrayExtra("content");
			JSONObject content = new JSONObject();
			try {
				if (bytes != null) {
					content = new JSONObject(new String(bytes, "UTF-8"));
				}
			} catch (Exception e) {
				// an unreadable content leaves every value empty
			}
			String requestId = content.optString("request_id", null);
			JSONObject params = content.optJSONObject("response_params");
			if (params == null) {
				params = new JSONObject();
			}
			String method = intent.getStringExtra("method");
			if ("method_bind".equals(method)) {
				onBind(context, errorCode, params.optString("appid", null), params.optString("user_id", null),
						params.optString("channel_id", null), requestId);
			} else if ("method_unbind".equals(method)) {
				onUnbind(context, errorCode, requestId);
			} else if ("method_set_tags".equals(method)) {
				onSetTags(context, errorCode, list(params, "success_tags"), list(params, "fail_tags"), requestId);
			} else if ("method_del_tags".equals(method)) {
				onDelTags(context, errorCode, list(params, "success_tags"), list(params, "fail_tags"), requestId);
			} else if ("method_list_tags".equals(method)) {
				onListTags(context, errorCode, list(params, "tags"), requestId);
			}
		}
	}

	private static List<String> list(JSONObject params, String name) {
		List<String> result = new ArrayList<String>();
		JSONArray array = params.optJSONArray(name);
		for (int i = 0; array != null && i < array.length(); i++) {
			result.add(array.optString(i));
		}
		return result;
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);
}
