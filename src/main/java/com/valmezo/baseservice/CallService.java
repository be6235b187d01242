/*
 * Routes an application's call requests either to the SIP stack through SipService or to the PSTN
 * line through PstnService, and drives the phone's control panel hardware through CtrlPanel. Each
 * call-control method reads the shared static state in CallType, CallStatus and PhoneStatus to
 * choose the path. Stack events come back in through the static sendMessage, which updates that
 * same state and the panel before passing the event to the registered ICallServiceCallback.
 * makeCall stores the requested SIP media in sipCallType so later in-progress and ringing events
 * can restore the call type. The disconnect event then resets every piece of per-call state.
 */
package com.valmezo.baseservice;

import com.valmezo.callback.ICallServiceCallback;
import com.valmezo.callback.ICtrlPanalDigitKeyCallback;
import com.valmezo.callback.ICtrlPanalFuncKeyCallback;
import com.valmezo.callback.ICtrlPanalSystemKeyCallback;
import com.valmezo.callback.IPhoneStatusChangedCallback;
import com.valmezo.callback.IPstnCallLogCallBack;
import com.valmezo.callback.ImSpecialCallback;
import com.valmezo.pstnsdk.CmdParser;
import com.valmezo.pstnsdk.ComConstant;
import com.valmezo.pstnsdk.CtrlPanel;
import com.valmezo.pstnsdk.PhoneStatusSync;
import com.valmezo.sipsdk.SipConstant;
import com.valmezo.voipsdk.paramdef.BootStrapInfo;
import com.valmezo.voipsdk.paramdef.NegoInfoParam;
import com.valmezo.voipsdk.paramdef.PresenceParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly every instance method forwards its arguments unchanged to SipService.instance() and
 * returns its result, so behaviour and return codes there are SipService's own.
 */
public class CallService {

	private static final String TAG = "SDK-JAVA-CALLS";
	/**
	 * Lazily created by instance(); all the call state itself lives in static fields, so the
	 * instance only carries methods.
	 */
	private static CallService cs = null;
	/**
	 * Kept static because the static sendMessage and sendPresence must reach it; set through the
	 * instance method setCallServiceCallback.
	 */
	private static ICallServiceCallback iCallServiceCb = null;
	private static ImSpecialCallback imSpecialCallback = null;
	/**
	 * Set by makeCall for any non-PSTN call and cleared on disconnect or by hangupCall, which
	 * relies on it to hang up a SIP call whose type is not yet a normal SIP call.
	 */
	public static boolean isStartSipCall = false;
	/**
	 * Media type requested by the last makeCall; in-progress and ringing events copy it back into
	 * CallType, and a failed makeCall or a disconnect resets it to idle.
	 */
	private static int sipCallType = CallType.CT_IDLE;
	/**
	 * Reflects only the stack start/stop events seen by sendMessage, not the return value of
	 * startSip.
	 */
	private static boolean isStackStart = false;
	
	public static CallService instance() {
		if (cs == null) {
			cs = new CallService();
		}
		return cs;
	}

	public boolean initSip() {
		return SipService.instance().initSip();
	}

	public boolean unInitSip() {
		return SipService.instance().unInitSip();
	}

	public boolean startSip(int devType, int netType, int os, int usrType,
			String mainRCIp, int mainRCPort, String backRCIp, int backRCPort,
			NegoInfoParam negoinfo, String uniqueId) {
		return SipService.instance().start(devType, netType, os, usrType,
				mainRCIp, mainRCPort, backRCIp, backRCPort, negoinfo,
				uniqueId);
	}

	/**
	 * The PSTN side starts with no phone-status notify target; makeCall and incoming SIP calls
	 * later point it at the SIP service, and a disconnect clears it again.
	 */
	public boolean startPstn() {
		PhoneStatusSync.instance().setPhoneStatusNotifyCallback(null);
		PstnService.instance().start();
		CtrlPanel.instance().init();
		return true;
	}

	/**
	 * Skips SipService.stop() and reports success when no stack-start-ok event has arrived since
	 * the last start failure or stop.
	 */
	public boolean stopSip() {
		if (isStackStart) {
			return SipService.instance().stop();
		} else {
			return true;
		}
	}

	public boolean stopPstn() {
		PstnService.instance().stop();
		CtrlPanel.instance().uninit();
		return true;
	}

	public int register(String usrId, String accessToken,
			BootStrapInfo[] bsInfoArr, boolean isForce, boolean isNetChg,
			int presenceStatus, boolean isSubscribe, String extraInfoJson) {
		return SipService.instance().register(usrId, accessToken, bsInfoArr,
				isForce, isNetChg, presenceStatus, isSubscribe, extraInfoJson);
	}

	public int unregister() {
		ManageLog.D(TAG, "unregister()");
		return SipService.instance().unregister();
	}

