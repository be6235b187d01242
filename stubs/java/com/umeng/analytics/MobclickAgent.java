package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the Umeng analytics and online-config SDK, which no registry serves.
 * Analytics calls are kept in {@link #events} instead of being sent to Umeng; the online config
 * is {@link #configParams}, empty until a test or a try fills it (Umeng's server can't be reached).
 */
public class MobclickAgent {

	/** Each call recorded as "event id", "page:name" or "error:text". */
	public static final List<String> events = new ArrayList<String>();
	/** The online config parameters getConfigParams answers from. */
	public static final Map<String, String> configParams = new HashMap<String, String>();

	public static synchronized void onEvent(Context context, String eventId) {
		events.add(eventId);
	}

	public static synchronized void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
		events.add(eventId + "=" + value);
	}

	public static synchronized void reportError(Context context, String error) {
		events.add("error:" + error);
	}

	public static synchronized void onPageStart(String page) {
		events.add("page:" + page);
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	/** The online config value for the key, "" when there is none. */
	public static synchronized String getConfigParams(Context context, String key) {
		String value = configParams.get(key);
		return value == null ? "" : value;
	}
}
