/*
 * Logs call events under one tag and prefixes each line with the session id in brackets, e.g.
 * "[s1] begin hangup", so one call's lines can be filtered together.
 */
package com.valmezo.sip.utils;

import android.util.Log;

/**
 * 呼叫相关日志：每条日志带上当前sip会话id
 */
public class SipCallLog {
	private static final String TAG = "SipCall";

	public static void d(String sid, String msg) {
		Log.d(TAG, "[" + sid + "] " + msg);
	}

	public static void e(String sid, String msg, Throwable e) {
		Log.e(TAG, "[" + sid + "] " + msg, e);
	}

	public static void begin(String sid, String msg) {
		Log.d(TAG, "[" + sid + "] begin " + msg);
	}

	public static void end(String sid, String msg) {
		Log.d(TAG, "[" + sid + "] end " + msg);
	}
}
