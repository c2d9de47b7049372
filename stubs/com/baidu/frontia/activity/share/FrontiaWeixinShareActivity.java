// Stand-in for Baidu Frontia's FrontiaWeixinShareActivity: the WeChat share callback screen; with no WeChat it hands the intent to handleIntent() and closes.
package com.baidu.frontia.activity.share;

import android.app.Activity;
import android.os.Bundle;

public class FrontiaWeixinShareActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent();
		finish();
	}

	/** Returns whether the intent was a WeChat answer; there is none here. */
	protected boolean handleIntent() {
		return false;
	}
}
