/*
 * Builds signed form parameters for a feedback service and starts one background thread per
 * request. The public getList, getInfo and sendMessage methods check for a context and a network,
 * then pass a request type (1, 2 or 0) to sendRequest, which wraps it in a RequestTask. That task
 * calls back into addListParams, addCommonParams or addMessageParams, and into isCmwap. Every
 * parameter set begins with addAuthParams, which reads the apiKey and cuid stored by init, so init
 * must run before any request.
 */
package com.baidu.android.feedback.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.baidu.android.common.security.MD5Util;
import com.baidu.android.common.util.CommonParam;
import com.baidu.android.feedback.util.DeviceInfo;
import com.baidu.android.feedback.util.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestManager {
    /**
     * Shared with RequestTask, which logs its responses and errors under this tag.
     */
    protected static final String TAG = RequestManager.class.getSimpleName();
    private static RequestManager instance = null;
    
    private Context context;
    private String apiKey;
    /**
     * Static, so the value init stores through any manager is seen by every manager, while apiKey
     * stays per instance.
     */
    private static String cuid;
    
    public RequestManager(Context context) {
        this.context = context;
    }

    
    /**
     * Synchronized so two threads calling at once cannot each build a manager; after the first
     * call the context argument is ignored and the first manager is returned.
     */
    public synchronized static RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }
    
    /**
     * Only the context is checked, so a manager built with a null context fails here on every
     * public request.
     */
    private void checkInitialized() {
        if (context == null) {
            throw new IllegalArgumentException("RequestManager not Initialization!!!");
        }
    }
    
    
    private void sendRequest(int requestType, ResponseCallback responseCallback) {
        // Fills the list-only fields with -1 and false; only request type 1 reads them.
        sendRequest(requestType, "", -1, false, -1, responseCallback);
    }
    
    private void sendRequest(int requestType, String message, int beginId, boolean toBefore, int limit, ResponseCallback responseCallback) {
        // Each call starts a new, unpooled thread, so the callback runs on that thread rather than
        // the caller's.
        Thread t = new Thread(new RequestTask(this, requestType, beginId, toBefore, limit, message, responseCallback));
        t.start();
    }
    
    private void sendRequest(int requestType, String message, ResponseCallback responseCallback) {
        sendRequest(requestType, message, -1, false, -1, responseCallback);
    }
    
    
    /**
     * Used for request type 2: auth fields, then device details from Build and DeviceInfo, then up
     * to four user fields. Each user field is added only when its stored value is non-empty, so a
     * user with only a name set sends user_name and none of the other three.
     */
    void addCommonParams(List<NameValuePair> params, long currentTimeMillis) {
        addAuthParams(params, currentTimeMillis);
        params.add(new BasicNameValuePair("device_name", android.os.Build.MANUFACTURER));
        params.add(new BasicNameValuePair("device_version", android.os.Build.MODEL));
        params.add(new BasicNameValuePair("os_version", android.os.Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("app_version", DeviceInfo.getAppVersion(context)));
        params.add(new BasicNameValuePair("resolution_ratio", DeviceInfo.getResolution(context)));
        
        String userName = UserInfo.getUserName(context);
        if (!TextUtils.isEmpty(userName)) 
            params.add(new BasicNameValuePair("user_name", userName));
        
        String userContact = UserInfo.getUserContact(context);
        if (!TextUtils.isEmpty(userContact))
            params.add(new BasicNameValuePair("user_contact", userContact));
        
        String uId = UserInfo.getUserId(context);
        if (!TextUtils.isEmpty(uId))
            params.add(new BasicNameValuePair("userid", uId));
        
        String channelid = UserInfo.getChannelId(context);
        if (!TextUtils.isEmpty(channelid))
            params.add(new BasicNameValuePair("channelid", channelid));
    }
    
    /**
     * begin_id arrives as an int from getList and is widened to long, and to_before goes out as
     * "1" or "0": getList(20, true, 10, cb) sends begin_id=20, to_before=1, limit=10.
     */
    final void addListParams(List<NameValuePair> params, long currentTimeMillis, long begin_id, boolean to_before, int limit) {
        addAuthParams(params, currentTimeMillis);
        params.add(new BasicNameValuePair("begin_id", begin_id + ""));
        params.add(new BasicNameValuePair("to_before", to_before ? "1" : "0"));
        params.add(new BasicNameValuePair("limit", limit + ""));
    }
    
    void addMessageParams(List<NameValuePair> params, long currentTimeMillis, String content) {
        addAuthParams(params, currentTimeMillis);
        params.add(new BasicNameValuePair("msg_content", content));
    }
    
    /**
     * Returns null when no network is active, so callers must handle null as well as any
     * extra-info string.
     */
    private String getNetworkExtraInfo(Context context) {
        String result = null;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            result = networkInfo.getExtraInfo();
        }
        return result;
    }
    
    /**
     * timestamp and vcode come from the same value, so they always match. Both are in milliseconds
     * and expires is ten minutes later: for example, 1000000 gives expires 1600000.
     */
    private void addAuthParams(List<NameValuePair> params, long currentTimeMillis) {
        
        params.add(new BasicNameValuePair("timestamp", "" + currentTimeMillis));
        params.add(new BasicNameValuePair("expires",  "" + (currentTimeMillis + 10 * 60 * 1000)));
        params.add(new BasicNameValuePair("cuid", cuid));
        params.add(new BasicNameValuePair("apikey", apiKey));
        params.add(new BasicNameValuePair("device_type", "3"));
        params.add(new BasicNameValuePair("v", "1"));
        
        // vcode: MD5 of the URL-encoded timestamp with a fixed suffix
        String encodedTimestamp = null;
        try {
            encodedTimestamp = URLEncoder.encode(currentTimeMillis + "bccs", "UTF-8");
            byte[] timestampBytes = encodedTimestamp.getBytes();
            String vcode = MD5Util.toMd5(timestampBytes, false);
            params.add(new BasicNameValuePair("vcode", vcode));
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, no vcode is added, while the other auth fields stay in the list.
            e.printStackTrace();
        }
    }
    
    /**
     * True only when the active network's extra info is exactly "cmwap"; RequestTask uses this to
     * route the request through a proxy.
     */
    final boolean isCmwap() {
        String network = getNetworkExtraInfo(context);
        return null != network && network.equals("cmwap");
    }
    
    public void getList(int begin_id, boolean to_before, int limit, ResponseCallback asyncCallback) {
        checkInitialized();
        // Offline, the callback gets -1 and null at once on the calling thread and no thread is
        // started; online, the result arrives later from RequestTask.
        if (DeviceInfo.isNetworkAvailable(context)) {
            sendRequest(1, "", begin_id, to_before, limit, asyncCallback);
        } else if (asyncCallback != null) {
            asyncCallback.onResponse(-1, null);
        }
    }

    public void getInfo(ResponseCallback asyncCallback) {
        checkInitialized();
        if (DeviceInfo.isNetworkAvailable(context)) {
            // Request type 2 sends the device and user profile built by addCommonParams.
            sendRequest(2, asyncCallback);
        } else if (asyncCallback != null) {
            asyncCallback.onResponse(-1, null);
        }
    }

    /**
     * Reads the device id through CommonParam with this manager's context; every request's auth
     * params carry these two values.
     */
    public void init(String apiKey) {
        this.cuid = CommonParam.getCUID(context);
        this.apiKey = apiKey;
    }

    public void sendMessage(String content, ResponseCallback asyncCallback) {
        checkInitialized();
        if (DeviceInfo.isNetworkAvailable(context)) {
            // Request type 0 sends content as msg_content.
            sendRequest(0, content, asyncCallback);
        } else if (asyncCallback != null) {
            asyncCallback.onResponse(-1, null);
        }
    }
}
