/*
 * Reads device facts (Android id, CPU files under /proc and /sys, core count, total memory) and
 * wraps two system calls. The file readers return an empty map or empty string instead of throwing
 * when a file cannot be read.
 */
package com.valmezo.netphone.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.valmezo.netphone.NetPhoneApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 设备信息与系统界面相关的工具
 */
public class AndroidUtil {

	/** 设备唯一标识(ANDROID_ID) */
	public static String getDeviceUniqueId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null or empty id becomes "unknown", so callers always get a non-empty value.
		return TextUtils.isEmpty(id) ? "unknown" : id;
	}

	public static String getString(int resId) {
		return NetPhoneApplication.getContext().getString(resId);
	}

	/** 收起通知栏 */
	public static void collapseStatusBar(Context context) {
		// ACTION_CLOSE_SYSTEM_DIALOGS closes the notification shade along with other system
		// dialogs.
		context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/** /proc/cpuinfo 的 "名称 : 值" 各行 */
	public static Map<String, String> fetchCpuInfo() {
		Map<String, String> info = new HashMap<String, String>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				int index = line.indexOf(':');
				// index > 0 skips lines with no colon and lines that start with one. Example:
				// "processor : 3" gives key "processor" and value "3". Names repeat once per core,
				// so later lines overwrite earlier ones and the map holds the last core's values.
				if (index > 0) {
					info.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
				}
			}
			reader.close();
		} catch (IOException e) {
			LogUtil.e("fetchCpuInfo", e);
		}
		return info;
	}

	/** cpu最大频率(KHz)，读不到时为空串 */
	public static String getCpuFrequence() {
		try {
			BufferedReader reader = new BufferedReader(
					new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			// The file holds one number, and trim drops the trailing newline.
			String freq = reader.readLine();
			reader.close();
			return freq == null ? "" : freq.trim();
		} catch (IOException e) {
			return "";
		}
	}

	public static int getNumCores() {
		return Runtime.getRuntime().availableProcessors();
	}

	/** 总内存(字节) */
	public static long getTotalMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memInfo);
		// totalMem is in bytes.
		return memInfo.totalMem;
	}
}
