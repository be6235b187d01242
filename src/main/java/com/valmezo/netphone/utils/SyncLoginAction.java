/*
 * Checks an access token against the login service with one blocking HTTP POST whose URL comes
 * from the stored preferences. A missing input, a failed request or an unreadable reply yields
 * false, so true comes only from a confirmed valid token.
 */
package com.valmezo.netphone.utils;

import android.text.TextUtils;

import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步的登录相关请求，会阻塞，不可在主线程调用
 */
public class SyncLoginAction {

	/**
	 * 向登录服务验证accessToken是否仍有效；网络或服务出错时视为无效
	 */
	public static boolean verifyToken(String token) {
		String url = UrlConstant.getCommUrl(PrefType.KEY_TOKEN_CHECK_URL);
		// An unset check URL or an empty token returns false before any network call is made.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(token)) {
			LogUtil.d("verifyToken url or token is empty");
			return false;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("service", "verifyToken");
		try {
			JSONObject obj = new JSONObject();
			obj.put("accessToken", token);
			params.addBodyParameter("params", obj.toString());
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(UrlConstant.timeoutSocket);
			SyncResult result = httpUtils.sendSync(HttpRequest.HttpMethod.POST, url, params);
			if (result == null || !result.isOK()) {
				LogUtil.d("verifyToken request failed");
				return false;
			}
			// The reply must be JSON with status "0"; any other or missing status gives false, and
			// non-JSON text throws JSONException, which is caught below.
			return "0".equals(new JSONObject(result.getResult()).optString("status"));
		} catch (JSONException e) {
			LogUtil.e("verifyToken", e);
			return false;
		}
	}
}
