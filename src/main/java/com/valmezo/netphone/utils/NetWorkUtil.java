package com.valmezo.netphone.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
		return isNetworkConnected(context) && !isWifiConnected(context);
	}

	/** 提示网络不可用 */
	public static void networkError(Context context) {
		Toast.makeText(context, R.string.no_network_connect, Toast.LENGTH_SHORT).show();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