	/**
	 * Returns 0 for a null or empty URI without touching any state, and 0 for a PSTN call, which
	 * is placed by sending the number as a redial DTMF string.
	 */
	public long makeCall(String calleeUri, int callType) {
		if (calleeUri == null || calleeUri.equals("")) {
			return 0;
		}
		long ret = 0;

		if (callType == CallType.CT_PSTN) {
			PstnService.instance().sendRedialDtmf(calleeUri);
		} else {
			// Type and processing status are set before the stack is called so that events raised
			// while the call is being placed already see a SIP call.
			CallType.setType(callType);
			CallStatus.setStatus(CallStatus.CS_Processing);

			// With pre-dialing enabled, the panel is powered only from the idle or offline phone
			// state; otherwise it is always switched to VoIP and powered.
			if (ComConstant.isPreDialing) {
				if (PhoneStatus.getStatus() == PhoneStatus.PS_IDLE || PhoneStatus.getStatus() == PhoneStatus.CPS_OFFLINE) {
					CtrlPanel.instance().ctlVoipOn();
					CtrlPanel.instance().ctlPowerOn();
				}
			} else {
				CtrlPanel.instance().ctlVoipOn();
				CtrlPanel.instance().ctlPowerOn();
			}
			// An idle phone is moved to handsfree and listeners are told, so the disconnect
			// handler later finds PS_ON_HANDSFREE and turns the panel back off.
			if (PhoneStatus.getStatus() == PhoneStatus.PS_IDLE) {
				CtrlPanel.instance().ctlHandfreeLightOn();

				PhoneStatus.setStatus(PhoneStatus.PS_ON_HANDSFREE);
				PhoneStatusSync.instance().iPSChangedCb.onPhoneStatusChanged();
			}
			isStartSipCall = true;
			PhoneStatusSync.instance().setPhoneStatusNotifyCallback(SipService.getService());

			if (callType == CallType.CT_SIP_AUDIO) {
				sipCallType = CallType.CT_SIP_AUDIO;
				ret = SipService.instance().makeCall(calleeUri, CallConstant.call_media_audio);
			} else if (callType == CallType.CT_SIP_AV) {
				sipCallType = CallType.CT_SIP_AV;
				ret = SipService.instance().makeCall(calleeUri, CallConstant.call_media_audiovideo);
			}
		}
		// A negative result from SipService clears the remembered and current call type;
		// CallStatus stays at CS_Processing here.
		if (ret < 0)
		{
			sipCallType = CallType.CT_IDLE;
			CallType.setType(CallType.CT_IDLE);
		}

		return ret;
	}

	/**
	 * SIP calls return the stack's result, while a PSTN answer and any other call type return 0.
	 */
	public int answerCall() {
		if (CallType.isSipNormalCall() || CallType.isSipConfCall()) {
			ManageLog.D(TAG, "answerCall()");
			return SipService.instance().answerCall();
		}

		if (CallType.getType() == CallType.CT_PSTN) {
			PstnService.instance().answerCall();
		}

		return 0;
	}

	/**
	 * Video is muted before the type check, so the camera is turned off even when no SIP call is
	 * answered and 0 is returned.
	 */
	public int answerCallWithCloseCamera() {
		setVideoMute(true);
		if (CallType.isSipNormalCall() || CallType.isSipConfCall()) {
			ManageLog.D(TAG, "answerCallWithCloseCamera()");
			return SipService.instance().answerCall();
		}

		return 0;
	}

	/**
	 * Status goes to CS_Idle before the stack is asked to refuse the call; non-normal SIP calls
	 * get RESULT_ERR_CALL_TYPE.
	 */
	public int forbiddenCall() {
		if (CallType.isSipNormalCall()) {
			CallStatus.setStatus(CallStatus.CS_Idle);
			return SipService.instance().forbiddenCall();
		}
		return CallConstant.RESULT_ERR_CALL_TYPE;
	}

	public int rejectCall() {
		if (CallType.isSipNormalCall()) {
			return SipService.instance().rejectCall();
		}
		return CallConstant.RESULT_ERR_CALL_TYPE;

	}

	/**
	 * Checks run in order: a normal SIP call, then PSTN (always returns 0), then a call started by
	 * makeCall whose type is not a normal SIP call, which clears isStartSipCall before hanging up
	 * through SIP; otherwise nothing is done and 0 is returned.
	 */
	public int hangupCall() {
		if (CallType.isSipNormalCall()) {
			return SipService.instance().hangupCall();
		}

		if (CallType.getType() == CallType.CT_PSTN) {
			PstnService.instance().hangupCall();
			return 0;
		}

		if (isStartSipCall) {
			isStartSipCall = false;

			return SipService.instance().hangupCall();
		}

		return 0;
	}
	
	/**
	 * Unlike hangupCall, both hangupCall2 and hangupCallN go to SipService regardless of call type
	 * or flags.
	 */
	public int hangupCall2()
	{
		return SipService.instance().hangupCall2();
	}

	public int hangupCallN(int reason)
	{
		return SipService.instance().hangupCallN(reason);
	}
	
	/**
	 * updateMedia, acceptUpdate and rejectUpdate only act on normal SIP calls; a confirmed
	 * re-INVITE later flips CallType between audio and audio-video in sendMessage.
	 */
	public int updateMedia(int newMedia) {
		if (CallType.isSipNormalCall()) {
			return SipService.instance().updateMedia(newMedia);
		} else {
			return CallConstant.RESULT_ERR_CALL_TYPE;
		}
	}

	public int acceptUpdate() {
		if (CallType.isSipNormalCall()) {
			return SipService.instance().acceptUpdate();
		} else {
			return CallConstant.RESULT_ERR_CALL_TYPE;
		}
	}

	public int rejectUpdate() {
		if (CallType.isSipNormalCall()) {
			return SipService.instance().rejectUpdate();
		} else {
			return CallConstant.RESULT_ERR_CALL_TYPE;
		}
	}

	public void adjustRemoteVideoBitrate(int iBitrate) {

	}

	public boolean setVideoMute(boolean isMute) {
		return SipService.instance().setVideoMute(isMute);
	}
	
	public int subscribeContactList()
	{
		return SipService.instance().subscribeContactList();
	}
	
	public int subscribeContact(String[] uriArr)
	{
		return SipService.instance().subscribeContact(uriArr);
	}
	
