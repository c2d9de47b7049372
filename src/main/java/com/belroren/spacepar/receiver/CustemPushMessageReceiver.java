/*
 * Broadcast receiver that dispatches on three push-service actions. A plain message is only
 * logged. A bind result marks the device bound on error code 0. It also saves the user and channel
 * ids from its JSON content into the BaiDuPush preferences, under the same keys
 * MyPushMessageReceiver reads. A notification click, when a uid is stored, reads direct_type and
 * courierid from the custom JSON and starts the matching screen in a new task.
 */
package com.belroren.spacepar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.belroren.spacepar.util.PreferenceUtils;
import com.belroren.spacepar.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CustemPushMessageReceiver extends BroadcastReceiver {

	public static final String TAG = "TAG"
			+ CustemPushMessageReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.MESSAGE")) {
			String message = intent.getExtras().getString(
					"message_string");
			
			Log.d(TAG, "处理push消息");
			Log.d(TAG, message);
			
		} else if(intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
			Log.d(TAG, "onBindonBindonBind");
			final String extra_app_id = intent.getStringExtra("app_id");
			final String extra_user_id = intent.getStringExtra("user_id");
			final String method = intent.getStringExtra("method");
			// A missing error_msg extra defaults to 0, so it counts as a successful bind.
			final int errorCode = intent.getIntExtra("error_msg", 0);
			final String content = new String(intent
					.getByteArrayExtra("content"));
			final String responseString = "onBind extra_app_id=" + extra_app_id
					+ " extra_user_id=" + extra_user_id + " method=" + method
					+ "  errorCode=" + errorCode + " content=" + content;
			Log.d(TAG, "处理bind、setTags");
			Log.d(TAG, responseString);
			if(errorCode == 0) {
				//bind成功，保存bind状态
				Utils.setBind(context, true);
			}
			JSONObject json;
			try {
				json = new JSONObject(content);
				// A missing response_params, user_id or channel_id throws JSONException before any
				// edit is made, so the stored ids stay unchanged.
				JSONObject response_params = json.getJSONObject("response_params");
				String user_id = response_params.getString("user_id");
				String channel_id = response_params.getString("channel_id");
				SharedPreferences sp = context.getSharedPreferences("BaiDuPush", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("PushUid", user_id);
				editor.putString("PushChannelId", channel_id);
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.notification.CLICK")) {
			// 通知点击
			String title = intent
					.getStringExtra("notification_title");
			String content = intent
					.getStringExtra("notification_content");
			String message = intent.getStringExtra("push_ msg");
			String extra = intent.getStringExtra("extra_extra_custom_content");
			Log.d(TAG, "处理用户点击通知消息时响应事件");
			Log.d(TAG, "title=" + title + "|| content =" + content
					+ "|| message" + message + "|| extra" + extra);
			
			// An empty role value or "1" routes to the regular tab screen; any other value sends
			// direct_type 1 and 2 to the manager screen.
			String mPerson_Spacepar = PreferenceUtils.getPrefString(context,
					"mMailPersonAndSapcepar", "");
			String userId = PreferenceUtils.getPrefString(context, "uid", "");
			// Nothing is launched unless custom content is present and a uid is stored.
			if (!TextUtils.isEmpty(extra)) {
				// 判断有无userId，有就表示有登录过
				if(!userId.equals("")){
					Log.d(TAG, "not null.");
					JSONObject customJson;
					try {
						customJson = new JSONObject(extra);
						// getString throws if either key is missing, so both must be present even
						// for types that never use courierid; the catch then skips the launch.
						String direct_type = customJson.getString("direct_type");
						String courierid = customJson.getString("courierid");
						Log.d(TAG, "推送 direct_type = " + direct_type);
						Log.d(TAG, "推送 courierid = " + courierid);
						Intent aIntent = new Intent();
						
						if(!TextUtils.isEmpty(direct_type)){
							String uri = intent.toURI();
							Log.d(TAG, "Uri==" + uri);
							Uri.parse(uri);
							// Example: {"direct_type":"0","courierid":"A1"} opens the detail
							// screen with code "A1", whatever the role.
							if(direct_type.equals("0")){
								aIntent.putExtra("code", courierid);
								aIntent.setAction("com.belroren.spacepar.activity.MailDetailActivity");
							}else if(direct_type.equals("3")) {
								// Here currentItem is an int, while the manager branch puts a
								// boolean under the same key.
								aIntent.putExtra("currentItem", 1);
								aIntent.setAction("com.belroren.spacepar.MainFragmentTabActivity");
								Log.d("TAG标志码:", "333进入MainTab2");
							}else {
								// Example: role "2" with direct_type "2" starts the manager screen
								// with currentItem true; role "1" sends every type other than 0
								// and 3 to the regular tab screen.
								if(!mPerson_Spacepar.equals("") && !mPerson_Spacepar.equals("1")){
									if(direct_type.equals("1")){
										aIntent.setAction("com.belroren.spacepar.ManagerMainFragmentTabActivity");
									}else if(direct_type.equals("2")) {
										aIntent.putExtra("currentItem", true);
										aIntent.setAction("com.belroren.spacepar.ManagerMainFragmentTabActivity");
									}
									
								}else {
									aIntent.setAction("com.belroren.spacepar.MainFragmentTabActivity");
									Log.d("TAG标志码:", "进入MainTab");
								}
							}
							// Required because the launch comes from the application context, not
							// an Activity.
							aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.getApplicationContext().startActivity(aIntent);  
						}else {
							// An empty direct_type still opens the regular tab screen.
							aIntent.setAction("com.belroren.spacepar.MainFragmentTabActivity");
							aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.getApplicationContext().startActivity(aIntent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Name the direct_type codes that the click branch above compares as literals.
	 */
	private static final String PUSHORDERDETAIL = "0";
	private static final String PUSHROBJOINORDERLIST = "1";
	private static final String PUSHROBSENDORDERLIST = "2";
	private static final String PUSHSENDORDERLIST = "3";


}
