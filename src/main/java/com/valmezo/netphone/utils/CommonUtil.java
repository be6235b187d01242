package com.valmezo.netphone.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valmezo.netphone.NetPhoneApplication;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.UUID;

/**
 * Small helpers shared by the app.
 */
public class CommonUtil {

	/**
	 * The database file of one account, in the app's database folder.
	 */
	public static String getDBPathName(String userId) {
		return NetPhoneApplication.getContext().getDatabasePath("netphone_" + userId + ".db").getPath();
	}

	/**
	 * A new 32-character id.
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * The full pinyin (the sort key) of the name shown for a friend: the name, else the nickname,
	 * else the nube number. Chinese characters become their pinyin, other characters stay.
	 */
	public static String getPymByParams(String name, String nickname, String nubeNumber) {
		String text = name;
		if (text == null || text.trim().length() == 0) {
			text = nickname;
		}
		if (text == null || text.trim().length() == 0) {
			text = nubeNumber;
		}
		if (text == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : text.trim().toCharArray()) {
			String[] pys = null;
			try {
				pys = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				LogUtil.e("getPymByParams", e);
			}
			if (pys != null && pys.length > 0) {
				sb.append(pys[0]);
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}

	private static long lastClickTime = 0;

	/**
	 * 防止快速重复点击: true when the last click was less than 500 ms ago
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 弹出软键盘
	 */
	public static void showSoftInputFromWindow(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInputFromWindow(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}
}
