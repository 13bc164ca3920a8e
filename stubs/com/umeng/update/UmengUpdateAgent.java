/*
 * A plain stand-in for Umeng's UmengUpdateAgent (com.umeng.update), written from this app's calls.
 * The update service is not rebuilt: there is never a newer version.
 */
package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

public class UmengUpdateAgent {

	/**
	 * Answers that no newer version is out.
	 */
	public static void forceUpdate(Context context) {
		Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
	}
}
