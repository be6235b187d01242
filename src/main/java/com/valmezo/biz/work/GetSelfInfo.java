/*
 * Fetches a user profile by POSTing a getUserInfo form to the configured user-info URL and
 * returning the user object from the response. getUserInfoDataThread runs that call on a new
 * thread for the logged-in number and copies the fields into DaoPreference.
 * getNubeFriendPoByNubeNumber wraps the returned uid in a NubeFriendPo.
 */
package com.valmezo.biz.work;

import android.text.TextUtils;

import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.bean.NubeFriendPo;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从个人信息服务获取用户资料(昵称、uid、手机号)
 */
public class GetSelfInfo {

	/**
	 * 同步查询某视讯号的资料，查不到或出错时为null；会阻塞，不可在主线程调用
	 */
	public static JSONObject getUserInfo(String nubeNumber) {
		// An empty URL or number returns null before any network call. This is also the path taken
		// when no login number is stored, since the preference then defaults to "".
		String url = UrlConstant.getCommUrl(PrefType.KEY_USER_INFO_URL);
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(nubeNumber)) {
			return null;
		}
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("service", "getUserInfo");
			// The body has two form fields: service=getUserInfo, and params holding a JSON object
			// such as {"nubeNumber":"N"}. RequestParams URL-encodes both.
			params.addBodyParameter("params", new JSONObject().put("nubeNumber", nubeNumber).toString());
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(UrlConstant.timeoutSocket);
			SyncResult result = httpUtils.sendSync(HttpRequest.HttpMethod.POST, url, params);
			if (result == null || !result.isOK()) {
				LogUtil.d("getUserInfo failed " + nubeNumber);
				return null;
			}
			JSONObject response = new JSONObject(result.getResult());
			// Only a status of exactly "0" counts as success. A missing status reads as "" through
			// optString and is treated as a failure.
			if (!"0".equals(response.optString("status"))) {
				LogUtil.d("getUserInfo " + nubeNumber + " status " + response.optString("status"));
				return null;
			}
			// getJSONObject throws when user is missing or is not an object; the catch then
			// returns null.
			return response.getJSONObject("user");
		} catch (JSONException e) {
			LogUtil.e("getUserInfo", e);
			return null;
		}
	}

	/**
	 * 后台获取自己的资料，存入昵称、uid、手机号，并记下已获取
	 */
	public static void getUserInfoDataThread() {
		new Thread(new Runnable() {
			public void run() {
				DaoPreference pref = NetPhoneApplication.getPreference();
				JSONObject user = getUserInfo(pref.getKeyValue(PrefType.LOGIN_NUBENUMBER, ""));
				if (user == null) {
					return;
				}
				pref.setKeyValue(PrefType.USER_NICKNAME, user.optString("nickName"));
				// uid and mobile are saved only when non-empty, so a reply without them keeps the
				// stored values. The nickname is always overwritten, even with "".
				if (!TextUtils.isEmpty(user.optString("uid"))) {
					pref.setKeyValue(PrefType.LOGIN_USER_UUID, user.optString("uid"));
				}
				if (!TextUtils.isEmpty(user.optString("mobile"))) {
					pref.setKeyValue(PrefType.LOGIN_MOBILE, user.optString("mobile"));
				}
				// The success flag is written only after all the profile fields have been stored.
				pref.setKeyValue(PrefType.USER_INFO_GET_SUCC, "true");
				LogUtil.d("getUserInfoDataThread nickname:" + user.optString("nickName"));
			}
		}).start();
	}

	/**
	 * 同步查询某视讯号的资料，查不到时为null；会阻塞
	 */
	public static NubeFriendPo getNubeFriendPoByNubeNumber(String nubeNumber) {
		JSONObject user = getUserInfo(nubeNumber);
		if (user == null) {
			return null;
		}
		NubeFriendPo po = new NubeFriendPo();
		// Only uid is copied; every other NubeFriendPo field keeps that class's default.
		po.setUid(user.optString("uid"));
		return po;
	}
}
