package com.valmezo.common.xutils.http.client;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数（表单字段）
 */
public class RequestParams {

	private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();

	public void addBodyParameter(String name, String value) {
		bodyParams.put(name, value);
	}

	public Map<String, String> getBodyParams() {
		return bodyParams;
	}
}
