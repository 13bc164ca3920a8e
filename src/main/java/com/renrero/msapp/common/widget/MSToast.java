/*
 * Short toast helper that does nothing when the context is null.
 */
package com.renrero.msapp.common.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 简单提示
 */
public class MSToast {

	public static void show(Context context, String message) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
