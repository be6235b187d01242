package com.valmezo.common.xutils.http.client;

/**
 * HTTP 请求
 */
public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
