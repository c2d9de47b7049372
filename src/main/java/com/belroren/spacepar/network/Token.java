/*
 * Holds the session's access and refresh tokens and uid; isValid compares the absolute expiry time
 * with the current clock.
 */
package com.belroren.spacepar.network;

/**
 * OAuth token of the session; expires is an absolute time in milliseconds.
 */
public class Token {
	private String access_token;
	private long expires;
	private String uid;
	private String refresh_token;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setExpires(long expires) {
		this.expires = expires;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	/** A token is valid while it has an access token and its expiry time lies ahead. */
	public boolean isValid() {
		// E.g. expires of now plus 60000 stays valid for one more minute; a null or empty access
		// token is never valid, whatever the expiry.
		return access_token != null && access_token.length() > 0 && expires > System.currentTimeMillis();
	}
}
