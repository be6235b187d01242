package com.valmezo.netphone.utils;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphoneip.R;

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

	private static long lastClickTime;

	/** 两次点击间隔小于500毫秒视为连击 */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static void showToast(String text) {
		Toast.makeText(NetPhoneApplication.getContext(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(int resId, Context context) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** 服务端性别转为本地性别：1 男，2 女，0 未知 */
	public static int getSex(String gender) {
		if ("1".equals(gender) || "男".equals(gender)) {
			return 1;
		}
		if ("2".equals(gender) || "女".equals(gender)) {
			return 2;
		}
		return 0;
	}

	/** 按性别取默认头像，女为女头像，其余为男头像 */
	public static int getHeadIdBySex(String sex) {
		if ("2".equals(sex)) {
			return R.drawable.contact_head_default_woman;
		}
		return R.drawable.contact_head_default_man;
	}

	/** 手机号去掉空格、横线和国家码 +86 */
	public static String simpleFormatMoPhone(String number) {
		if (number == null) {
			return "";
		}
		String s = number.replace(" ", "").replace("-", "");
		if (s.startsWith("+86")) {
			s = s.substring(3);
		}
		return s;
	}

	private static final String ILLEGAL_CHARS = "'\"\\<>&%;";

	/** 去掉非法字符 */
	public static String fliteIllegalChar(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (ILLEGAL_CHARS.indexOf(c) < 0) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** 不含非法字符返回 true */
	public static boolean checkIllegalChar(String text) {
		return text == null || fliteIllegalChar(text).length() == text.length();
	}

	/** 弹出软键盘 */
	public static void showSoftInputFromWindow(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void hideSoftInputFromWindow(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 是否插有可用的 sim 卡 */
	public static boolean checkSimCard(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}
}
