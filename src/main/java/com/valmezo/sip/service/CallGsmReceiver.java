/*
 * Broadcast receiver that ends the app's own call whenever the cellular phone starts ringing, goes
 * off-hook or places an outgoing call. A call counts as active when CallTools reports a connection
 * or a called flag, or when CallStatus is not idle. In that case CallService hangs it up and the
 * reason is logged. The idle phone state is only logged.
 */
package com.valmezo.sip.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.valmezo.baseservice.CallService;
import com.valmezo.baseservice.CallStatus;
import com.valmezo.sip.utils.SipCallLog;

public class CallGsmReceiver extends BroadcastReceiver {
	private static final String TAG = "CallGsmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
				String phoneNumber = intent
						.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				Log.d(TAG, "[GSM] is ringing:" + phoneNumber);
				// The same three-way check is repeated for each trigger, and any one condition
				// being true is enough to hang up.
				if(CallTools.isConnect() || CallTools.getIsCalled() || CallStatus.getStatus() != CallStatus.CS_Idle){
					CallService.instance().hangupCall();
					SipCallLog.d(CallManageService.getSipId(), "系统电话在启动振铃时 主动挂断电话");
				}
			}else if(TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
				Log.d(TAG, "[GSM] is receive");
				if(CallTools.isConnect() || CallTools.getIsCalled() || CallStatus.getStatus() != CallStatus.CS_Idle){
					CallService.instance().hangupCall();
					SipCallLog.d(CallManageService.getSipId(), "系统电话在转入通话时 主动挂断电话");
				}
			}else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
				Log.d(TAG, "[GSM] is hangoff");
			}
		}else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
			String outPhoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			Log.d(TAG, "[GSM] tel out:" + outPhoneNumber);
			if(CallTools.isConnect() || CallTools.getIsCalled() || CallStatus.getStatus() != CallStatus.CS_Idle){
				CallService.instance().hangupCall();
				SipCallLog.d(CallManageService.getSipId(), "系统电话在发起外呼时 主动挂断电话");
			}
		}
	}
}