	public int unSubscribeContact(String[] contacts)
	{
		return SipService.instance().unSubscribeContact(contacts);
	}
	
	public int unSubscribeContactList()
	{
		return SipService.instance().unSubscribeContactList();
	}

	
	public int publishPresence(int status) 
	{
		return SipService.instance().publishPresence(status);
	}
	
	public int pullContatctsStatus(String[] usrs) 
	{
		return SipService.instance().pullContatctsStatus(usrs);
	}

	public int sendImLongMsg(String dstnum, String message) 
	{
		return SipService.instance().sendImLongMsg(dstnum, message);
	}
	
	public int sendShortMsg(String dstnum, String message) 
	{
		return SipService.instance().sendShortMsg(dstnum, message);
	}
	
	
	 public int OccupyingAgent(String nubeNum, int occupyingTimeSec, String guid,
             int notifyTimeOut, int isForceSetBusy, int isNeedCallback)
	 {
		 return SipService.instance().OccupyingAgent(nubeNum, occupyingTimeSec, guid, notifyTimeOut, isForceSetBusy, isNeedCallback);
	 }

	public boolean isIpAddressChanged()
	{
		return SipService.instance().isIpAddressChanged();
	}

	
	public int AnonymousRegister(String appKey,String usrId,String accessToken,BootStrapInfo[] bsInfoArr)
	{
		return SipService.instance().AnonymousRegister(appKey,usrId,accessToken,bsInfoArr);		
	}
	
	public int  SendOnlineNotify(String dstNum,String notifyInfo)
	{
		return SipService.instance().SendOnlineNotify(dstNum,notifyInfo);
	}

	public int SetSpcDestroyStopFlag(int flag)
	{
		return SipService.instance().SetSpcDestroyStopFlag(flag);
	}

	public int SetGpsInfo(float longitude, float latitude,float high)
	{
		return SipService.instance().SetGpsInfo(longitude, latitude, high);
	}

	public void SetSignalStrength(int Strength)
	{
		SipService.instance().SetSignalStrength(Strength);
	}
	
	public void SetCSIdleTaskNumber(int iIdleTaskNum)
	{
		SipService.instance().SetCSIdleTaskNumber(iIdleTaskNum);
	}
	
	public int UnRegisterAndClearOfflineInfo()
	{
		return SipService.instance().UnRegisterAndClearOfflineInfo();
	}
	
	/**
	 * Stored in ComConstant, where makeCall and the in-progress and disconnected events read it to
	 * decide when the panel is powered or released.
	 */
	public void enablePreDialing(boolean enabled) {
		ComConstant.isPreDialing = enabled;
	}

	public void enableUseVAD(boolean enabled) {
		SipService.instance().enableUseVAD(enabled);
	}

	public void enableAEC(boolean enabled) {
		SipService.instance().enableAEC(enabled);
	}

	public void enableDenoise(boolean enabled) {
		SipService.instance().enableDenoise(enabled);
	}

	public void enableUseAudioFEC(boolean enabled) {
		SipService.instance().enableUseAudioFEC(enabled);
	}

	public void enableUseVideoFEC(boolean enabled) {
		SipService.instance().enableUseVideoFEC(enabled);
	}

	public void enableUseIFEC(boolean enabled) {
		SipService.instance().enableUseIFEC(enabled);
	}

	public void enableUseNeteq(boolean enabled) {
		SipService.instance().enableUseNeteq(enabled);
	}

	public void enableDoubleAudioRtpPacket(boolean enabled) {
		SipService.instance().enableDoubleAudioRtpPacket(enabled);
	}

	public void enableWriteLog2Host(boolean enable) {
		SipService.instance().enableWriteLog2Host(enable);
	}

	public void enableWriteLog2RC(boolean enable) {
		SipService.instance().enableWriteLog2RC(enable);
	}

	public void enableSaveLogToFile(boolean enable) {
		SipService.instance().enableSaveLogToFile(enable);
	}

	public void enableUseUpBwAdjust(boolean enable) {
		SipService.instance().enableUseUpBwAdjust(enable);
	}

	public void enableUseAudioDouble(boolean enable) {
		SipService.instance().enableUseAudioDouble(enable);
	}

	public void enableUseRemoteVideoBitrateAdjust(boolean enable) {
		SipService.instance().enableUseRemoteVideoBitrateAdjust(enable);
	}

	public void enableUseBackCammera(boolean enabled) {
		SipService.instance().enableUseBackCammera(enabled);
	}

	public void enableSupportVideo(boolean enabled) {
		SipService.instance().enableSupportVideo(enabled);
	}

	public void setExtIntProperty(int item, int value) {
		SipService.instance().setExtIntProperty(item, value);
	}

	public void setP2pUseType(int type) {
		SipService.instance().setP2pUseType(type);
	}

	public void setLocalDeviceName(String name) {
		SipService.instance().setLocalDeviceName(name);
	}

	public void setGetRtpPathStrategy(int strategy) {
		SipService.instance().setGetRtpPathStrategy(strategy);
	}

	public void setAudioCodec(int codec) {
		SipService.instance().setAudioCodec(codec);
	}

	public void setVedioCodec(int codec) {
		SipService.instance().setVedioCodec(codec);
	}

	public void setVideoFps(int fps) {
		SipService.instance().setVideoFps(fps);
	}

	public void setLogRollBackCount(int count) {
		SipService.instance().setLogRollBackCount(count);
	}

	public void setKeepAlive(boolean enable) {
		SipService.instance().setKeepAlive(enable);
	}

	public void setTransportType(int type) {
		SipService.instance().setTransportType(type);
	}

