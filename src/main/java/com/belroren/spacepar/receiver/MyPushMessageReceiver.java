/*
 * Receiver for the push SDK's callbacks: binding, unbinding, pass-through messages, notification
 * clicks and tag operations. Every callback logs a summary and hands some content to
 * updateContent, but only messages and notification clicks let it open a screen. On bind,
 * savePushData stores the user and channel ids in the BaiDuPush preferences when none are stored
 * yet. For a logged-in user it also uploads them to the server and stores them again once the
 * server answers with code 0. Bind and unbind results also update the flag kept through
 * Utils.setBind.
 */
package com.belroren.spacepar.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.MainFragmentTabActivity;
import com.belroren.spacepar.ManagerMainFragmentTabActivity;
import com.belroren.spacepar.activity.MailDetailActivity;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.PreferenceUtils;
import com.belroren.spacepar.util.Utils;
import com.belroren.spacepar.util.WholeApi;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度推送
 * 
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {
    /**
     * direct_type values that updateContent routes on; the value "3" is compared there as a
     * literal.
     */
    private static final String PUSHORDERDETAIL = "0";
    private static final String PUSHROBJOINORDERLIST = "1";
    private static final String PUSHROBSENDORDERLIST = "2";
    /** TAG to Log */
    public static final String TAG = "TAG" + MyPushMessageReceiver.class.getSimpleName();

    /**
     * 调用PushManager.startWork后，sdk将对push server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
     * id和user id上传到应用server中，再调用server接口用channel id和user id给单个设备或用户推送
     * 
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     * @param appid
     *            应用id。errorCode非0时为null
     * @param userId
     *            应用user id。errorCode非0时为null
     * @param channelId
     *            应用channel id。errorCode非0时为null
     * @param requestId
     *            向服务端发起的请求id。在追查问题时有用；
     * @return none
     */
	@Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        // The summary is only for logging; updateContent also receives it, but with openAcitvity
        // false nothing is launched from it.
        String responseString = "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId + " channelId=" + channelId + " requestId=" + requestId;
        Log.d(TAG, responseString);
        System.out.println("onBind||||||||||||||||=" + responseString);
        
        // Only a zero code marks the device bound; a failed bind leaves the earlier flag as it
        // was.
        if(errorCode == 0) {
			//bind成功，保存bind状态
			Utils.setBind(context, true);
		}
		Log.d(TAG, "onBindonBindonBind");
		// Runs for failed binds too; the upload inside is skipped whenever the passed ids are
		// empty or null.
		savePushData(context, userId, channelId);

        updateContent(context, responseString, false);
    }

    /**
     * 接收透传消息的函数。
     * 
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容,为空或者json字符串
     */
    @SuppressWarnings("unused")
	@Override
    public void onMessage(Context context, String message, String customContentString) {
        String messageString = "透传消息 message=\"" + message + "\" customContentString=" + customContentString;
        Log.d(TAG, messageString);
        Log.d(TAG, "onMessage");

        // 自定义内容获取方式，mykey和myvalue对应透传消息推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Passes true, so updateContent may open a screen when the content meets all its
        // conditions.
        updateContent(context, messageString, true);
    }

    /**
     * 接收通知点击的函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @SuppressWarnings("unused")
    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        String notifyString = "通知点击 title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString;
        Log.d(TAG, notifyString);
        Log.d(TAG, "onNotificationClicked");

        // 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Unlike the other callbacks, this passes the raw custom content, so its direct_type and
        // courierid decide which screen opens.
        updateContent(context, customContentString, true);
    }

    /**
     * setTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param sucessTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId=" + requestId;
        Log.d(TAG, responseString);
        Log.d(TAG, "onSetTags");

        // Tag results are only logged; passing false keeps updateContent from launching anything,
        // as in the other delete, list and unbind callbacks.
        updateContent(context, responseString, false);
    }

    /**
     * delTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param sucessTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId=" + requestId;
        Log.d(TAG, responseString);
        Log.d(TAG, "onDelTags");

        updateContent(context, responseString, false);
    }

    /**
     * listTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示列举tag成功；非0表示失败。
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
        Log.d(TAG, responseString);
        Log.d(TAG, "onListTags");

        updateContent(context, responseString, false);
    }

    /**
     * PushManager.stopWork() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
        Log.d(TAG, responseString);
        
        // A successful unbind clears the bound flag; a failed one leaves it set.
        if(errorCode == 0) {
			//解绑定成功，设置未绑定flag
			Utils.setBind(context, false);
		}
		Log.d(TAG, "onUnbind");
        updateContent(context, responseString, false);
    }

    

    /**
     * 解析推送内容，满足条件时启动Activity
     * 
     * @param context
     *            BroadcastReceiver的执行Context
     * @param content
     *            推送的内容
     * @param openAcitvity
     *            是否需要启动Activity
     */
    private void updateContent(Context context, String content, boolean openAcitvity) {
        Log.d(TAG, "updateContent");
        System.out.println("推送自定义内容==" + content);
        // isFrist defaults to true, so no push opens a screen until false has been written to
        // GuiFrist.
        SharedPreferences guidePrefs = context.getSharedPreferences("GuiFrist", Context.MODE_PRIVATE);
        boolean frist = guidePrefs.getBoolean("isFrist", true);
        if (!TextUtils.isEmpty(content)) {
            JSONObject customJson = null;
            try {
                // Content that is not a JSON object, or that lacks direct_type or courierid,
                // throws JSONException, which is only printed.
                customJson = new JSONObject(content);
                String direct_type = customJson.getString("direct_type");
                String courierid = customJson.getString("courierid");
                System.out.println("推送 direct_type" + direct_type);
                System.out.println("推送 courierid" + courierid);
                // All four conditions must hold; for example, a click whose courierid is "" opens
                // nothing, even for direct_type "3", which does not use it.
                if (!TextUtils.isEmpty(direct_type) && !TextUtils.isEmpty(courierid) && !frist && openAcitvity) {
                    Intent intent = new Intent();
                    String uri = intent.toURI();
                    Log.d(TAG, "Uri=" + uri);
                    // The content names the screen, routed as CustemPushMessageReceiver routes a click.
                    String role = PreferenceUtils.getPrefString(context, "mMailPersonAndSapcepar", "");
                    // Example: {"direct_type":"1","courierid":"9"} with role "2" opens the manager
                    // screen with currentItem false; with role "1" or an empty role it opens
                    // MainFragmentTabActivity with currentItem 0.
                    if (direct_type.equals(PUSHORDERDETAIL)) {
                        intent.setClass(context, MailDetailActivity.class);
                        intent.putExtra("code", courierid);
                    } else if ((direct_type.equals(PUSHROBJOINORDERLIST) || direct_type.equals(PUSHROBSENDORDERLIST))
                            && !role.equals("") && !role.equals("1")) {
                        intent.setClass(context, ManagerMainFragmentTabActivity.class);
                        // Boolean extra that is true only for direct_type "2".
                        intent.putExtra("currentItem", direct_type.equals(PUSHROBSENDORDERLIST));
                    } else {
                        intent.setClass(context, MainFragmentTabActivity.class);
                        // Integer extra: 1 for direct_type "3" and 0 for every other type reaching
                        // this branch, including "1" and "2" for non-manager roles.
                        intent.putExtra("currentItem", direct_type.equals("3") ? 1 : 0);
                    }
                    System.out.println("推送+订单id+" + courierid);
                    // Needed because the screen is started from the application context rather
                    // than from an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Stores the bound push ids locally and registers them with the server for the logged-in uid.
     * The editor is captured by the async callback, so the server-confirmed write happens after
     * this method has returned.
     */
    private void savePushData(final Context mContext, final String PushID, final String channelId) {
    	// Same preferences file and keys that CustemPushMessageReceiver writes on its bind
    	// broadcast.
    	final SharedPreferences mySharedPreferences = mContext.getSharedPreferences("BaiDuPush",Context.MODE_PRIVATE); 
    	final SharedPreferences.Editor editor = mySharedPreferences.edit(); 
    	String baiduPushUserId = mySharedPreferences.getString("PushUid", "");
    	String baiduPushChannelId = mySharedPreferences.getString("PushChannelId", "");
    	// An empty uid means no user is stored, which blocks the upload below.
    	String  spaceparUserId = PreferenceUtils.getPrefString(mContext,"uid", "");
    	
    	// Local ids are written here only while one of them is still empty; once both are set,
    	// they change only through the server-confirmed write.
    	if(baiduPushUserId.equals("") || baiduPushChannelId.equals("")){
    		editor.putString("PushUid", PushID);
            editor.putString("PushChannelId", channelId);
            editor.commit();
    	}
    	
    	System.out.println("baiduPushUserId.." + baiduPushUserId);
    	System.out.println("baiduPushChannelId.." + baiduPushChannelId);
    	
    	// The ids just bound are uploaded; the stored ones are still empty on the first bind.
    	if (!spaceparUserId.equals("") && !TextUtils.isEmpty(PushID) && !TextUtils.isEmpty(channelId)) {
    		// The request is sent on every qualifying bind, even when the ids equal the stored
    		// pair; type is always 1.
    		RequestParams map = new RequestParams();
    		map.put("bpuserid", PushID);
    		map.put("bpchannelid", channelId);
    		map.put("uid", spaceparUserId);
    		map.put("type", 1);
    		// Posts asynchronously; the handler runs later and writes through the editor captured
    		// above.
    		AsyncHttpClientUtils.post(WholeApi.BINDPUSHACCOUNT , map, new AsyncHttpResponseHandler(){
    				@Override
    				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    					if (null != responseBody) {
    						String result = new String(responseBody);
    						System.out.println("BindPushId = " + result);
    						ResultModel resultModel = ParseModelUtils.toModelForResult(result);
    						// Only code 0 persists the ids again; other codes leave the
    						// preferences as they were.
    						if(resultModel.code == 0){
    			    			editor.putString("PushUid", PushID);
    			                editor.putString("PushChannelId", channelId);
    			                editor.commit();
    			    		}
    					}
    				}
    				// HTTP failures are ignored, with no retry, toast or log, and the preferences
    				// stay unchanged.
    				@Override
    				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
    						Throwable arg3) {
    					
    				}
    			});
    	}
    	
    }
    

}
