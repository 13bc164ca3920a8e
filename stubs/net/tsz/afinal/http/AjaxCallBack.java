/*
 * A small replacement of the afinal library's AjaxCallBack (net.tsz.afinal),
 * written from this app's calls.
 */
package net.tsz.afinal.http;

/**
 * 请求回调. FinalHttp calls onStart() on the caller's thread before the request goes, then on the
 * main thread either onSuccess(body as String) for HTTP 2xx, or onFailure(t, HTTP status or -1
 * when there was no answer, message). All methods do nothing here; callers override them.
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	/**
	 * Progress of the body; FinalHttp does not report it (never called).
	 */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
