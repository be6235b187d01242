/*
 * Base class for call screens that turns broadcast actions into calls on abstract handlers, which
 * each subclass implements. onCreate registers one receiver object under two filters. Call events
 * and device-unrelated events need the sender to hold a permission. Headset events and the two
 * sticky actions are registered without it. onDestroy unregisters that receiver. The lifecycle
 * methods also report page start and end and resume and pause to MobclickAgent. Logging goes
 * through SipCallLog, tagged with the sip id that CallManageService holds at the moment of each
 * log call.
 */
package com.valmezo.netphone.ui.activity.ipcall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.valmezo.netphone.component.CommonDialog;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.utils.LogUtil;
import com.valmezo.sip.constant.CallManageConstant;
import com.valmezo.sip.service.CallManageService;
import com.valmezo.sip.utils.SipCallLog;
import com.umeng.analytics.MobclickAgent;

/**
 * Call界面的基类
 * 
 */
public abstract class CallBaseActivity extends Activity {
	protected static String TAG = "iPCall";

	@Override
	protected void onCreate(Bundle savedInstanceStated) {
		super.onCreate(savedInstanceStated);
		MobclickAgent.updateOnlineConfig(this);
		// Registering here rather than in onResume means events also reach the handlers while the
		// screen is paused or stopped, until onDestroy.
		bindBroadcast();
		CommonDialog.clearStkByActivityName(getLocalClassName());
		logD("CallBaseActivity onCreate");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
		logD("CallBaseActivity onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
		logD("CallBaseActivity onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		logD("CallBaseActivity onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A single unregister removes both filters, because they share one receiver object.
		// Nulling the field afterwards stops a second unregister, which would throw
		// IllegalArgumentException.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		logD("CallBaseActivity onDestroy");
	}

	/**
	 * Runs on the main thread, because both registrations pass no Handler. Actions are compared in
	 * order and the first match wins. Actions that match none of the branches are ignored
	 * silently.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			logD("Received Broadcast : " + intent.getAction());
			if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_NEWCALL)) {
				handleSipEventNewCall(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_INPROGRESS)) {
				handleSipEventInprogress(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_RINGING)) {
				handleSipEventRinging(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_CONNECTED)) {
				handleSipEventConnected(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_DISCONNECTED)) {
				handleSipEventDisconnected(intent);
				// After the subclass has handled the disconnect, the sticky copy is removed.
				// Otherwise a call screen created later would get this stale disconnect as soon as
				// it registers.
				removeStickyBroadcast(new Intent(CallManageConstant.SIPEVENT_ACTION_DISCONNECTED));
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_FIRST_IFRAME)) {
				handleSipEventFristIFrame(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_REINVITE)) {
				handleSipEventReinvite(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_NET_QOS)) {
				handleSipEventNetQosNotify(intent);
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
				// Media button presses and headset plug changes both go to the same handler, so it
				// has to check the action itself.
				handleHeadsetPlug(intent);
			} else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				handleHeadsetPlug(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_ADDVIDEO_FAIL)) {
				handleSipEventAddVideoFail(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_START_CAMERA_PREVIEW)) {
				handleSipEventStartCameraPreview(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_REMOTE_ROTATE)) {
				handleSipEventRemoteRotate(intent);
			} else if (intent.getAction().equals(CallManageConstant.INVALID_NETWORK_ACTION)) {
				handleNetWorkInvalid(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_MAKECALL_END)) {
				handleMakeCallEnd(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_RESET_CAMERA)) {// 重置摄像头设备
				handleResetCamera(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_REMOTE_CAMERA_STATUS)) {// 告知本地当前对端是否支持摄像头设备
				handleRemoteCameraStatus(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_NOTIFICATION_MAKEMUTE)) {
				handleNotificationMakemute(intent);
			} else if (intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_VIDEO_EFFECTS)) {
				String msgContent = intent.getStringExtra("KEY_BROADCAST_INTENT_DATA");
				LogUtil.d("CallBaseActivity 视频特效美颜sip消息:" + msgContent);
				// Content no longer than the six-character prefix is ignored. The first six
				// characters are then dropped by length alone, without checking what they are. For
				// example, "SM3VE:3" gives typeStr "3", and so type 3.
				if (!TextUtils.isEmpty(msgContent) && msgContent.length() > "SM3VE:".length()) {
					String typeStr = msgContent.substring("SM3VE:".length());
					if (!TextUtils.isEmpty(typeStr)) {
						// If parsing fails, for example with "SM3VE:x", type stays -1 and the
						// handler is still called with -1, so subclasses must accept it.
						int type = -1;
						try {
							type = Integer.parseInt(typeStr);
						} catch (NumberFormatException e) {
							LogUtil.e("视频特效美颜，参数解析错误", e);
						}
						handleSipEventVideoEffects(type);
					}
				}
			} else if (intent.getAction().equals(BizConstant.IM_SENDMESSAGE_END)) {
				handleMsgSendBackEnd(intent);
			} else if (intent.getAction().equals(BizConstant.DEVICE_UNRELATED_ACTION)) {
				handleDeviceUnrelated(intent);
			}
		}
	};

	/**
	 * 绑定receiver
	 */
	private void bindBroadcast() {
		// This filter collects the call events and the device-unrelated action, and it is
		// registered with BROADCAST_PERMISSION. Senders that lack that permission are not
		// delivered to this filter.
		IntentFilter intentFilter = new IntentFilter();
		// 订阅sipevent相关广播
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_NEWCALL);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_INPROGRESS);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_RINGING);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_CONNECTED);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_FIRST_IFRAME);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_REINVITE);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_NET_QOS);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_VIDEO_EFFECTS);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_ADDVIDEO_FAIL);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_START_CAMERA_PREVIEW);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_REMOTE_ROTATE);
		intentFilter.addAction(CallManageConstant.INVALID_NETWORK_ACTION);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_MAKECALL_END);
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_RESET_CAMERA);// 重置摄像头设备
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_REMOTE_CAMERA_STATUS);// 告知本地当前对端是否支持摄像头设备
		intentFilter.addAction(CallManageConstant.SIPEVENT_ACTION_NOTIFICATION_MAKEMUTE);
		// 订阅耳机广播
		IntentFilter plainFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		plainFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		// 订阅设备解除关联广播
		intentFilter.addAction(BizConstant.DEVICE_UNRELATED_ACTION);
		// The null scheduler makes onReceive run on the main thread, so the handlers may touch
		// views directly.
		registerReceiver(mReceiver, intentFilter, CallManageConstant.BROADCAST_PERMISSION, null);
		// 通话断开与IM发送结束是粘性广播：带权限注册收不到注册前已存的粘性广播，
		// 故与只由系统发出的耳机广播一起不带权限注册，注册时才收得到(当前耳机状态亦然)
		plainFilter.addAction(CallManageConstant.SIPEVENT_ACTION_DISCONNECTED);
		plainFilter.addAction(BizConstant.IM_SENDMESSAGE_END);
		// The same receiver is registered a second time, so one object serves both filters. Any
		// sticky intent that matches this filter is passed to onReceive right away, and the value
		// that registerReceiver returns is not used.
		registerReceiver(mReceiver, plainFilter);
	}

	/**
	 * 
	 * @Description: 记录日志
	 * @param desc
	 */
	protected void logBegin(String desc) {
		// Every log helper reads the sip id fresh, so entries are grouped under whichever call
		// CallManageService considers current when the log is written.
		SipCallLog.begin(getSipId(), desc);
	}

	protected void logEnd(String desc) {
		SipCallLog.end(getSipId(), desc);
	}

	protected void logD(String desc) {
		SipCallLog.d(getSipId(), desc);
	}

	protected void logE(String desc, Throwable e) {
		SipCallLog.e(getSipId(), desc, e);
	}

	protected String getSipId() {
		// This is a static lookup on the service on each call, not a value stored in the activity,
		// so it can change during the activity's life.
		return CallManageService.getSipId();
	}

	protected void makeToast(int resId) {
		// The string resource is resolved twice, once for the toast and once for the log line, so
		// both show the same text.
		Toast.makeText(this, this.getString(resId), Toast.LENGTH_SHORT).show();
		logD("toast show:" + this.getString(resId));
	}

	protected void makeToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		logD("toast show:" + msg);
	}

	// 以下所有方法均为抽象方法，由子类实现
	public abstract void handleSipEventNewCall(Intent intent);

	public abstract void handleSipEventInprogress(Intent intent);

	public abstract void handleSipEventRinging(Intent intent);

	public abstract void handleSipEventConnected(Intent intent);

	public abstract void handleSipEventDisconnected(Intent intent);

	public abstract void handleSipEventFristIFrame(Intent intent);

	public abstract void handleSipEventReinvite(Intent intent);

	public abstract void handleSipEventNetQosNotify(Intent intent);

	public abstract void handleHeadsetPlug(Intent intent);

	public abstract void handleSipEventAddVideoFail(Intent intent);

	public abstract void handleSipEventStartCameraPreview(Intent intent);

	public abstract void handleSipEventRemoteRotate(Intent intent);

	public abstract void handleNetWorkInvalid(Intent intent);

	public abstract void handleMakeCallEnd(Intent intent);

	public abstract void handleResetCamera(Intent intent);

	public abstract void handleRemoteCameraStatus(Intent intent);

	public abstract void handleNotificationMakemute(Intent intent);

	/**
	 * type is the integer that follows the six-character prefix, or -1 when that text is not a
	 * valid integer.
	 */
	public abstract void handleSipEventVideoEffects(int type);

	public abstract void handleMsgSendBackEnd(Intent intent);

	public abstract void handleDeviceUnrelated(Intent intent);
}
