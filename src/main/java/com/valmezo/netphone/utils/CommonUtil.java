/*
 * Collects unrelated helpers: per-account database paths, ids, pinyin sort keys, a double-tap
 * guard, gender and avatar mapping, phone and text cleanup, the soft keyboard, a SIM check, a
 * repeating alarm that restarts the call service, time formatting and screen size. Most are
 * stateless. isFastDoubleClick keeps the last accepted tap in a static field. Both alarm methods
 * build the same PendingIntent, which lets cancel match the alarm that was set.
 */
package com.valmezo.netphone.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.constant.BizConstant;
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
		// Example: userId "42" gives "netphone_42.db" in the app's database folder.
		return NetPhoneApplication.getContext().getDatabasePath("netphone_" + userId + ".db").getPath();
	}

	/**
	 * A new 32-character id.
	 */
	public static String getUUID() {
		// A UUID string is 36 characters, and removing its 4 hyphens leaves 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * The full pinyin (the sort key) of the name shown for a friend: the name, else the nickname,
	 * else the nube number. Chinese characters become their pinyin, other characters stay.
	 */
	public static String getPymByParams(String name, String nickname, String nubeNumber) {
		String text = name;
		// A name that is only whitespace counts as blank and falls through to the next field.
		if (text == null || text.trim().length() == 0) {
			text = nickname;
		}
		if (text == null || text.trim().length() == 0) {
			text = nubeNumber;
		}
		// If all three are null the result is "". A blank nube number trims to empty and also
		// gives "".
		if (text == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		// Each Chinese character becomes its first pinyin reading, lowercase, without tones and
		// with ü written as v. Characters pinyin4j cannot convert are lowercased. Example: "中A1"
		// gives "zhonga1".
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
		// elapsedRealtime is not affected by changes to the wall clock.
		long time = SystemClock.elapsedRealtime();
		long timeD = time - lastClickTime;
		// A rejected tap does not move lastClickTime. Example: taps at 1000 and 1300 give 300,
		// which is rejected. A tap at 1600 gives 600, which is accepted and recorded. A gap of 0
		// ms is not treated as a double tap.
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
		// Accepts numeric codes or the Chinese words for male and female. Anything else, including
		// null, gives 0.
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
		// Only "2" selects the female avatar. "女" or a numeric 0 gets the male one.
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
		// Example: "+86 138-0000-0000" gives "13800000000". Only the "+86" prefix is removed, so
		// "0086" is kept.
		String s = number.replace(" ", "").replace("-", "");
		if (s.startsWith("+86")) {
			s = s.substring(3);
		}
		return s;
	}

	/**
	 * Removed characters: single and double quote, backslash, angle brackets, ampersand, percent
	 * and semicolon.
	 */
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
		// Filtering only removes characters, so equal lengths mean none were found. null counts as
		// clean.
		return text == null || fliteIllegalChar(text).length() == text.length();
	}

	/** 弹出软键盘 */
	public static void showSoftInputFromWindow(Activity activity) {
		// Needs a focused view. Without one, nothing happens.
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
		// Only SIM_STATE_READY counts. An absent, locked or unknown SIM gives false.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** 服务守护闹钟的间隔 */
	private static final long ALERT_INTERVAL = 5 * 60 * 1000;
	/**
	 * The same action, package, request code 0 and flag give an equal PendingIntent each time, so
	 * cancel in either method matches the alarm set earlier.
	 */
	private static PendingIntent getServicePendingIntent(Context context) {
		Intent intent = new Intent(BizConstant.NET_PHONE_ACCOUNT_TYPE + ".CallManageService");
		intent.setPackage(context.getPackageName());
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * 用AlarmManager定时启动呼叫管理服务，服务被杀后由闹钟重新拉起
	 */
	public static void restartCallManangerServerByAlert(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = getServicePendingIntent(context);
		// Cancelling first leaves at most one alarm with this intent.
		am.cancel(pi);
		// The first alarm fires five minutes from now and then every five minutes, waking the
		// device if needed.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ALERT_INTERVAL,
				ALERT_INTERVAL, pi);
		LogUtil.d("restartCallManangerServerByAlert");
	}

	/** 取消服务守护闹钟 */
	public static void cancalAlert(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getServicePendingIntent(context));
		LogUtil.d("cancalAlert");
	}

	/** 秒数转为 mm:ss，满一小时为 hh:mm:ss */
	public static String secToTime(int time) {
		// Zero or a negative value gives "00:00". Example: 3725 gives "01:02:05" and 125 gives
		// "02:05".
		if (time <= 0) {
			return "00:00";
		}
		int hour = time / 3600;
		int minute = time % 3600 / 60;
		int second = time % 60;
		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d", minute, second);
	}
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/** 显示用的名称；isShort 时超过6个字截断 */
	public static String getDisplayName(String name, boolean isShort) {
		if (name == null) {
			return "";
		}
		name = name.trim();
		// Length counts UTF-16 units. Example: "abcdefgh" with isShort gives "abcdef...".
		if (isShort && name.length() > 6) {
			return name.substring(0, 6) + "...";
		}
		return name;
	}
}
