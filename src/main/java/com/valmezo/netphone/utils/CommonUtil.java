package com.valmezo.netphone.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphoneip.R;

/**
 * 通用工具
 */
public class CommonUtil {
	/** 服务守护闹钟的间隔 */
	private static final long ALERT_INTERVAL = 5 * 60 * 1000;
	private static long lastClickTime = 0;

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
		am.cancel(pi);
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

	/** 按性别取默认头像：1 男，2 女，其他为通用头像 */
	public static int getHeadIdBySex(String sex) {
		if ("1".equals(sex)) {
			return R.drawable.contact_head_male;
		} else if ("2".equals(sex)) {
			return R.drawable.contact_head_female;
		}
		return R.drawable.contact_head_default;
	}

	/** 显示用的名称；isShort 时超过6个字截断 */
	public static String getDisplayName(String name, boolean isShort) {
		if (name == null) {
			return "";
		}
		name = name.trim();
		if (isShort && name.length() > 6) {
			return name.substring(0, 6) + "...";
		}
		return name;
	}

	/** 500毫秒内的再次点击视为连击 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
