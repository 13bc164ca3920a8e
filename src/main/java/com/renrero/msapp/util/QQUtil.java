/*
 * Toast helpers for the QQ login callbacks; toastMessage posts its toast to the activity's UI
 * thread and skips a null activity.
 */
package com.renrero.msapp.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * QQ 登录回调里用的提示工具
 */
public class QQUtil {

	/**
	 * 在 UI 线程弹出提示（QQ 的回调可能不在 UI 线程）
	 */
	public static void toastMessage(final Activity activity, final String message) {
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 关闭QQ登录的进度框：本应用没有经本类打开进度框，所以无事可做
	 */
	public static void dismissDialog() {
	}
}
