/*
 * Writes every message to the Android log under one tag, at debug level unless the caller gives a
 * priority.
 */
package com.xm.sdk.log;

import android.util.Log;

public class XMLog {

	private static final String TAG = "XMSDK";

	/** 登录开始时间 */
	public static long loginStartTime;

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	/** level: an android.util.Log priority */
	public static void log(int level, String msg) {
		Log.println(level, TAG, msg);
	}
}
