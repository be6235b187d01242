/*
 * Keeps the app's settings in one private SharedPreferences file, each stored as a string under
 * the name of its PrefType constant. Callers share one instance from getInstance, which builds it
 * from the application context.
 */
package com.valmezo.netphone.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept as strings in SharedPreferences under the PrefType names.
 */
public class DaoPreference {

	/**
	 * Stored keys are the constant names, so renaming or removing a constant leaves its saved
	 * value unreachable.
	 */
	public enum PrefType {
		BEFORE_LOGIN_NUMBER,
		CUSTOM_SERVICE_PHONE,
		KEY_ACD_CENTER_URL,
		KEY_BAIKU_UNIFIEDSERVICET_URL,
		KEY_BOOT_STRAP_IP_1,
		KEY_BOOT_STRAP_PORT_1,
		KEY_ECHO_TAIL,
		KEY_ECHO_TAIL_URL,
		KEY_FILE_UPLOAD_URL,
		KEY_FOR_SIP_REG_OK,
		KEY_GALNEFEN_INFO_6_CONTENT,
		KEY_GALNEFEN_INFO_6_TITLE,
		KEY_GALNEFEN_INFO_6_URL,
		KEY_GALNEFEN_INFO_7,
		KEY_MESSAGE_SHARE_URL,
		KEY_NOTIFICATION_IDS,
		KEY_ROUTECENTER_BACKUP_PORT,
		KEY_ROUTECENTER_BACKUP_URL,
		KEY_ROUTECENTER_MAIN_PORT,
		KEY_ROUTECENTER_MAIN_URL,
		KEY_TOKEN_CHECK_URL,
		KEY_USER_INFO_URL,
		LOGIN_ACCESSTOKENID,
		LOGIN_MOBILE,
		LOGIN_NUBENUMBER,
		LOGIN_NUMBER_CHANGE,
		LOGIN_PASSWORD,
		LOGIN_USER_UUID,
		MEDIA_AUTOADJUST_STATUS_SET,
		MESSAGE_LIST_FOR_REJECT,
		NOT_WIFI_DATACONSUME_ALERT_4_NOTICE,
		PHONE_CALL_RUNNING,
		USER_INFO_GET_SUCC,
		USER_NICKNAME,
		USER_REMARK_NAME,
		VALUE_SPEEX_QUALITY_SET,
		VALUE_UPLOAD_BWSTEP_SET,
		VALUE_VIDEO_FORMAT_SET,
		VALUE_VIDEO_FORMAT_VGA
	}

	private static final String PREF_NAME = "netphone_pref";
	private static DaoPreference instance;
	private final SharedPreferences sp;

	private DaoPreference(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized DaoPreference getInstance(Context context) {
		// A new instance is made when none exists or when the context now returns a different
		// SharedPreferences object than the one held.
		if (instance == null || instance.sp != context.getApplicationContext()
				.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)) {
			instance = new DaoPreference(context);
		}
		return instance;
	}

	public String getKeyValue(PrefType key, String defValue) {
		// defValue is returned when the key was never set.
		return sp.getString(key.name(), defValue);
	}

	public boolean setKeyValue(PrefType key, String value) {
		// commit writes synchronously and returns true only when the write succeeded.
		return sp.edit().putString(key.name(), value).commit();
	}
}
