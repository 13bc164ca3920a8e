/*
 * A plain stand-in for the QQ sign-in SDK's Tencent (com.tencent.tauth), written from this app's
 * calls. The QQ sign-in service is not rebuilt: login() signs in one stand-in QQ identity at once.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * QQ 登录 stand-in. The session is the openid and access token set on it; login() answers with the
 * stand-in identity, whose openid stays the same within a run.
 */
public class Tencent {

	/** the one stand-in QQ identity of this run */
	private static final String STAND_IN_OPENID = UUID.randomUUID().toString().replace("-", "")
			.toUpperCase();
	private static final long STAND_IN_EXPIRES_IN = 90L * 24 * 3600;

	private String mOpenId;
	private String mAccessToken;
	/** when the token ends, in ms since 1970; 0 = no token */
	private long mExpiresAt;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * True when an access token and an openid are set and the token has not ended.
	 */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken) && !TextUtils.isEmpty(mOpenId)
				&& System.currentTimeMillis() < mExpiresAt;
	}

	/**
	 * Completes on the main thread with a JSONObject of openid, access_token and expires_in. It does
	 * not set the session itself: the caller passes the values to setOpenId/setAccessToken.
	 */
	public void login(Activity activity, String scope, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject values = new JSONObject();
				try {
					values.put("openid", STAND_IN_OPENID);
					values.put("access_token", UUID.randomUUID().toString().replace("-", ""));
					values.put("expires_in", String.valueOf(STAND_IN_EXPIRES_IN));
				} catch (JSONException e) {
					listener.onError(new UiError(-1, "login failed", e.toString()));
					return;
				}
				listener.onComplete(values);
			}
		});
	}

	/**
	 * null clears the token.
	 */
	public void setAccessToken(String token, String expiresInSeconds) {
		mAccessToken = token;
		mExpiresAt = 0;
		if (token != null && expiresInSeconds != null) {
			try {
				mExpiresAt = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000;
			} catch (NumberFormatException e) {
				mExpiresAt = 0;
			}
		}
	}

	/**
	 * null clears the openid.
	 */
	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public QQToken getQQToken() {
		return new QQToken(mOpenId, mAccessToken);
	}
}
