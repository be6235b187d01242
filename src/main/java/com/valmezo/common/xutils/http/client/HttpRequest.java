package com.valmezo.common.xutils.http.client;

/**
 * HTTP request kinds for HttpUtils.sendSync.
 */
public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
