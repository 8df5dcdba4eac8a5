package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng feedback SDK, which is not served: an outside feedback service. sync has
 * no server to ask, so it only logs.
 */
public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void sync() {
		Log.d("FeedbackAgent", "sync " + context.getPackageName());
	}
}
