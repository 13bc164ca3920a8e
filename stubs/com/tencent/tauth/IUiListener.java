/*
 * A plain stand-in for the QQ sign-in SDK's IUiListener (com.tencent.tauth), written from this
 * app's calls. The QQ sign-in service is not rebuilt.
 */
package com.tencent.tauth;

/**
 * The answer of a stand-in QQ call, given on the main thread.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
