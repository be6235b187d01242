/*
 * Builds request bodies for service calls: each method puts its arguments into a JSON object and
 * adds two body fields, service with the interface name and params with the JSON text. A
 * JSONException is only logged, and the body is still returned.
 */
package com.valmezo.netphone.ui.activity;

import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务接口的请求参数：service 为接口名，params 为json参数
 */
public class GetInterfaceParams {

	/** 按视讯号或手机号查找账号 */
	public static RequestParams getSearchAccountParams(String account) {
		JSONObject json = new JSONObject();
		try {
			json.put("account", account);
		} catch (JSONException e) {
			LogUtil.e("searchAccount params", e);
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("service", "searchAccount");
		params.addBodyParameter("params", json.toString());
		return params;
	}

	/** 向ACD中心取接入号的空闲坐席号码 */
	public static RequestParams getACDInfoParams(String accessNumber, String token, String uid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("service", "getAgentNumber");
		JSONObject obj = new JSONObject();
		try {
			// Under org.json a null value removes its key, so params then lacks that field.
			obj.put("accessNumber", accessNumber);
			obj.put("accessToken", token);
			obj.put("uid", uid);
		} catch (JSONException e) {
			LogUtil.e("getACDInfoParams", e);
		}
		params.addBodyParameter("params", obj.toString());
		return params;
	}
}
