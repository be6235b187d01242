/*
 * Broadcast receiver that may restart the call-management service when saved login credentials
 * hold a valid token, on devices whose CPU ABI is not plain armeabi. On a connectivity change,
 * losing the network cancels the restart alarm and stops there, while regaining it schedules an
 * alarm-driven restart first. Other broadcasts go straight to the credential check. The token is
 * then verified on a new thread, and only a valid token starts the service and schedules the alarm
 * check.
 */
package com.valmezo.sip.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.utils.CommonUtil;
import com.valmezo.netphone.utils.LogUtil;
import com.valmezo.netphone.utils.NetWorkUtil;
import com.valmezo.netphone.utils.SyncLoginAction;
import com.valmezo.sip.utils.SipCallLog;

/**
 * 系统启动监听广播
 * 
 */
public class BootReceiver extends BroadcastReceiver {
	private static final int MSG_TOKEN_VALID = 1000;
	private static final int MSG_TOKEN_INVALID = 1001;
	private Context mContext = null; 
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TOKEN_VALID:
				break;
			case MSG_TOKEN_INVALID:
				break;
			}
		}
	};
	@Override
	public void onReceive(final Context context, Intent intent) {
		mContext = context;
		SipCallLog.d(CallManageService.getSipId(), "BootReceiver action = "+intent.getAction());
		String cpuAbi = Build.CPU_ABI;
		// Devices reporting the armeabi ABI only get a log entry; nothing is started or cancelled.
		if ("armeabi".equals(cpuAbi)) {
			SipCallLog.d(CallManageService.getSipId(), "BootReceiver ARMEABI_CPU is lower, Don't start CallManageService");
		}else{
			if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				// When the network is lost the alarm is cancelled and the method returns before
				// any credential check.
				if(!NetWorkUtil.isNetworkConnected(context)){//断网
					LogUtil.d("网络变更：网络不可用,cancalAlert");
					CommonUtil.cancalAlert(context);
					return;
				}else{
					LogUtil.d("网络变更：网络可用，restartCallManangerServerByAlert");
					CommonUtil.restartCallManangerServerByAlert(context);
				}
				
			}
			final DaoPreference daoPref = DaoPreference.getInstance(mContext);
			
			// All three saved values must be non-empty; if any is missing, the receiver logs it
			// and starts nothing.
			final String token = daoPref.getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");
			final String nubeNumber = daoPref.getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
			final String pwd = daoPref.getKeyValue(PrefType.LOGIN_PASSWORD, "");
			
			SipCallLog.d(CallManageService.getSipId(), "BootReceiver old parameter nubeNumber:"+nubeNumber);
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(nubeNumber) && !TextUtils.isEmpty(pwd)) {
				// verifyToken runs on its own thread rather than inside onReceive, and the
				// Runnable reads the captured final context and credential values.
				new Thread(new Runnable() {
					public void run() {
						boolean isTokenValid = SyncLoginAction.verifyToken(token);
						if (isTokenValid) {
							Intent serviceIntent = new Intent(CallManageService.SERVICE_ACTION);
							// a service intent must name its package (required from Android 5.0)
							serviceIntent.setPackage(context.getPackageName());
							context.startService(serviceIntent);
							SipCallLog.d(CallManageService.getSipId(), "BootReceiver Token is valid, start CallManageService.");
							// On a connectivity-change broadcast this schedules the alarm restart
							// again after the one already requested above.
							CommonUtil.restartCallManangerServerByAlert(context);
							SipCallLog.d(CallManageService.getSipId(), "check service by AlarmManager");
						}else{
							SipCallLog.d(CallManageService.getSipId(), "BootReceiver Token is invalid,not start CallManageService");	
						}
					}
				}).start();
			}else{
				SipCallLog.d(CallManageService.getSipId(), "BootReceiver some parameters is empty, Don't start CallManageService");
			}
		}
	}
}
