/*
 * Application object that initializes the Baidu map SDK at startup and holds the app-wide login
 * flag and access token. getToken rebuilds the token from stored preferences on first use, while
 * isValidSession only looks at the token already in memory.
 */
package com.belroren.spacepar;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.PreferenceUtils;

public class MyApp extends FrontiaApplication {
	public boolean isLogin = false;
	public Token token = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
        SDKInitializer.initialize(this);
	}

	 public boolean isLogin() {
	        return this.isLogin;
	    }

	    public void setLogin(boolean isLogin) {
	        this.isLogin = isLogin;
	    }

	   
	    /**
	     * Loads lazily: a Token is built and cached only when all four stored strings are
	     * non-empty; otherwise null is returned and preferences are read again next call. expires
	     * must be a decimal number, or Long.valueOf throws NumberFormatException.
	     */
	    public Token getToken() {
	        if (this.token == null) {
	            String access_token = PreferenceUtils.getPrefString(this, "access_token", "");
	            String expires = PreferenceUtils.getPrefString(this, "expires", "");
	            String uid = PreferenceUtils.getPrefString(this, "uid", "");
	            String refresh_token = PreferenceUtils.getPrefString(this, "refresh_token", "");
	            if (access_token.equals("") || expires.equals("") || uid.equals("") || refresh_token.equals("")) {
	                
	            } else {
	                this.token = new Token();
	                this.token.setAccess_token(access_token);
	                this.token.setExpires(Long.valueOf(expires));
	                this.token.setRefresh_token(refresh_token);
	                this.token.setUid(uid);
	            }
	        }
	        return this.token;
	    }

	    public void setToken(Token token) {
	        this.token = token;
	    }

	    /**
	     * Reads the field directly, so it stays false until getToken or setToken has filled it,
	     * even when a token is stored in preferences.
	     */
	    public boolean isValidSession() {
	        boolean ret = false;
	        Token token = this.token;
	        if (token != null) {
	            ret = token.isValid();
	        }
	        return ret;
	    }

}
