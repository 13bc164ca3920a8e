package com.renrero.msapp.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

/**
 * QQ 登录回调里用的提示工具
 */
public class QQUtil {

	/**
	 * 本类持有的进度框；本应用中没有地方打开它，通常为 null
	 */
	private static Dialog mProgressDialog;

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
	 * 关闭持有的进度框（如果有）
	 */
	public static void dismissDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
	}
}
