package com.valmezo.netphone.ui.activity;

import android.text.TextUtils;

/**
 * Which name to show for a person: the remark name first, then the nickname, the mobile number
 * and the nube number.
 */
public class ShowNameUtil {

	public static class NameElement {
		String name;
		String nickName;
		String number;
		String nubeNumber;
	}

	public static NameElement getNameElement(String name, String nickName, String number, String nubeNumber) {
		NameElement e = new NameElement();
		e.name = name;
		e.nickName = nickName;
		e.number = number;
		e.nubeNumber = nubeNumber;
		return e;
	}

	public static String getShowName(NameElement e) {
		if (!TextUtils.isEmpty(e.name)) {
			return e.name;
		} else if (!TextUtils.isEmpty(e.nickName)) {
			return e.nickName;
		} else if (!TextUtils.isEmpty(e.number)) {
			return e.number;
		}
		return e.nubeNumber == null ? "" : e.nubeNumber;
	}

	/** The number to show: the nube number, else the mobile number. */
	public static String getShowNumber(NameElement e) {
		if (!TextUtils.isEmpty(e.nubeNumber)) {
			return e.nubeNumber;
		}
		return e.number == null ? "" : e.number;
	}
}