	public void setAudioFecRatio(int audioN, int audioK) {
		SipService.instance().setAudioFecRatio(audioN, audioK);
	}

	public void setVideoFecRatio(int videoN, int videoK) {
		SipService.instance().setVideoFecRatio(videoN, videoK);
	}

	public void setEchoTail(int echoTail) {
		SipService.instance().setEchoTail(echoTail);
	}

	public void setVADQuality(int quality) {
		SipService.instance().setVADQuality(quality);
	}

	public void setDenoiseLevel(int level) {
		SipService.instance().setDenoiseLevel(level);
	}

	public void setDigitAgc(int digitAgc) {
		SipService.instance().setDigitAgc(digitAgc);
	}

	public void setSpeexQuality(int qua) {
		SipService.instance().setSpeexQuality(qua);
	}

	public void setAudioMaxJitterBuffder(int audioJitterBuffer) {
		SipService.instance().setAudioMaxJitterBuffder(audioJitterBuffer);
	}

	public void setVideoMaxJitterBuffder(int videoJitterBuffer) {
		SipService.instance().setVideoMaxJitterBuffder(videoJitterBuffer);
	}

	public void setRtpJitterBuffer(int rtpJitterBuffer) {
		SipService.instance().setRtpJitterBuffer(rtpJitterBuffer);
	}

	public void setVideoKbps(int videoKbps) {
		SipService.instance().setVideoKbps(videoKbps);
	}

	public void setLocalRotate(int localRotate) {
		SipService.instance().setLocalRotate(localRotate);
	}
	
	public void setLocalUIRotate(int localRotate) {
		SipService.instance().setLocalUIRotate(localRotate);
	}

	public void adjustLocalRotateManual(int localRotate) {
		SipService.instance().adjustLocalRotateManual(localRotate);
	}
	
	/**
	 * Passes the capability through the generic extended integer property setter with item 59.
	 */
	public void setCurCamCapability(int cap) {
		setExtIntProperty(59, cap);
	}
	

	public int setCallerNickNime(String callerNickName) {
		return SipService.instance().setCallerNickName(callerNickName);
	}
	
	public int SetCallerChannelAssociatedData(String cadJsonContent) {
		return SipService.instance().SetCallerChannelAssociatedData(cadJsonContent);
	}
	
	public int SetImClientVersion(String version,int nIdLength) {
		return SipService.instance().SetImClientVersion(version,nIdLength);
	}
	
	public int GetImClientVersion(String userId) {
		return SipService.instance().GetImClientVersion(userId);
	}

	public String getSDKVersion() {
		return SipService.instance().getSDKVersion();
	}
	

	public static int getCallStatus() {
		return CallStatus.getStatus();
	}

	public static int getPhoneStatus() {
		return PhoneStatus.getStatus();
	}

	public static int getCallType() {
		return CallType.getType();
	}

	public static boolean isMute() {
		return CallStatus.isMute();
	}

	public static boolean isRecording() {
		return CallStatus.isRecording();
	}

	/**
	 * An idle call type gives RESULT_ERR_CALL_TYPE; SIP calls must be connected, while PSTN calls
	 * may also be in processing, otherwise RESULT_ERR_STATUS.
	 */
	public int makeMute(boolean isMute) {
		if (CallType.getType() == CallType.CT_IDLE) {
			return CallConstant.RESULT_ERR_CALL_TYPE;
		}
		if (CallType.isSipNormalCall() || CallType.isSipConfCall()) {
			if (CallStatus.getStatus() != CallStatus.CS_Connected) {
				return CallConstant.RESULT_ERR_STATUS;
			}

			SipService.instance().setMute(isMute);

		} else if (CallType.getType() == CallType.CT_PSTN) {
			if (CallStatus.getStatus() != CallStatus.CS_Connected && CallStatus.getStatus() != CallStatus.CS_Processing) {
				return CallConstant.RESULT_ERR_STATUS;
			}

			// PstnService.makeMute takes no argument, so it is called only when the current mute
			// state differs from the request: muted true and request true does nothing, muted
			// false and request true toggles once.
			if (CallStatus.isMute() ^ isMute)
			{
				PstnService.instance().makeMute();
			}
		}

		return 0;
	}

	public void setCallVolume(int iVolume) {
		SipService.instance().setCallVolume(iVolume);
	}

	/**
	 * Volume is only adjusted for a connected call; otherwise the press is ignored.
	 */
	public void adjustVolume(boolean isAdd) {
		if (CallStatus.getStatus() != CallStatus.CS_Connected)
			return;

		if (CallType.isSipNormalCall() || CallType.isSipConfCall()) {
			SipService.instance().adjustVolume(isAdd);
		} else if (CallType.getType() == CallType.CT_PSTN) {
			PstnService.instance().adjustVolume(isAdd);
		}

	}

	/**
	 * Returns 0 when not connected or for an unknown type; PSTN volume comes from the last value
	 * CmdParser holds.
	 */
	public int getCallVolume() {

		if (CallStatus.getStatus() != CallStatus.CS_Connected) {
			return 0;
		}
		if (CallType.isSipNormalCall() || CallType.isSipConfCall()) {
			return SipService.instance().getCallVolume();
		} else if (CallType.getType() == CallType.CT_PSTN) {
			return CmdParser.getCurrentVol();
		}
		return 0;
	}

