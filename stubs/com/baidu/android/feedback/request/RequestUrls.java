// Stand-in for the Baidu feedback SDK's RequestUrls: the feedback endpoints of the app's server (System property spacepar.server).
package com.baidu.android.feedback.request;

class RequestUrls {
	private static final String HOST = System.getProperty("spacepar.server", "http://localhost:8080/");
	static final String LIST = HOST + "feedback/list";
	static final String MESSAGE = HOST + "feedback/message";
	static final String COMMON = HOST + "feedback/common";

	static String getListUrl(long timestamp) {
		return LIST + "?timestamp=" + timestamp;
	}

	static String getMessageUrl(long timestamp) {
		return MESSAGE + "?timestamp=" + timestamp;
	}

	static String getCommonUrl(long timestamp) {
		return COMMON + "?timestamp=" + timestamp;
	}
}
