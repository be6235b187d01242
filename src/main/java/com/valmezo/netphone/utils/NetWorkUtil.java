/*
 * Answers network questions from the ConnectivityManager's active network, treating a missing
 * manager or network as disconnected. checkNetworkType maps the transport type, and the radio
 * subtype for mobile, to the app's own numeric codes.
 */
package com.valmezo.netphone.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.valmezo.netphoneip.R;

/**
 * Network state from the ConnectivityManager.
 */
public class NetWorkUtil {

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Connected, but not over Wi-Fi (mobile data). */
	public static boolean isNotWifiConnected(Context context) {
		// True for any connected network that is not Wi-Fi, including Ethernet.
		return isNetworkConnected(context) && !isWifiConnected(context);
	}

	/**
	 * 当前网络类型：0 无网络，4 wifi，5 2G，6 3G(WCDMA/HSPA)，7 4G，8 CDMA，9 EVDO，10 eHRPD，
	 * 11 有线网络，其他移动网络 1
	 */
	public static int checkNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Example: Wi-Fi gives 4 and Ethernet 11. Any other transport type gives 1.
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return 4;
			case ConnectivityManager.TYPE_ETHERNET:
				return 11;
			case ConnectivityManager.TYPE_MOBILE:
				// Example: LTE gives 7 and HSPAP gives 6. A subtype not listed gives 1.
				switch (info.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
						return 5;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						return 6;
					case TelephonyManager.NETWORK_TYPE_LTE:
						return 7;
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						return 8;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						return 9;
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						return 10;
					default:
						return 1;
				}
			default:
				return 1;
		}
	}

	/** 提示网络不可用 */
	public static void networkError(Context context) {
		Toast.makeText(context, R.string.no_network_connect, Toast.LENGTH_SHORT).show();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when there is no manager or no active network. Every caller above checks
		// for null.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
