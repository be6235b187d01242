package com.valmezo.netphone.constant;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.preference.DaoPreference.PrefType;

/**
 * The maker's services are reached through URL settings kept in the preferences.
 */
public class UrlConstant {

	/** 同步http请求的超时(毫秒) */
	public static final int timeoutSocket = 20000;

	public static String getCommUrl(PrefType key) {
		return NetPhoneApplication.getPreference().getKeyValue(key, "");
	}
}
