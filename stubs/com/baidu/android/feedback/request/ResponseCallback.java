// Stand-in for the Baidu feedback SDK's ResponseCallback: a request's answer (code 0 and the body, or -1).
package com.baidu.android.feedback.request;

public interface ResponseCallback {
	void onResponse(int code, String result);
}
