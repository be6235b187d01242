package com.valmezo.netphone.utils;

import com.valmezo.netphone.NetPhoneApplication;

/**
 * 取应用资源
 */
public class AndroidUtil {

	public static String getString(int resId) {
		return NetPhoneApplication.getContext().getString(resId);
	}
}
