/*
 * Posts and removes the app's notifications, each under a tag with id 0: the in-call notification
 * under "10" and a missed call under the caller's number, so cancelNotifacationById(number) clears
 * that number's missed call. Every button is a broadcast PendingIntent from buttonIntent,
 * delivered only within this package and carrying the button id, number, name, source, button
 * label and call type.
 */
package com.valmezo.netphone.ui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valmezo.baseservice.CallService;
import com.valmezo.baseservice.CallType;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphoneip.R;

/**
 * 通知栏：通话中的通知(id NOTIFY_AUDIOCALL_ID)与未接来电通知(id 为对方视讯号).
 * 按钮点击发出广播 com.notifications.intent.action.ButtonClick，由呼叫管理服务处理：
 * ButtonId 1 接听或静音，2 挂断或拒接，3 回拨，4 回到通话页面
 */
public class NotificationUtil {
	public static final String BUTTON_CLICK_ACTION = "com.notifications.intent.action.ButtonClick";
	/** 通话中通知的id */
	public static final int NOTIFY_AUDIOCALL_ID = 10;

	/**
	 * Uses the application context, so callers need no context of their own.
	 */
	private static NotificationManager getManager() {
		return (NotificationManager) NetPhoneApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static void cancelAllNotifacation() {
		getManager().cancelAll();
	}

	public static void cancelNotifacationById(String id) {
		getManager().cancel(id, 0);
	}

	private static PendingIntent buttonIntent(int buttonId, String nube, String name, int sourceId, String btnsty,
			int callType) {
		Intent intent = new Intent(BUTTON_CLICK_ACTION);
		intent.setPackage(NetPhoneApplication.getContext().getPackageName());
		intent.putExtra("ButtonId", buttonId);
		intent.putExtra("nubeNumber", nube);
		intent.putExtra("name", name);
		intent.putExtra("sourceId", sourceId);
		intent.putExtra("btnsty", btnsty);
		intent.putExtra("callType", callType);
		// PendingIntents match by request code and intent but not by extras, so with
		// FLAG_UPDATE_CURRENT a shared code would overwrite earlier extras. Callback buttons get
		// one code per number, so missed calls from different numbers keep their own number; other
		// buttons use their id.
		int requestCode = buttonId == 3 ? (nube + "#3").hashCode() : buttonId;
		return PendingIntent.getBroadcast(NetPhoneApplication.getContext(), requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * 通话中的通知.btnsty 为"接听"时是来电通知(接听、拒接)，为空时是未接通的外呼(只有挂断)，
	 * 否则第一个按钮按当前静音状态显示静音或取消静音.
	 * sourceId：0 语音通话页面，1 视频通话页面
	 */
	@SuppressWarnings("deprecation")
	public static void showNotification(String nube, String name, int sourceId, String btnsty) {
		Context context = NetPhoneApplication.getContext();
		// An incoming call is recognized by btnsty being equal to the answer label text.
		boolean incoming = context.getString(R.string.notification_answer_phone).equals(btnsty);
		boolean calling = TextUtils.isEmpty(btnsty);
		String firstBtn;
		if (incoming || calling) {
			firstBtn = btnsty;
		} else {
			// When the call is neither incoming nor dialing, the first button shows cancel-mute
			// while muted and mute otherwise.
			firstBtn = context.getString(CallService.isMute() ? R.string.notification_cancel_mute
					: R.string.notification_set_mute);
		}
		String secondBtn = context.getString(incoming ? R.string.notification_refuse : R.string.notification_hangup);
		String title = TextUtils.isEmpty(name) ? nube : name;
		// Ongoing, so it cannot be swiped away; tapping it sends button 4 carrying the first
		// button's label.
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.nube_phone_icon)
				.setContentTitle(title)
				.setContentText(context.getString(incoming ? R.string.notification_call_in
						: R.string.notification_call_on))
				.setOngoing(true)
				.setContentIntent(buttonIntent(4, nube, name, sourceId, firstBtn, CallType.CT_SIP_AUDIO));
		// A dialing call gets only the hang-up button.
		if (!calling) {
			builder.addAction(0, firstBtn, buttonIntent(1, nube, name, sourceId, firstBtn, CallType.CT_SIP_AUDIO));
		}
		builder.addAction(0, secondBtn, buttonIntent(2, nube, name, sourceId, firstBtn, CallType.CT_SIP_AUDIO));
		// Posting under the same tag each time replaces the previous in-call notification rather
		// than adding another.
		getManager().notify(String.valueOf(NOTIFY_AUDIOCALL_ID), 0, builder.build());
	}

	/** 未接来电通知：点击打开主页面，"回拨"按钮回拨对方 */
	@SuppressWarnings("deprecation")
	public static void showNoAnswerNotification(String nube, String name, int callType) {
		Context context = NetPhoneApplication.getContext();
		Intent main = new Intent(context, MainFragmentActivity.class);
		main.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, 2);
		// Needed because the activity is started from the application context, not from an
		// activity.
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.nube_phone_icon)
				.setContentTitle(TextUtils.isEmpty(name) ? nube : name)
				.setContentText(context.getString(R.string.notification_missed_call))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, nube.hashCode(), main,
						PendingIntent.FLAG_UPDATE_CURRENT))
				.addAction(0, context.getString(R.string.notification_call_back),
						buttonIntent(3, nube, name, 0, "", callType))
				.build();
		// A second missed call from the same number replaces the first one's notification.
		getManager().notify(nube, 0, notification);
	}
}
