/*
 * Debug logging wrappers; the one-argument form logs under a shared tag.
 */
package com.selnolix.tvbutlerforphone.utils;

import android.util.Log;

import com.selnolix.tvbutlerforphone.BuildConfig;

/**
 * Debug logging, written only while BuildConfig.DEBUG is true.
 */
public class DebugUtil {
	private static final String TAG = "TvButler";

	public static void debug(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf logs a null message as the text "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void debug(String msg) {
		debug(TAG, msg);
	}
}
