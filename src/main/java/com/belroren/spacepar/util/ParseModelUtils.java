/*
 * Turns API response JSON into bean objects. Gson maps a whole body to ResultModel or a data
 * string to ResultListModel, and toListJSONForResult uses org.json to pull the "list" text out of
 * the "data" object. toModelOrNull wraps toModelForResult for failure bodies, as the refresh
 * handler in AccessTokenUtil uses it.
 */
package com.belroren.spacepar.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belroren.spacepar.bean.ResultListModel;
import com.belroren.spacepar.bean.ResultModel;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseModelUtils {
	  /**
	    * 解析请求api返回的状态类
	    * @param result
	    * @return
	    */
	    public static ResultModel toModelForResult(String result) {
	   	 Gson gson = new Gson();
			Type t = new TypeToken<ResultModel>() {}.getType();
			// Gson throws JsonSyntaxException for malformed JSON and returns null for an empty
			// string.
			ResultModel resultModel = gson.fromJson(result,t);
			return resultModel;
	   }
	    /** Like toModelForResult, for a failure body: an error page or an empty body gives null. */
	    public static ResultModel toModelOrNull(String result) {
	   	 try {
	   		 return toModelForResult(result);
	   	 } catch (JsonSyntaxException e) {
	   		 return null;
	   	 }
	    }
	    /**
		    * 解析请求api返回的数据类 data
		    * @param data
		    * @return
		    */
		    public static ResultListModel toListModeForData(String data) {
		   	 Gson gson = new Gson();
				Type t = new TypeToken<ResultListModel>() {}.getType();
				ResultListModel resultModel = gson.fromJson(data,t);
				return resultModel;
		   }
		    /**
	         * 首先去除外层data  然后再提取list 
	         * @param result
	         * @return
	         */
	        public static String  toListJSONForResult(String result){
	        	String listJson = null;
	        	try {
					JSONObject json = new JSONObject(result);
				    // getString on a nested object returns it as JSON text, which is parsed again
				    // to reach "list"; e.g. {"data":{"list":[1,2]}} gives "[1,2]". A missing key
				    // prints the stack trace and returns null.
				    String data = json.getString("data");
				    JSONObject json1 = new JSONObject(data);
				    listJson = json1.getString("list");
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        	
	        	return listJson;
	        }
}
