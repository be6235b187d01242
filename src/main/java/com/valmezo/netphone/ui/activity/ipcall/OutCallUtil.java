/*
 * Gathers the call helpers that sit around CallingData and IpCallActivity. makeNormalCall filters
 * out empty numbers, double taps and an already running call page, then starts the call page with
 * the number, direction and media type as extras. insertCallRecord reads the finished call out of
 * CallingData and writes one row to the call-record provider, so it must run before CallingData is
 * fully reset. The notification methods choose the button label from the call status and hand it
 * to NotificationUtil.
 */
package com.valmezo.netphone.ui.activity.ipcall;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;

import com.valmezo.baseservice.CallService;
import com.valmezo.baseservice.CallType;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.NotificationUtil;
import com.valmezo.netphone.utils.CommonUtil;
import com.valmezo.netphone.utils.LogUtil;
import com.valmezo.netphoneip.R;
import com.valmezo.sip.constant.CallManageConstant;

/**
 * 呼叫相关的工具：发起呼叫、接入号判断、来电检查、通话记录、通话通知
 */
public class OutCallUtil {
	/**
	 * Time of the last accepted click for isFastDoubleClick(int). It is separate from CommonUtil's
	 * 500 ms guard and is updated only when a click is accepted.
	 */
	private static long lastClickTime = 0;

	/**
	 * 发起呼叫，打开外呼页面.callType：101 音频，102 视频
	 */
	public static void makeNormalCall(Context context, String number, int callType) {
		// The empty check runs first, so an empty number returns without touching CommonUtil's
		// click time. A non-empty number tapped within 500 ms of the last accepted tap is dropped.
		if (TextUtils.isEmpty(number) || CommonUtil.isFastDoubleClick()) {
			return;
		}
		// If the call page is already running, the request is logged and dropped, so a second call
		// page is never opened.
		if (IpCallActivity.callPageInRunning) {
			LogUtil.d("makeNormalCall 已在通话页面，不再呼叫 " + number);
			return;
		}
		Intent intent = new Intent(context, IpCallActivity.class);
		intent.putExtra(IpCallActivity.CALL_NUMBER, number);
		intent.putExtra(IpCallActivity.CALL_STATE_TYPE, IpCallActivity.CALL_OUT);
		intent.putExtra(IpCallActivity.CALL_TYPE, callType);
		// A non-Activity context, such as a service or the application, has no task to start into,
		// and Android requires FLAG_ACTIVITY_NEW_TASK in that case.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// 上一通话留下的挂断粘性广播会让新的呼叫页面立即关闭
		context.removeStickyBroadcast(new Intent(CallManageConstant.SIPEVENT_ACTION_DISCONNECTED));
		context.startActivity(intent);
	}

	/** 400、800开头的号码是ACD接入号，呼叫前要向ACD中心取坐席号码 */
	public static boolean isACDAccessNumber(String number) {
		// Example: "4001234567" and "8001234567" match, "14001234567" does not, and null gives
		// false.
		return number != null && (number.startsWith("400") || number.startsWith("800"));
	}

	/**
	 * 是否接听此号码的来电和消息：只接好友与客服号码的，拒接陌生人
	 */
	public static boolean recieverCallAndMsg(String number) {
		if (TextUtils.isEmpty(number)) {
			return false;
		}
		// The stored preference is one string, and contains is a substring test. A number found
		// anywhere inside it passes, including one that is part of a longer stored number.
		String serviceNumbers = NetPhoneApplication.getPreference().getKeyValue(PrefType.CUSTOM_SERVICE_PHONE, "");
		if (serviceNumbers.contains(number)) {
			return true;
		}
		// Otherwise the number is accepted only if the friend table has a row for it. A new DAO is
		// built on every call.
		return new NetPhoneDaoImpl(NetPhoneApplication.getContext()).queryFriendInfoByNube(number) != null;
	}

