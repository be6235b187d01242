package com.valmezo.netphone.ui.activity;

import android.text.TextUtils;

/**
 * 联系人的显示名称与显示号码：备注名、昵称、手机号、视讯号依次取第一个非空的
 */
public class ShowNameUtil {

	public static class NameElement {
		public String name;
		public String nickname;
		public String number;
		public String nube;
	}

	public static NameElement getNameElement(String name, String nickname, String number, String nube) {
		NameElement element = new NameElement();
		element.name = name;
		element.nickname = nickname;
		element.number = number;
		element.nube = nube;
		return element;
	}

	public static String getShowName(NameElement element) {
		if (!TextUtils.isEmpty(element.name)) {
			return element.name;
		}
		if (!TextUtils.isEmpty(element.nickname)) {
			return element.nickname;
		}
		return getShowNumber(element);
	}

	/** 有手机号时显示手机号，否则显示视讯号 */
	public static String getShowNumber(NameElement element) {
		if (!TextUtils.isEmpty(element.number)) {
			return element.number;
		}
		return element.nube == null ? "" : element.nube;
	}
}
