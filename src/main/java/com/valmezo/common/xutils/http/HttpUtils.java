package com.valmezo.common.xutils.http;

import com.valmezo.common.xutils.http.client.HttpRequest;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP 工具：表单请求
 */
public class HttpUtils {

	private static final int TIMEOUT = 15000;

	/** 同步发送（在工作线程调用），参数作为表单提交 */
	public SyncResult sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) {
		SyncResult result = new SyncResult();
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> e : params.getBodyParams().entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			result.setErrorCode(code);
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) > 0) {
					buf.write(b, 0, n);
				}
				in.close();
			}
			result.setResult(buf.toString("UTF-8"));
			result.setOK(code == HttpURLConnection.HTTP_OK);
		} catch (Exception e) {
			LogUtil.e("http " + url, e);
			result.setOK(false);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
}