	/**
	 * SIP recording returns the given file name after setting file, type and enabling recording;
	 * PSTN turns the panel's record indicator on and returns PstnService's result; any other type
	 * records nothing and returns null.
	 */
	public String recordFile(String strFileName, boolean isVoip) {
		if (CallType.isSipNormalCall() || CallType.isSipConfCall()) {
			SipService.instance().setRecordFile(strFileName);
			SipService.instance().setRecordType(isVoip);
			SipService.instance().enableRecord(true);
			CallStatus.setRecordingStatus(true);
			return strFileName;
		} else if (CallType.getType() == CallType.CT_PSTN) {
			CtrlPanel.instance().ctlRecordon();
			CallStatus.setRecordingStatus(true);
			return PstnService.instance().recordFile(strFileName);
		}
		return null;
	}

	/**
	 * Always returns 0, even when no call of a known type is active and nothing is stopped.
	 */
	public int stopRecordFile() {
		if (CallType.isSipNormalCall() || CallType.isSipConfCall()) {
			SipService.instance().enableRecord(false);
			CallStatus.setRecordingStatus(false);
		} else if (CallType.getType() == CallType.CT_PSTN) {
			PstnService.instance().stopRecordFile();
			CallStatus.setRecordingStatus(false);
			CtrlPanel.instance().ctlRecordoff();
		}
		return 0;
	}

	/**
	 * SIP plays the named file into the call; the PSTN path ignores the name and only switches the
	 * panel's line-play on.
	 */
	public void ctlLinePlayOn(String linePlayFileName) {
		if (CallType.isSipNormalCall() || CallType.isSipConfCall()) {
			SipService.instance().setMessageFile(linePlayFileName);
			SipService.instance().enableMessage(true);
		} else if (CallType.getType() == CallType.CT_PSTN) {
			CtrlPanel.instance().ctlRecordLinePlayOn();
		}
	}
	
	public void ctlLinePlayOff() {
		if (CallType.isSipNormalCall() || CallType.isSipConfCall()) {
			SipService.instance().enableMessage(false);

		} else if (CallType.getType() == CallType.CT_PSTN) {
			CtrlPanel.instance().ctlRecordLinePlayOff();
		}
	}

	public void forceDetectUpLoad() {
		SipService.instance().forceDetectUpLoad();
	}

	public void setUpLoadBwStep(int BwStep) {
		SipService.instance().setUpLoadBwStep(BwStep);
	}

	public int getUpLoadBwStep() {
		return SipService.instance().getUpLoadBwStep();
	}

	/**
	 * Stored in a static field, so the last callback set on any instance receives every event and
	 * presence update.
	 */
	public void setCallServiceCallback(ICallServiceCallback icb) {
		iCallServiceCb = icb;
	}

	public static void setPhoneStatusChangedCallback(
			IPhoneStatusChangedCallback icb) {
		PhoneStatusSync.instance().setPhoneStatusChangedCallback(icb);
	}

	public static void setCtrlPanalDigitKeyCallback(
			ICtrlPanalDigitKeyCallback icb) {
		CmdParser.instance().setDigitKeyCallback(icb);
	}

	public static void setCtrlPanalFuncKeyCallback(ICtrlPanalFuncKeyCallback icb)
	{
		CmdParser.instance().setFuncKeyCallback(icb);
	}

	public static void setCtrlPanalSystemKeyCallback(
			ICtrlPanalSystemKeyCallback icb)
	{
		CmdParser.instance().setSystemKeyCallback(icb);
	}

	public static void setPstnCallLogCallBack(IPstnCallLogCallBack icb) {
		CmdParser.instance().setCallLogCallBack(icb);
	}
	
	/**
	 * Outside a SIP call, one character is sent as a single DTMF tone and a longer string as a
	 * redial sequence; an empty string sends nothing.
	 */
	public void sendDtmf(String dtmf)
	{
		if (!CallType.isSipNormalCall() && !CallType.isSipConfCall()) {
			if(dtmf.length()==1)
			PstnService.instance().sendDtmf(dtmf);
			else if(dtmf.length()>1)
			PstnService.instance().sendRedialDtmf(dtmf);
			
		} else {
			SipService.instance().sendDtmf(dtmf);
		}
	}

	/**
	 * Written to ComConstant, where the PSTN code reads it.
	 */
	public void setOutlineWaitTime(int waittime) {
		ComConstant.outlineWaitTime = waittime;
	}
	
	public long createConf(String uri, int mediaType, int confSize,int confLayout) {
		return SipService.instance().createConf(uri, mediaType, confSize,confLayout);
	}
	
	public int closeConf()
	{
		return SipService.instance().closeConf();
	}
	
	public long joinConf(String uri, int mediaType)
	{
		return SipService.instance().joinConf(uri, mediaType);
	}
	
	public long joinConf(int mediaType) {
		return SipService.instance().joinConf(mediaType);
	}
	
	public int leaveConf()
	{
		return SipService.instance().leaveConf();
	}
	
	public int rejectConf()
	{
		return SipService.instance().rejectConf();
	}
	
	public int callConfMember(String strMemberId)
	{
		return SipService.instance().callConfMember(strMemberId);
	}
	
	public int callConfMember(String[] strMemberId, int num) {
		return SipService.instance().callConfMember(strMemberId, num);
	}
	
