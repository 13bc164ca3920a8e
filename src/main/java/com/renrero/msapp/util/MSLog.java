/*
 * Keeps one static threshold, VERBOSE by default, and d prints only when DEBUG is at or above it,
 * so setting INFO silences d.
 */
package com.renrero.msapp.util;

import android.util.Log;

/**
 * 日志输出，低于设置级别的日志不输出
 */
public class MSLog {

	private static int mLogLevel = Log.VERBOSE;

	public static void setLogLevel(int level) {
		mLogLevel = level;
	}

	public static void d(String tag, String msg) {
		if (Log.DEBUG >= mLogLevel) {
			Log.d(tag, msg);
		}
	}
}
