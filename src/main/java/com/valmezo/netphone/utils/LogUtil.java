package com.valmezo.netphone.utils;

import android.util.Log;

/**
 * The app's log: the calling class and method are the tag.
 */
public class LogUtil {

	private static final String TAG = "NetPhone";

	public static void d(String msg) {
		Log.d(TAG, caller() + " " + msg);
	}

	public static void e(String msg) {
		Log.e(TAG, caller() + " " + msg);
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, caller() + " " + msg, t);
	}

	public static void begin(String msg) {
		Log.d(TAG, caller() + " begin " + msg);
	}

	public static void end(String msg) {
		Log.d(TAG, caller() + " end " + msg);
	}

	private static String caller() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		if (trace.length < 3) {
			return "";
		}
		String cls = trace[2].getClassName();
		return cls.substring(cls.lastIndexOf('.') + 1) + "." + trace[2].getMethodName();
	}
}
