/*
 * A plain stand-in for the QQ sign-in SDK's UiError (com.tencent.tauth), written from this app's
 * calls. The QQ sign-in service is not rebuilt.
 */
package com.tencent.tauth;

public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
