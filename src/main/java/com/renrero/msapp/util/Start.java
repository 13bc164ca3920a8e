/*
 * Every overload funnels into the four-argument start, which copies the bundle into the intent and
 * picks how to launch from the context type and request code.
 */
package com.renrero.msapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renrero.msapp.common.constant.RequestCode;

/**
 * 启动界面的工具。带 requestCode 时，context 是 Activity 则用 startActivityForResult，
 * 结果回到该 Activity 的 onActivityResult。
 */
public class Start {

	public static void start(Context context, Class<?> cls) {
		start(context, cls, null, RequestCode.INVALID);
	}

	public static void start(Context context, Class<?> cls, int requestCode) {
		start(context, cls, null, requestCode);
	}

	public static void start(Context context, Class<?> cls, Bundle bundle) {
		start(context, cls, bundle, RequestCode.INVALID);
	}

	public static void start(Context context, Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (context instanceof Activity) {
			// A request code of 0 or more asks for a result; a negative one, RequestCode.INVALID
			// included if its value is negative, starts the screen plainly.
			if (requestCode >= 0) {
				((Activity) context).startActivityForResult(intent, requestCode);
			} else {
				context.startActivity(intent);
			}
		} else {
			// 非 Activity 的 context 需要新任务栈，也收不到结果
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
