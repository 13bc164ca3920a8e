/*
 * Static wrapper over one private preferences file that initialize must open before any get, put
 * or remove, or mPrefs is still null and those calls throw.
 */
package com.renrero.msapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 共享参数的读写。put/remove 先记在同一个 Editor 上，commit() 时一次写入。
 */
public class ConfigWrapper {

	private static final String PREFS_NAME = "msapp_config";

	private static SharedPreferences mPrefs;
	private static SharedPreferences.Editor mEditor;

	/**
	 * 在 Application.onCreate 中调用一次
	 */
	public static void initialize(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean get(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public static String get(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public static void put(String key, boolean value) {
		// Writes go to a shared editor and reach storage only at commit; until then get still
		// returns the old value.
		getEditor().putBoolean(key, value);
	}

	public static void put(String key, String value) {
		getEditor().putString(key, value);
	}

	public static void remove(String key) {
		getEditor().remove(key);
	}

	/**
	 * 写入之前 put/remove 的改动
	 */
	public static synchronized void commit() {
		if (mEditor != null) {
			mEditor.commit();
			// Dropping the editor makes the next put start a fresh one.
			mEditor = null;
		}
	}

	/**
	 * Synchronized with commit, so concurrent callers share one editor rather than each creating
	 * their own.
	 */
	private static synchronized SharedPreferences.Editor getEditor() {
		if (mEditor == null) {
			mEditor = mPrefs.edit();
		}
		return mEditor;
	}
}