	/**
	 * 把当前通话写入通话记录：方向(0 呼出，1 呼入，2 未接)、类型(101 音频，102 视频)、开始时间，
	 * lastTime 为通话持续的秒数(未接通为0)
	 */
	public static void insertCallRecord(boolean isVideo) {
		// Nothing is written once CallingData has been fully reset, because reset(true) empties
		// number. Call this before that reset.
		if (TextUtils.isEmpty(CallingData.getNumber())) {
			return;
		}
		// An unset end time (0) falls back to the current time. An unset start time then falls
		// back to that end time.
		long end = CallingData.getEndtime() > 0 ? CallingData.getEndtime() : System.currentTimeMillis();
		long connected = CallingData.getConnectedtime();
		ContentValues values = new ContentValues();
		values.put("contactId", CommonUtil.getUUID());
		values.put("nubeNumber", CallingData.getNumber());
		values.put("number", CallingData.getPhoneNum());
		values.put("name", CallingData.getName());
		values.put("callDirection", CallingData.getType());
		// The video flag overrides the stored call type.
		values.put("callType", isVideo ? CallType.CT_SIP_AV : CallingData.getCalltype());
		values.put("time", CallingData.getStarttime() > 0 ? CallingData.getStarttime() : end);
		values.put("headUrl", CallingData.getImageUrl());
		// Duration in whole seconds, truncated. For example, connected at 10000 ms and ended at
		// 75500 ms gives 65. A call that never connected records 0.
		values.put("lastTime", connected > 0 ? (end - connected) / 1000 : 0);
		values.put("dataType", 0);
		// Only missed calls (direction 2) are marked as new.
		values.put("isNew", CallingData.getType() == 2 ? 1 : 0);
		NetPhoneApplication.getContext().getContentResolver().insert(ProviderConstant.NETPHONE_CALLRECORDS_URI, values);
		LogUtil.d("insertCallRecord " + CallingData.getNumber() + " direction " + CallingData.getType());
	}

	/** seconds秒内的再次点击视为连击 */
	public static boolean isFastDoubleClick(int seconds) {
		long time = System.currentTimeMillis();
		// seconds * 1000L multiplies in long, so a large seconds value cannot overflow int. A
		// rejected click leaves lastClickTime alone. With seconds 2, a click 1.5 s after an
		// accepted one is rejected, and a click 2.5 s after it is accepted. The check uses the
		// wall clock, so changing the clock moves the window.
		if (time - lastClickTime < seconds * 1000L) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** 对方挂断时振动提示 */
	public static void vibratorWhenEndCall() {
		Vibrator vibrator = (Vibrator) NetPhoneApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// A single 500 ms vibration. If there is no vibrator service, nothing happens.
			vibrator.vibrate(500);
		}
	}

	private static String getString(int resId) {
		return NetPhoneApplication.getContext().getString(resId);
	}

	private static String muteLabel() {
		// The label names the action that flips the current state: cancel-mute while muted,
		// set-mute otherwise.
		return getString(CallService.isMute() ? R.string.notification_cancel_mute : R.string.notification_set_mute);
	}

	/** 外呼或来电中的通知：来电时可接听、拒接，外呼未接通时只可挂断(接通前不能静音) */
	public static void pushNotifacation(int calltype, int status, String name, String number, Class<?> cls) {
		// Status 1 (incoming) gets an answer button and status 2 (in call) a mute toggle. Any
		// other status gets an empty label, so an outgoing call shows no mute button before it
		// connects.
		String btnsty = status == 1 ? getString(R.string.notification_answer_phone) : status == 2 ? muteLabel() : "";
		// The video call page is source 1 and any other class is source 0, matching the sourceId
		// values of pushNotifacationForCallOn.
		NotificationUtil.showNotification(number, name, cls == IpVedioConnectedActivity.class ? 1 : 0, btnsty);
	}

	/** 通话中的通知.sourceId：0 语音通话页面，1 视频通话页面 */
	public static void pushNotifacationForCallOn(int sourceId, int calltype, int status, String name, String number,
			Class<?> cls) {
		// The button is always the mute toggle, whatever the status.
		NotificationUtil.showNotification(number, name, sourceId, muteLabel());
	}

	/** 未接来电的通知，可回拨 */
	public static void pushNotifacationForNoAnswer(int status, int calltype, String name, String number,
			Class<?> cls) {
		NotificationUtil.showNoAnswerNotification(number, name, calltype);
	}
}
