// Stand-in for the Baidu feedback SDK's FeedbackManager: registers the app key with RequestManager and opens FeedbackActivity.
package com.baidu.android.feedback;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.feedback.request.RequestManager;

public class FeedbackManager {
	private static FeedbackManager sInstance;
	private final Context mContext;

	private FeedbackManager(Context context) {
		mContext = context;
	}

	public static synchronized FeedbackManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FeedbackManager(context.getApplicationContext());
		}
		return sInstance;
	}

	public void register(String apiKey) {
		RequestManager.getInstance(mContext).init(apiKey);
	}

	public void startFeedbackActivity() {
		Intent intent = new Intent(mContext, FeedbackActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
