package com.valmezo.common.xutils.http;

import com.valmezo.common.xutils.http.client.HttpRequest;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous HTTP requests over HttpURLConnection: the params go as a form body.
 */
public class HttpUtils {

	private static final int TIMEOUT = 15 * 1000;
	private int timeout = TIMEOUT;

	/** Connect and read timeout of the requests, in ms. */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public SyncResult sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) {
		return sendSync(method, url, params, null);
	}

	/**
	 * Sends the request and waits for the answer. A failure (no connection, a status other than
	 * 2xx) gives a result that is not OK; it never throws. The last argument is kept for the
	 * callers' form and not used.
	 */
	public SyncResult sendSync(HttpRequest.HttpMethod method, String url, RequestParams params, String unused) {
		SyncResult result = new SyncResult();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] body = (params == null ? "" : params.getFormBody()).getBytes("UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			result.setErrorCode(code);
			result.setOK(code >= 200 && code < 300);
			InputStream in = result.isOK() ? conn.getInputStream() : conn.getErrorStream();
			if (result.isOK() && in != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					bytes.write(buf, 0, n);
				}
				result.setResult(bytes.toString("UTF-8"));
			}
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
			LogUtil.e("sendSync " + url, e);
			result.setOK(false);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
}
