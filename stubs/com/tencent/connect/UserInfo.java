/*
 * A plain stand-in for the QQ sign-in SDK's UserInfo (com.tencent.connect), written from this
 * app's calls. The QQ sign-in service is not rebuilt: the profile is made from the openid.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in QQ profile of the token's openid: nickname "QQ用户" + a piece of the openid, gender 男.
 */
public class UserInfo {

	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	/**
	 * Completes on the main thread with a JSONObject {"nickname": ..., "gender": "男"}.
	 */
	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String openId = mToken == null ? null : mToken.getOpenId();
				if (openId == null || openId.length() == 0) {
					listener.onError(new UiError(-1, "no openid", "not logged in to QQ"));
					return;
				}
				JSONObject values = new JSONObject();
				try {
					values.put("nickname", "QQ用户" + openId.substring(0, Math.min(6, openId.length())));
					values.put("gender", "男");
				} catch (JSONException e) {
					listener.onError(new UiError(-1, "get user info failed", e.toString()));
					return;
				}
				listener.onComplete(values);
			}
		});
	}
}
