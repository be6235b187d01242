package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * STAND-IN for the Umeng analytics SDK, which no registry serves: events go to the log only.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
		Log.d("MobclickAgent", "event " + eventId);
	}
}
