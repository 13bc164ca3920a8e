/*
 * A plain stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics), written from this
 * app's calls. The analytics service is not rebuilt: nothing is recorded.
 */
package com.umeng.analytics;

public class MobclickAgent {

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}
}
