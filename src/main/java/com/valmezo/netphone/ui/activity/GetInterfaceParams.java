package com.valmezo.netphone.ui.activity;

import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端接口的请求参数：service 为接口名，params 为 JSON 参数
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
}
