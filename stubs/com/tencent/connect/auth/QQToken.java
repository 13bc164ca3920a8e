/*
 * A plain stand-in for the QQ sign-in SDK's QQToken (com.tencent.connect.auth), written from this
 * app's calls. The QQ sign-in service is not rebuilt.
 */
package com.tencent.connect.auth;

/**
 * The openid and access token of the signed-in QQ identity.
 */
public class QQToken {

	private final String mOpenId;
	private final String mAccessToken;

	public QQToken(String openId, String accessToken) {
		mOpenId = openId;
		mAccessToken = accessToken;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}
}
