package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * STAND-IN for the Umeng analytics SDK (no registry serves it): events are only logged.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
		Log.d("MobclickAgent", "onEvent " + eventId);
	}
}