	public int hangupConfMember(String strMemberId)
	{
		return SipService.instance().hangupConfMember(strMemberId);
	}
	
	
	// Updates call and phone state for a stack event, then forwards it to the callback.
	public static void sendMessage(int eventId, int reason, String param) {

		// Debug-info events are forwarded but not logged, to keep the log readable.
		if (eventId != CallConstant.voip_debuginfo_show_notify) {
			ManageLog.D(TAG, "sendMessage[" + eventId + ":"
					+ CallConstant.transCallEvtId2Str(eventId) + " " + reason + " "
					+ param + " ]");
		}

		switch (eventId) {
		// isStackStart is what stopSip checks before asking the stack to stop.
		case CallConstant.sip_event_stack_start_ok:
		
			isStackStart = true;
			
			break;
		
		case CallConstant.sip_event_stack_start_nok:
		case CallConstant.sip_event_stack_stop_ok:
			isStackStart = false;
			
			break;
				
		case CallConstant.sip_event_reg_ok:
			SipService.instance().isRegisted = true;
			break;
			
		case CallConstant.sip_event_reg_nok:
			SipService.instance().isRegisted = false;
			break;
			
		case CallConstant.sip_event_unreg_ok:
			SipService.instance().isRegisted = false;
			break;

		// An incoming call is marked alerting; a reason equal to CT_PSTN means a PSTN call,
		// otherwise the reason encodes the SIP call kind and media, which SipConstant decodes.
		case CallConstant.call_event_newcall:
			CallStatus.setStatus(CallStatus.CS_Alerting);

			if (reason == CallType.CT_PSTN) {
				CallType.setType(CallType.CT_PSTN);
			} else {

				int callType = SipConstant.getCallTypeByReason(reason);
				int callMediaType = SipConstant.getCallMediaTypeByReason(reason);

				// Kind 1 is a conference regardless of media; kind 0 with audio or audio-video
				// media becomes CT_SIP_AUDIO or CT_SIP_AV; any other combination leaves the type
				// unchanged.
				if (callType == 1) {
					CallType.setType(CallType.CT_SIP_CONF);
				} else {
					if (callType == 0) {
						if (callMediaType == CallConstant.call_media_audio) {
							CallType.setType(CallType.CT_SIP_AUDIO);
						} else if (callMediaType == CallConstant.call_media_audiovideo) {
							CallType.setType(CallType.CT_SIP_AV);
						}
					}
				}
				// The callback receives the resolved CallType instead of the raw encoded reason.
				reason = CallType.getType();
			}
			if (CallType.isSipNormalCall() || CallType.isSipConfCall()) {

				PhoneStatusSync.instance().setPhoneStatusNotifyCallback(
						SipService.getService());
				// An incoming SIP call is only accepted onto the hardware when the phone is idle
				// or offline; otherwise it is rejected, conference first, and the event is still
				// forwarded to the callback.
				if ((PhoneStatus.getStatus() == PhoneStatus.PS_IDLE)
						|| (PhoneStatus.getStatus() == PhoneStatus.CPS_OFFLINE))
				{
					CtrlPanel.instance().ctlVoipOn();
					CtrlPanel.instance().ctlPowerOn();
				} else {
					ManageLog.D(TAG,
							"PhoneStatus.getStatus()="
									+ PhoneStatus.transPS2Str(PhoneStatus
											.getStatus()));
					if (CallType.isSipConfCall()) {
						CallService.instance().rejectConf();
						break;
					}
					if (CallType.isSipNormalCall())
						CallService.instance().rejectCall();
					break;
				}
			}

			break;

		// Outgoing progress: a conference flag in SipService wins, otherwise the media stored by
		// makeCall is restored, and reason again becomes the call type.
		case CallConstant.call_event_inprogess:
			if (reason == CallType.CT_PSTN) {
				CallType.setType(CallType.CT_PSTN);
			} else {
				if (SipService.instance().isConfCall) {
					CallType.setType(CallType.CT_SIP_CONF);
				} else {
					if (sipCallType == CallType.CT_SIP_AUDIO)
						CallType.setType(CallType.CT_SIP_AUDIO);
					else if (sipCallType == CallType.CT_SIP_AV)
						CallType.setType(CallType.CT_SIP_AV);
				}
				reason = CallType.getType();
			}

			if (CallType.isSipNormalCall() || CallType.isSipConfCall()) {
				// CS_Idle here means the call was not started through makeCall, which already sets
				// CS_Processing and powers the panel, so the same power-up and handsfree switch is
				// done now.
				if (CallStatus.getStatus() == CallStatus.CS_Idle) {
					if (ComConstant.isPreDialing) {

						if ((PhoneStatus.getStatus() == PhoneStatus.PS_IDLE)
								|| (PhoneStatus.getStatus() == PhoneStatus.CPS_OFFLINE))
						{
							CtrlPanel.instance().ctlVoipOn();
							CtrlPanel.instance().ctlPowerOn();
						}

					} else {
						CtrlPanel.instance().ctlVoipOn();
						CtrlPanel.instance().ctlPowerOn();
					}

					if (PhoneStatus.getStatus() == PhoneStatus.PS_IDLE) {
						CtrlPanel.instance().ctlHandfreeLightOn();

						PhoneStatus.setStatus(PhoneStatus.PS_ON_HANDSFREE);
						PhoneStatusSync.instance().iPSChangedCb
								.onPhoneStatusChanged();
					}
				}
			}

			// A late progress event must not move a connected call back to processing.
			if (CallStatus.getStatus() != CallStatus.CS_Connected)
				CallStatus.setStatus(CallStatus.CS_Processing);


			break;

		// CallStatus still holds the pre-connect state here, telling an answered incoming call
		// (CS_Alerting) from an outgoing one (CS_Processing), so it is only set to CS_Connected
		// after the branches.
		case CallConstant.call_event_connected:
			if (CallType.isPstnCall()) {
				CtrlPanel.instance().ctlBusyTone();
			} else if (CallType.isSipNormalCall() || CallType.isSipConfCall()) {
				if (CallStatus.getStatus() == CallStatus.CS_Alerting)
				{
					// An incoming call answered from the idle phone is moved to handsfree,
					// listeners are told, and the codec is set for hook-on; with the handset up it
					// waits 200 ms before sending the speaker-mute command.
					if (PhoneStatus.getStatus() == PhoneStatus.PS_IDLE) {
						SipService.instance().setExtIntProperty(33, 1);
						CtrlPanel.instance().ctlHandfreeLightOn();

						PhoneStatus.setStatus(PhoneStatus.PS_ON_HANDSFREE);
						PhoneStatusSync.instance().iPSChangedCb
								.onPhoneStatusChanged();

						CtrlPanel.instance()
								.ctlCodec_regParameter(
										ComConstant.Codec_reg.VOIP_HOOK_ON
												.getValue());
					} else if (PhoneStatus.getStatus() == PhoneStatus.PS_ON_HANDLE) {
						ComConstant.Sleep(200);
						CtrlPanel.instance().ctlSendCodecMute(
								ComConstant.BUF_SPKMUTE);
					}
				} else if (CallStatus.getStatus() == CallStatus.CS_Processing)
				{
					// For an outgoing call, handsfree or idle sets the codec to hook-on, while a
					// handset state waits 200 ms, mutes the speaker and selects the handset codec
					// setting.
					if (PhoneStatus.getStatus() == PhoneStatus.PS_IDLE
							|| PhoneStatus.getStatus() == PhoneStatus.PS_ON_HANDSFREE) {
						SipService.instance().setExtIntProperty(33, 1);

						CtrlPanel.instance()
								.ctlCodec_regParameter(
										ComConstant.Codec_reg.VOIP_HOOK_ON
												.getValue());
					} else if (PhoneStatus.getStatus() == PhoneStatus.PS_ON_HANDLE
							|| PhoneStatus.getStatus() == PhoneStatus.PS_ON_HANDLE_HANDSFREE) {
						ComConstant.Sleep(200);

						CtrlPanel.instance().ctlSendCodecMute(
								ComConstant.BUF_SPKMUTE);

						CtrlPanel.instance()
								.ctlCodec_regParameter(
										ComConstant.Codec_reg.VOIP_HKS_ON
												.getValue());
					}

				}
			}
			CallStatus.setStatus(CallStatus.CS_Connected);
			// DTMF and ring counters restart so counting for the connected call begins at zero.
			PstnService.curDtmfCount = 0;
			PstnService.curRingCount = 0;

			break;

		// Mute and recording are undone first so the next call does not inherit them, then the
		// panel is released according to the phone state.
		case CallConstant.call_event_disconnected:

			if (CallType.isSipNormalCall() || CallType.isSipConfCall()) {
				SipService.isMakeCallStart = false;
				if (CallStatus.isMute()) {
					SipService.instance().setMute(false);
				}
				if (CallStatus.isRecording()) {
					SipService.instance().enableRecord(false);
					CallStatus.setRecordingStatus(false);
				}
				switch (PhoneStatus.getStatus()) {
				case PhoneStatus.CPS_OFFLINE:
				case PhoneStatus.PS_IDLE:
					// With the phone idle or offline the panel is shut down only if a call was
					// actually in progress, so a disconnect after the status is already idle
					// leaves the hardware alone.
					if (CallStatus.getStatus() != CallStatus.CS_Idle) {
						CtrlPanel.instance().ctlPowerOff();
						CtrlPanel.instance().ctlSendCodecMute(
								ComConstant.BUF_UMUTE);

						CtrlPanel.instance().ctlHandfreeLightOff();
						CtrlPanel.instance().CtlKeyboardLightOff();
						CtrlPanel.instance().ctlVoipOff();
					}
					break;

				// With the handset up, power is only dropped when not pre-dialing and the call
				// never got past alerting, keeping the line ready for the handset user.
				case PhoneStatus.PS_ON_HANDLE:
					if (!ComConstant.isPreDialing && CallStatus.getStatus() != CallStatus.CS_Alerting) {
						CtrlPanel.instance().ctlSendCodecMute(
								ComConstant.BUF_UMUTE);
						CtrlPanel.instance().ctlPowerOff();
						CtrlPanel.instance().ctlVoipOff();
					}
					break;

				// A handsfree call that was still alerting leaves the phone in handsfree;
				// otherwise the phone returns to idle, listeners are told, and all panel lights
				// and power go off.
				case PhoneStatus.PS_ON_HANDSFREE:
					if (CallStatus.getStatus() == CallStatus.CS_Alerting)
					{
						break;
					}
					PhoneStatus.setStatus(PhoneStatus.PS_IDLE);
					PhoneStatusSync.instance().iPSChangedCb
							.onPhoneStatusChanged();

					CtrlPanel.instance().CtlKeyboardLightOff();
					CtrlPanel.instance().ctlHandfreeLightOff();
					CtrlPanel.instance().ctlPowerOff();
					CtrlPanel.instance().ctlVoipOff();
					break;

				// With both handset and handsfree active, the phone drops back to handset only;
				// without pre-dialing an alerting call keeps the handsfree state.
				case PhoneStatus.PS_ON_HANDLE_HANDSFREE:
					if (ComConstant.isPreDialing) {
						PhoneStatus.setStatus(PhoneStatus.PS_ON_HANDLE);
						CtrlPanel.instance().ctlHandfreeLightOff();

					} else {
						if (CallStatus.getStatus() == CallStatus.CS_Alerting) {
							break;
						}
						PhoneStatus.setStatus(PhoneStatus.PS_ON_HANDLE);

						PhoneStatusSync.instance().iPSChangedCb
								.onPhoneStatusChanged();

						CtrlPanel.instance().ctlHandfreeLightOff();
						CtrlPanel.instance().ctlPowerOff();
						CtrlPanel.instance().ctlSendCodecMute(
								ComConstant.BUF_UMUTE);
						CtrlPanel.instance().ctlVoipOff();
					}
					break;

				default:
					break;
				}
				// A reason of -5 is passed to the callback as -1.
				if (reason == -5) {
					reason = -1;
				}

			} else {
				// PSTN cleanup goes through stopRecordFile and the toggle-style makeMute, then
				// clears the flags directly.
				if (CallStatus.isRecording()) {
					CallService.instance().stopRecordFile();
					CallStatus.setRecordingStatus(false);
				}
				if (CallStatus.isMute()) {
					PstnService.instance().makeMute();
					CallStatus.setMuteStatus(false);
				}
			}

			// All per-call state is reset here regardless of call type, including the notify
			// target, the remembered SIP media and the PSTN caller ID.
			CallType.setType(CallType.CT_IDLE);
			CallStatus.setStatus(CallStatus.CS_Idle);
			PstnService.curDtmfCount = 0;
			PstnService.curRingCount = 0;
			PstnService.isSendAskRedial = false;
			PstnService.isOutLine = false;
			PhoneStatusSync.instance().setPhoneStatusNotifyCallback(null);
			sipCallType = CallType.CT_IDLE;
			PstnService.tmpCurRingCount = 0;
			PstnService.mLastCID = "";

			isStartSipCall = false;
			break;

		// A ringing event that arrives while the type is still idle restores it from the media
		// stored by makeCall.
		case CallConstant.call_event_m_ringing:
			if (CallType.getType() == CallType.CT_IDLE) {
				if (sipCallType == CallType.CT_SIP_AUDIO)
					CallType.setType(CallType.CT_SIP_AUDIO);
				else if (sipCallType == CallType.CT_SIP_AV)
					CallType.setType(CallType.CT_SIP_AV);
			}

			break;

		case CallConstant.up_load_detect_result_notify:
			// Values above 1024 are divided by 1024 with integer division before forwarding:
			// "2048" becomes "2", "1500" becomes "1", and "1024" is passed unchanged.
			if(Integer.parseInt(param)>1024){
				param=Integer.parseInt(param)/1024+"";
			}	
			break;

		// A re-INVITE with reason 200 flips the media: an audio call becomes audio-video and an
		// audio-video call becomes audio.
		case CallConstant.call_event_reinvite:
			if ((reason == 200) && (CallService.getCallType() == CallType.CT_SIP_AUDIO))
			{
				CallType.setType(CallType.CT_SIP_AV);
			} else if ((reason == 200) && (CallService.getCallType() == CallType.CT_SIP_AV))
			{
				CallType.setType(CallType.CT_SIP_AUDIO);
			}

			break;

		// Short messages reach imSpecialCallback and, because this case breaks rather than
		// returns, iCallServiceCb too.
		case CallConstant.voip_short_msg_arrived_notify:
			if (imSpecialCallback != null) {
				imSpecialCallback.onSipNewMessageArrive(param);
			}
			break;
			
		// param is a JSON object; seqNumber and createTime stay 0 when the JSON, a key or a number
		// fails to parse or is empty, so {"seqNumber":"12","createTime":"5000"} gives 12 and 5000,
		// while {} gives 0 and 0.
		case CallConstant.voip_im_long_msg_send_notify:
			long createTime = 0;
			int seqNumber = 0;

			JSONObject jobj = null;
			try {
				jobj = new JSONObject(param);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jobj != null) {
				ManageLog.D(TAG, "allTableObject != null" + jobj);
				try {
					String strSeq = jobj.get("seqNumber").toString();
					if (!strSeq.isEmpty())
						seqNumber = Integer.parseInt(strSeq);

				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					String strTime = jobj.get("createTime").toString();

					if (!strTime.isEmpty()) {
						createTime = Long.parseLong(strTime);
					}

				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			if (imSpecialCallback != null) {
				imSpecialCallback.onSipSendMesssageReceipt(seqNumber, reason,
						createTime);
			}
			return;
		case CallConstant.voip_im_long_msg_arrived_notify:
			if (imSpecialCallback != null) {
				imSpecialCallback.onSipNewMessageArrive(param);
			}
			return;
			
		
		// param holds colon-separated sequence number, destination number and client version:
		// "7:abc:1.2" gives 7, "abc" and "1.2"; fewer than three fields delivers nothing.
		case CallConstant.voip_im_msg_version_notify:
			String[] infoArr = param.split(":");
			if (infoArr.length >= 3) {
				int sequenceNumber = Integer.parseInt(infoArr[0]);
				String dstnum = infoArr[1];
				String clientVersion = infoArr[2];
				if (imSpecialCallback != null) {
					imSpecialCallback.onGetImClientVersion(sequenceNumber, reason, dstnum, clientVersion);
				}
			}
			return;

		default:
			break;
		}
		
		if (iCallServiceCb != null) {
			iCallServiceCb.handleEvent(eventId, reason, param);
		}

	}
	
	/**
	 * Presence updates go only to iCallServiceCb and are dropped when none is set.
	 */
	public static void sendPresence(PresenceParam[] bodyList) 
	{
		if (iCallServiceCb != null) {
			iCallServiceCb.handlePresence(bodyList);
		}
	}
	
	
	/**
	 * Static like iCallServiceCb, because only the static sendMessage reads it.
	 */
	public static void setImSpecialCallback(ImSpecialCallback imSpecialCallback) {
		CallService.imSpecialCallback = imSpecialCallback;
	}	
}
