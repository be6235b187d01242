package com.valmezo.common.xutils.http.client;

import com.valmezo.netphone.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The form fields of one request, in the order they were added.
 */
public class RequestParams {

	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value == null ? "" : value });
	}

	/** The fields as an application/x-www-form-urlencoded body (UTF-8). */
	public String getFormBody() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : bodyParams) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** The fields as one string, for the log. */
	public String getQueryStringParams() {
		return getFormBody();
	}

	public void printAllParams() {
		StringBuilder sb = new StringBuilder();
		for (String[] p : bodyParams) {
			sb.append(p[0]).append('=').append(p[1]).append(' ');
		}
		LogUtil.d(sb.toString());
	}
}
