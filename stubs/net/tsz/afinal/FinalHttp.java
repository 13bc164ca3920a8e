/*
 * A small replacement of the afinal library's FinalHttp (net.tsz.afinal),
 * written from this app's calls: get(url, params, callBack) and post(url, params, callBack).
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP 请求: the request runs on a worker thread (HttpURLConnection); the answer comes back on the
 * main thread through the AjaxCallBack.
 */
public class FinalHttp {

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	private static final ExecutorService sExecutor = daemonPool(4, "FinalHttp");

	/**
	 * A fixed pool of daemon threads, so that waiting requests never keep the process alive.
	 */
	static ExecutorService daemonPool(int threads, final String name) {
		return Executors.newFixedThreadPool(threads, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		});
	}

	/**
	 * GET: the params go in the query string.
	 */
	public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		String query = params == null ? "" : params.getParamString();
		if (query.length() > 0) {
			url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
		}
		send(url, "GET", null, callBack);
	}

	/**
	 * POST: the params go in an application/x-www-form-urlencoded body.
	 */
	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		String body = params == null ? "" : params.getParamString();
		send(url, "POST", body, callBack);
	}

	private <T> void send(final String url, final String method, final String body,
			final AjaxCallBack<T> callBack) {
		if (callBack != null) {
			callBack.onStart();
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				int status = -1;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setReadTimeout(READ_TIMEOUT);
					conn.setRequestMethod(method);
					if (body != null) {
						byte[] bytes = body.getBytes("UTF-8");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						conn.setFixedLengthStreamingMode(bytes.length);
						OutputStream out = conn.getOutputStream();
						out.write(bytes);
						out.close();
					}
					status = conn.getResponseCode();
					if (status >= 200 && status < 300) {
						String text = new String(FinalBitmap.readAll(conn.getInputStream()), "UTF-8");
						conn.disconnect();
						success(callBack, text);
					} else {
						String msg = "HTTP " + status
								+ (conn.getResponseMessage() == null ? "" : " " + conn.getResponseMessage());
						conn.disconnect();
						failure(callBack, new IOException(msg), status, msg);
					}
				} catch (Exception e) {
					failure(callBack, e, status, String.valueOf(e.getMessage()));
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> void success(final AjaxCallBack<T> callBack, final String text) {
		if (callBack == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess((T) text);
			}
		});
	}

	private static <T> void failure(final AjaxCallBack<T> callBack, final Throwable t,
			final int errorNo, final String strMsg) {
		if (callBack == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
