/*
 * Collects the broadcast and service action names, checks for the call types this device supports,
 * and builds the device description as JSON.
 */
package com.valmezo.netphone.constant;

import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Build;

import com.valmezo.netphone.NetPhoneApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务常量：应用账号类型、业务广播action、本机支持的呼叫类型
 */
public class BizConstant {
	/** 应用账号类型，也是服务action的前缀 */
	public static final String NET_PHONE_ACCOUNT_TYPE = "com.valmezo.netphoneip";

	/** 来电时取消正在进行的下载 */
	public static final String CANCEL_DOWNLOAD_BY_CALL = NET_PHONE_ACCOUNT_TYPE + ".CANCEL_DOWNLOAD_BY_CALL";
	/** Asks the contact sync service to upload the friends waiting for upload (syncStat=0). */
	public static final String SYNC_START_ACTION = "com.valmezo.netphoneip.SYNC_START_ACTION";
	/** 取离线消息结束 */
	public static final String IM_CHECK_OFFLINEMSG_END = "com.valmezo.netphone.IM_CHECK_OFFLINEMSG_END";
	/** IM消息发送回执，extra: callback.msgid, callback.msg.tag, callback.time, callback.succ */
	public static final String IM_SENDMESSAGE_END = NET_PHONE_ACCOUNT_TYPE + ".IM_SENDMESSAGE_END";
	/** 设备解除关联，extra: nubeNumber */
	public static final String DEVICE_UNRELATED_ACTION = NET_PHONE_ACCOUNT_TYPE + ".DEVICE_UNRELATED_ACTION";

	/** 视频呼叫需要摄像头 */
	public static boolean isSupportVideoCall() {
		// True on any device with at least one camera.
		return Camera.getNumberOfCameras() > 0;
	}

	public static boolean isSupportIPCall() {
		return true;
	}

	public static boolean isSupportExtraFeature() {
		return true;
	}

	/**
	 * 注册时带给服务器的终端信息
	 */
	public static String getExtraInfoJsonString() {
		// The result has the keys model, osVersion, supportVideo (a boolean) and appVersion.
		JSONObject obj = new JSONObject();
		try {
			obj.put("model", Build.MODEL);
			obj.put("osVersion", Build.VERSION.RELEASE);
			obj.put("supportVideo", isSupportVideoCall());
			try {
				PackageInfo info = NetPhoneApplication.getContext().getPackageManager()
						.getPackageInfo(NetPhoneApplication.getContext().getPackageName(), 0);
				obj.put("appVersion", info.versionName);
			} catch (Exception e) {
				obj.put("appVersion", "");
			}
		} catch (JSONException e) {
			// With a non-null key and these values, JSONObject.put does not throw, so this empty
			// object is not expected.
			return "{}";
		}
		return obj.toString();
	}
}
