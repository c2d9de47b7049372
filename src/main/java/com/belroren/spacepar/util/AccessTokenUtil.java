/*
 * Gets access tokens by posting form parameters to WholeApi.ACCESS_TOKEN, using either a password
 * grant (accessToken) or a refresh_token grant (access_token_refresh). A successful body goes to
 * parseTokenJson. It builds a Token, sets it on the calling activity's myapp, and writes six
 * fields to preferences. Outcomes reach callers through the static Network callback.
 * accesstokenrefresh installs that callback before refreshing, while accessToken reports only if
 * Network was set earlier. The HTTP handlers run when the answer arrives, so each method's return
 * value is read before its handler has run.
 */
package com.belroren.spacepar.util;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.MainFragmentTabActivity;
import com.belroren.spacepar.ManagerMainFragmentTabActivity;
import com.belroren.spacepar.SpaceparFragmentTabActivity;
import com.belroren.spacepar.activity.BaseActivity;
import com.belroren.spacepar.activity.LoginActivity;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenUtil {
	
	/**
	 * Written only by the password-grant success handler and cleared at the start of each
	 * accessToken call.
	 */
	static Token mToken = null;
	/**
	 * A single listener shared by every request in this class; it holds whichever listener was
	 * assigned last.
	 */
	public static  NetWorkInterface Network;
	/**
	 * Cleared when a refresh starts and set in the handler's onFinish, which runs after onSuccess
	 * or onFailure.
	 */
	static boolean  hasFinish=false;
	/**
	 * Instance entry point that stores inter in the shared Network field first, so the refresh
	 * success handler has a listener to call.
	 */
	public void accesstokenrefresh(final Context context,String refresh_token,NetWorkInterface inter){
		Network = inter;
		access_token_refresh(context, refresh_token);
	}
	
	/** 刷新令牌
	 * 
	 * @param context
	 * @param refrech_token
	 */
	public static boolean access_token_refresh(final Context context,String refrech_token){
		hasFinish=false;
		RequestParams map = new RequestParams();
		map.put("grant_type", "refresh_token");
		map.put("refresh_token", refrech_token);
		map.put("client_id", WholeApi.CLIENT_ID);
		map.put("client_secret", WholeApi.CLIENT_SECRET);
		
		AsyncHttpClientUtils.post(WholeApi.ACCESS_TOKEN, map,new MyAsyncHttpResponseHandler(context){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Success is reported only when the body is present and parseTokenJson returns a
				// token, which needs all six keys and a non-empty access_token; otherwise
				// onSuccess reports nothing.
				if (responseBody!=null) {
					String result = new String(responseBody);
					Token token = parseTokenJson(context, result);
					if (token!=null) {
						Network.CallBack(true);
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (responseBody!=null) {
					ResultModel resultModel = ParseModelUtils.toModelOrNull(new String(responseBody));
					// An error page or an empty body carries no code to act on.
					if (resultModel == null) {
						return;
					}
					int code = resultModel.getCode();
					// Only code 13 in a failure body leads anywhere, to LoginActivity; any other
					// code is ignored and no callback is made.
					if (code == 13) {//跳转到登录页
						context.startActivity(new Intent(context, LoginActivity.class));
					}
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				hasFinish = true;
			}
		});
		// Reads the flag at the moment post returns, so it is true only if onFinish has already
		// run by then.
		return hasFinish;
	}
	
	
	/** 解析access_token返回的json并保存令牌
	 * 
	 * @param context
	 * @param result
	 * @return access_token = 
                expires =  
                expires_in = 
                refresh_token = 
                token_type = bearer
                uid = 
	 */ 
	public static Token  parseTokenJson(Context context,String result){
		Token token=null;
		try {
			JSONObject resultJson = new JSONObject(new String(result));
			// Each getString throws JSONException if its key is missing; the catch below prints it
			// and the method returns null.
			String access_token = resultJson.getString("access_token");
			String token_type = resultJson.getString("token_type");
			String expires = resultJson.getString("expires");
			String expires_in = resultJson.getString("expires_in");
			String refresh_token = resultJson.getString("refresh_token");
			String uid = resultJson.getString("uid");
			
			// An empty access_token leaves token null; the body is parsed into a ResultModel, but
			// the model is not used.
			if (access_token.equals("")) {
				Gson gson = new Gson();
				Type t = new TypeToken<ResultModel>() {}.getType();
				ResultModel model = gson.fromJson(result,t);
			}else{
				// expires_in is seconds from now, turned into an absolute expiry in epoch
				// milliseconds; e.g. "7200" at 1,000,000 ms gives 1,000,000 + 7,200,000 =
				// 8,200,000. A non-numeric value throws NumberFormatException, which the
				// JSONException catch does not handle.
				long expire = Long.valueOf(expires_in);
				final long currentMillis = System.currentTimeMillis();
				long startTime = currentMillis + expire * 1000L;
				token = new Token();
				token.setAccess_token(access_token);
				token.setExpires(startTime);
				token.setUid(uid);
				token.setRefresh_token(refresh_token);

				// The token goes to the myapp of whichever tab activity the context is. Any other
				// context is cast to BaseActivity, which throws ClassCastException for a context
				// of another type.
				if (context instanceof MainFragmentTabActivity) {
					MainFragmentTabActivity activity =(MainFragmentTabActivity)context;
					activity.myapp.setToken(token);
				}else if (context instanceof ManagerMainFragmentTabActivity) {
					ManagerMainFragmentTabActivity activity =(ManagerMainFragmentTabActivity)context;
					activity.myapp.setToken(token);
				}else if (context instanceof SpaceparFragmentTabActivity) {
					SpaceparFragmentTabActivity activity =(SpaceparFragmentTabActivity)context;
					activity.myapp.setToken(token);
				}else{
					BaseActivity baseactivity=(BaseActivity)context;
					baseactivity.myapp.setToken(token);
				}
				
				// The stored "expires" is the computed absolute time from above, not the server's
				// own expires field, while "expires_in" keeps the raw seconds; token_type is saved
				// here but not set on the Token.
				PreferenceUtils.setPrefString(context, "access_token", access_token);
				PreferenceUtils.setPrefString(context, "token_type", token_type);
				PreferenceUtils.setPrefString(context, "expires", String.valueOf(startTime));
				PreferenceUtils.setPrefString(context, "expires_in", expires_in);
				PreferenceUtils.setPrefString(context, "refresh_token", refresh_token);
				PreferenceUtils.setPrefString(context, "uid", uid);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return token;
	}
	
	
	/**
	 * Returns before the answer arrives, so the outcome (the token saved on the app and in
	 * preferences) is reported through Network. mToken is cleared first, so the value returned is
	 * never the token of an earlier call.
	 */
	public static Token accessToken(final Context context,String username,String password){
		mToken = null;
		RequestParams map = new RequestParams();
		map.put("grant_type", "password");
		map.put("client_id", WholeApi.CLIENT_ID);
		map.put("client_secret", WholeApi.CLIENT_SECRET);
		map.put("username", username);
		map.put("password", password);
		
		AsyncHttpClientUtils.post(WholeApi.ACCESS_TOKEN, map,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				mToken = parseTokenJson(context, result);
				if (Network != null) {
					// Reports true only when parseTokenJson produced a token, so a 200 answer with
					// an empty access_token reports false.
					Network.CallBack(mToken != null);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				System.out.println("onFailure");
				if (Network != null) {
					// Every HTTP failure is reported as false, whatever its status or body.
					Network.CallBack(false);
				}
			}
		});
		return mToken;
	}
}
