/*
 * Runs one feedback HTTP request on its own thread. It builds the form parameters and URL for its
 * request type through the owning RequestManager, posts them as UTF-8 form data and reports the
 * outcome to the callback. The callback gets 0 and the response body on status 200, and -1
 * otherwise. The second argument is an empty string for a non-200 reply and null when an exception
 * is caught.
 */
package com.baidu.android.feedback.request;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import com.baidu.android.feedback.util.Logger;

class RequestTask implements Runnable {
    /**
     * 0 sends a message, 1 fetches a list, and 2 sends device and user info; RequestManager
     * chooses the value.
     */
    final int requestType;
    final int beginId;
    final boolean toBefore;
    final int limit;
    final String message;
    final ResponseCallback callback;
    final RequestManager owner;

    RequestTask(RequestManager requestManager, int requestType, int beginId, boolean toBefore, int limit, String message, ResponseCallback callback) {
        this.owner = requestManager;
        this.requestType = requestType;
        this.beginId = beginId;
        this.toBefore = toBefore;
        this.limit = limit;
        this.message = message;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        try {
            String uriAPI = "";
            HttpClient httpClient = new DefaultHttpClient();
            // One timestamp feeds both the params and the URL, so the time that is signed and the
            // time in the URL agree.
            long currentTimeMillis = System.currentTimeMillis();
            List<NameValuePair> params = new ArrayList();
            if (requestType == 1) {
                owner.addListParams(params, currentTimeMillis, beginId, toBefore, limit);
                uriAPI = RequestUrls.getListUrl(currentTimeMillis);
            } else if (requestType == 0) {
                owner.addMessageParams(params, currentTimeMillis, message);
                uriAPI = RequestUrls.getMessageUrl(currentTimeMillis);
            } else if (requestType == 2) {
                owner.addCommonParams(params, currentTimeMillis);
                uriAPI = RequestUrls.getCommonUrl(currentTimeMillis);
            }
            // Any other request type leaves both the URL and the params list empty.
            HttpPost request = new HttpPost(uriAPI);
            // cmwap connections go through the carrier's WAP proxy
            if (owner.isCmwap()) {
                HttpHost proxy = new HttpHost("10.0.0.172", 80);
                httpClient.getParams().setParameter("http.route.default-proxy", proxy);
            }
            // The parameters are URL-encoded as UTF-8 into the body, matching the form content
            // type set on the next line.
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            request.addHeader("Content-Type", "application/x-www-form-urlencoded");
            HttpResponse httpResponse = httpClient.execute(request);
            String resultString = "";
            // Only exactly 200 counts as success; any other status code, including other 2xx
            // codes, takes the -1 path.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                resultString = EntityUtils.toString(httpResponse.getEntity());
                if (callback != null)
                    callback.onResponse(0, resultString);
            } else {
                // Here the callback gets -1 with "" rather than null, which separates a rejected
                // reply from the exception cases below.
                if (callback != null)
                    callback.onResponse(-1, resultString);
                Logger.error(RequestManager.TAG, "request error status:" + httpResponse.getStatusLine());
            }
            Logger.debug(RequestManager.TAG, "request response result:" + resultString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (callback != null)
                callback.onResponse(-1, null);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            if (callback != null)
                callback.onResponse(-1, null);
        } catch (IOException e) {
            // a network failure or timeout reports -1, as an offline request does
            e.printStackTrace();
            if (callback != null)
                callback.onResponse(-1, null);
        }
    }

}
