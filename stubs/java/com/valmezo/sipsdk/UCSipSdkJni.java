package com.valmezo.sipsdk;

import android.view.Surface;

import com.valmezo.baseservice.CallConstant;
import com.valmezo.baseservice.SipService;
import com.valmezo.voipsdk.paramdef.BootStrapInfo;
import com.valmezo.voipsdk.paramdef.BreakPadParam;
import com.valmezo.voipsdk.paramdef.HostClientParam;
import com.valmezo.voipsdk.paramdef.IPerfParam;
import com.valmezo.voipsdk.paramdef.LogCfgParam;
import com.valmezo.voipsdk.paramdef.NegoInfoParam;
import com.valmezo.voipsdk.paramdef.PresenceParam;
import com.valmezo.voipsdk.paramdef.RelayClientParam;
import com.valmezo.voipsdk.paramdef.RouterClientParam;
import com.valmezo.voipsdk.paramdef.UpLoadBand;
import com.valmezo.voipsdk.paramdef.sessionID;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the native SIP/VoIP engine (libqnUCSdk.so), which can't be had here.
 * It keeps the engine's Java surface: every static member SipService calls, answering the way the
 * engine does, by calling SipService.sendMessage(handle, event, reason, data). It sends no media
 * and reaches no server. The far party (answer, reject, hang up, an incoming call, an arriving
 * message, a failed receipt) moves only when a test or a try calls the peer* methods.
 * What the app hands it (properties, DTMF, messages, presence) is kept for reading.
 */
public class UCSipSdkJni {

	public static boolean started = false;
	public static boolean registered = false;
	public static String registeredUser = null;
	/** The newest call or conference handle, 0 when there is none; liveCalls holds every call not ended. */
	public static long callHandle = 0;
	public static final Map<Long, Integer> liveCalls = new HashMap<Long, Integer>();
	public static String callDest = null;
	public static int callMedia = 0;
	public static boolean callConnected = false;
	public static int lastHangupReason = -1;
	public static final Map<Integer, Integer> intProperties = new HashMap<Integer, Integer>();
	public static final Map<Integer, String> strProperties = new HashMap<Integer, String>();
	public static final List<String> dtmfSent = new ArrayList<String>();
	/** Each message sent, as "dst|text". */
	public static final List<String> shortMessages = new ArrayList<String>();
	public static final List<String> longMessages = new ArrayList<String>();
	public static final List<String> confMembers = new ArrayList<String>();
	public static int presenceStatus = -1;
	public static final List<String> subscribed = new ArrayList<String>();
	public static float[] gpsInfo = null;
	/** The nickname the offline info last carried. */
	public static String offlineNick = null;
	/** Result code the next IM receipts carry (0 success). */
	public static int imReceiptResult = 0;
	/** Set by a test: IM long messages are taken but their receipts never come. */
	public static boolean holdReceipts = false;

	private static long nextHandle = 100;
	private static int nextSeq = 1;

	/** Clears all state, as a fresh process would have it. */
	public static synchronized void reset() {
		started = false;
		registered = false;
		registeredUser = null;
		callHandle = 0;
		liveCalls.clear();
		callDest = null;
		callMedia = 0;
		callConnected = false;
		lastHangupReason = -1;
		intProperties.clear();
		strProperties.clear();
		dtmfSent.clear();
		shortMessages.clear();
		longMessages.clear();
		confMembers.clear();
		presenceStatus = -1;
		subscribed.clear();
		gpsInfo = null;
		offlineNick = null;
		imReceiptResult = 0;
		holdReceipts = false;
	}

	private static void event(long handle, int evt, int reason, String data) {
		SipService.sendMessage(handle, evt, reason, data);
	}

	private static synchronized int newSeq() {
		return nextSeq++;
	}

	// ---- the far party, moved by tests and tries ----

	/** The callee answers the outgoing call; the reason carries the camera format. */
	public static void peerAnswer() {
		callConnected = true;
		event(callHandle, CallConstant.call_event_connected, callMedia == CallConstant.call_media_audiovideo ? CallConstant.CAM_CIF : 0, callDest);
	}

	/** The callee rejects or the far party hangs up, with the given reason. */
	public static void peerHangup(int reason) {
		long handle = callHandle;
		endCall(handle, reason);
		event(handle, CallConstant.call_event_disconnected, reason, "");
	}

	/** A call arrives: reason bit 0 marks a conference, bits 1-2 the media; data is the engine's JSON. */
	public static long peerIncomingCall(int reason, String data) {
		long handle = newCall(reason & 0x06);
		callMedia = reason & 0x06;
		callConnected = false;
		event(handle, CallConstant.call_event_newcall, reason, data);
		return handle;
	}

	/** A short message arrives (8202) or an IM long message (8228). */
	public static void peerShortMessage(String data) {
		event(0, CallConstant.voip_short_msg_arrived_notify, 0, data);
	}

	public static void peerLongMessage(String data) {
		event(0, CallConstant.voip_im_long_msg_arrived_notify, 0, data);
	}

	/** A media notification of the current call from the far side: first frame 8216, quality 8226,
	 * rotation 32770, camera status 32772. */
	public static void peerMediaNotify(int evt, int reason) {
		event(callHandle, evt, reason, "");
	}

	/** The registration is lost with the given reason (token invalid, kicked, logged in elsewhere). */
	public static void peerRegisterFail(int reason) {
		registered = false;
		event(0, CallConstant.sip_event_reg_nok, reason, "");
	}

	private static synchronized long newCall(int media) {
		long handle = ++nextHandle;
		liveCalls.put(handle, media);
		callHandle = handle;
		return handle;
	}

	private static synchronized boolean endCall(long handle, int reason) {
		if (liveCalls.remove(handle) == null) {
			return false;
		}
		lastHangupReason = reason;
		if (handle == callHandle) {
			callHandle = 0;
			callConnected = false;
		}
		return true;
	}

	// ---- version ----

	public static String GetUCSipSDKVersionInfo() {
		return "ucsipsdk=stand-in";
	}

	public static String GetVoipClientVersionInfo() {
		return "stand-in";
	}

	public static int SetImClientVersion(String version, int length) {
		return 0;
	}

	public static int GetImClientVersion(String dst) {
		int seq = newSeq();
		event(0, CallConstant.voip_im_msg_version_notify, 0, seq + ":" + dst + ":" + "1.0");
		return seq;
	}

	// ---- stack ----

	public static boolean InitSip() {
		return true;
	}

	public static boolean UnInitSip() {
		return true;
	}

	public static boolean Start(BreakPadParam bp, LogCfgParam log, HostClientParam hc, IPerfParam iperf,
			RelayClientParam relay, RouterClientParam router, NegoInfoParam nego, String uniqueId) {
		started = true;
		event(0, CallConstant.sip_event_stack_start_ok, 0, "");
		// the engine then brings up its VoIP layer toward the route centre
		event(0, CallConstant.voip_event_init_voip_ok, 0, "");
		return true;
	}

	public static boolean Stop() {
		started = false;
		registered = false;
		event(0, CallConstant.sip_event_stack_stop_ok, 0, "");
		return true;
	}

	// ---- registration ----

	public static int Register(String usr, String token, BootStrapInfo[] bs, boolean force, int presence,
			boolean subscribe, String extraJson) {
		if (!started) {
			return -1;
		}
		registered = true;
		registeredUser = usr;
		presenceStatus = presence;
		event(0, CallConstant.sip_event_reg_ok, 0, "");
		return 0;
	}

	public static int UnRegister() {
		registered = false;
		event(0, CallConstant.sip_event_unreg_ok, 0, "");
		return 0;
	}

	public static int AnonymousRegister(String appKey, String usr, String token, BootStrapInfo[] bs) {
		return Register(usr, token, bs, false, 0, false, "");
	}

	public static int UnRegisterAndClearOfflineInfo() {
		return UnRegister();
	}

	public static int SetOfflineInfo(String nick, String clientId, int devType) {
		offlineNick = nick;
		return 0;
	}

	public static int NotifyOnlineStatus(String payload, int length) {
		return 0;
	}

	// ---- calls ----

	public static long MakeCall(int media, String dest) {
		if (!registered || dest == null || dest.length() == 0) {
			return -1;
		}
		long handle = newCall(media);
		callDest = dest;
		callMedia = media;
		callConnected = false;
		event(handle, CallConstant.call_event_inprogess, 0, dest);
		// the engine reports that the call setup is done
		event(handle, CallConstant.make_call_end_notify, 0, dest);
		event(handle, CallConstant.call_event_m_ringing, 0, dest);
		return handle;
	}

	public static int AnswerCall(long handle) {
		if (!liveCalls.containsKey(handle)) {
			return -1;
		}
		callConnected = true;
		// property 70 set to 0 answers without video (the app's "answer as audio")
		Integer video = intProperties.remove(70);
		boolean withVideo = liveCalls.get(handle) == CallConstant.call_media_audiovideo && (video == null || video != 0);
		event(handle, CallConstant.call_event_connected, withVideo ? CallConstant.CAM_CIF : 0, "");
		return 0;
	}

	public static int ForbiddenCall(long handle) {
		return HangupCall(handle, 603);
	}

	public static int RejectCall(long handle) {
		return HangupCall(handle, 486);
	}

	public static int HangupCall(long handle, int reason) {
		if (!endCall(handle, reason)) {
			return -1;
		}
		event(handle, CallConstant.call_event_disconnected, reason, "");
		return 0;
	}

	public static int UpdateMedia(long handle, int media) {
		if (!liveCalls.containsKey(handle)) {
			return -1;
		}
		callMedia = media;
		event(handle, CallConstant.call_event_reinvite, 200, "");
		return 0;
	}

	public static int AcceptUpdate(long handle) {
		return liveCalls.containsKey(handle) ? 0 : -1;
	}

	public static int RejectUpdate(long handle) {
		return liveCalls.containsKey(handle) ? 0 : -1;
	}

	public static int HoldCall(long handle) {
		return liveCalls.containsKey(handle) ? 0 : -1;
	}

	public static int ResumeCall(long handle) {
		return liveCalls.containsKey(handle) ? 0 : -1;
	}

	public static int SendDtmf(long handle, String dtmf) {
		if (!liveCalls.containsKey(handle)) {
			return -1;
		}
		dtmfSent.add(dtmf);
		return 0;
	}

	public static int GetSessionId(sessionID out) {
		out.sessionId = callHandle > 0 ? "session-" + callHandle : "";
		return callHandle > 0 ? 0 : -1;
	}

	// ---- conference ----

	public static long CreateConf(String uri, int media, int size, int layout) {
		return JoinConf(uri, media);
	}

	public static int CloseConf(long handle) {
		return HangupCall(handle, 0);
	}

	public static long JoinConf(String uri, int media) {
		if (!registered) {
			return -1;
		}
		long handle = newCall(media);
		callDest = uri;
		callMedia = media;
		event(handle, CallConstant.call_event_inprogess, 0, uri);
		callConnected = true;
		event(handle, CallConstant.call_event_connected, 0, uri);
		return handle;
	}

	public static int LeaveConf(long handle) {
		return HangupCall(handle, 0);
	}

	public static int RejectConf(long handle) {
		return HangupCall(handle, 486);
	}

	public static int CallConfMember(long handle, String[] members, int count) {
		if (!liveCalls.containsKey(handle)) {
			return -1;
		}
		for (int i = 0; i < count && i < members.length; i++) {
			confMembers.add(members[i]);
		}
		return 0;
	}

	public static int HangupConfMember(long handle, String member) {
		if (!liveCalls.containsKey(handle) || !confMembers.remove(member)) {
			return -1;
		}
		return 0;
	}

	public static int SubscribeConf(long handle, int expires) {
		return 0;
	}

	// ---- presence ----

	public static int AsynSubscribeContactList() {
		event(0, CallConstant.voip_send_sub_msg_ok_notify, 0, "");
		return 0;
	}

	public static int AsyncSubscribeContact(String[] contacts) {
		for (String c : contacts) {
			if (!subscribed.contains(c)) {
				subscribed.add(c);
			}
		}
		event(0, CallConstant.voip_send_sub_msg_ok_notify, 0, "");
		return 0;
	}

	public static int AsyncUnSubscribeContact(String[] contacts) {
		for (String c : contacts) {
			subscribed.remove(c);
		}
		event(0, CallConstant.voip_send_unsub_msg_ok_notify, 0, "");
		return 0;
	}

	public static int AsyncUnSubscribeList() {
		subscribed.clear();
		event(0, CallConstant.voip_send_unsub_msg_ok_notify, 0, "");
		return 0;
	}

	public static int AsyncPublishPresence(int status) {
		if (!registered) {
			event(0, CallConstant.voip_send_pub_msg_nok_notify, 0, "");
			return -1;
		}
		presenceStatus = status;
		event(0, CallConstant.voip_send_pub_msg_ok_notify, 0, "");
		return 0;
	}

	/** Pulls the status of each contact: this account's own status when it is the one registered, else offline (0). */
	public static int AsyncPullContatctsStatus(String[] contacts) {
		PresenceParam[] result = new PresenceParam[contacts.length];
		int seq = newSeq();
		for (int i = 0; i < contacts.length; i++) {
			result[i] = new PresenceParam();
			result[i].phoneNumber = contacts[i];
			result[i].status = contacts[i].equals(registeredUser) ? presenceStatus : 0;
			result[i].notifySequence = seq;
		}
		event(0, CallConstant.voip_send_pull_msg_ok_notify, 0, "");
		SipService.sendPresence(result);
		return 0;
	}

	// ---- IM ----

	/**
	 * The receipt (8227) carries the sequence number the call returned, with imReceiptResult as
	 * reason. Not registered, the message is not taken: 0.
	 */
	public static int AsyncIMSendLongMessage(String dst, String msg, int length) {
		if (!registered) {
			return 0;
		}
		int seq = newSeq();
		longMessages.add(dst + "|" + msg);
		if (holdReceipts) {
			return seq;
		}
		JSONObject receipt = new JSONObject();
		try {
			receipt.put("seqNumber", seq);
			receipt.put("createTime", System.currentTimeMillis());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		event(0, CallConstant.voip_im_long_msg_send_notify, imReceiptResult, receipt.toString());
		return seq;
	}

	public static int AsyncIMSendShortMessage(String dst, String msg, int length) {
		if (!registered) {
			event(0, CallConstant.voip_send_short_msg_nok_notify, 0, dst);
			return -1;
		}
		int seq = newSeq();
		shortMessages.add(dst + "|" + msg);
		event(0, CallConstant.voip_send_short_msg_ok_notify, seq, dst);
		return seq;
	}

	public static int AsyncIMOccupyingAgent(String nube, int seconds, String guid, int notifyTimeOut,
			int isForceSetBusy, int isNeedCallback) {
		int seq = newSeq();
		if (isNeedCallback == 1) {
			event(0, CallConstant.voip_output_occupying_agent_notify, 0, guid);
		}
		return seq;
	}

	public static int AsyncSendOnlineNotify(String dst, String info) {
		return newSeq();
	}

	// ---- configuration ----

	public static void SetExtIntProperty(int id, int value) {
		intProperties.put(id, value);
	}

	public static void SetExtStrProperty(int id, String value) {
		strProperties.put(id, value);
	}

	public static void SetFecRatio(int numerator, int denominator, int type) {
	}

	public static int SetCallerNickName(String name, int length) {
		strProperties.put(-1, name);
		return 0;
	}

	public static int SetCallerChannelAssociatedData(String json, int length) {
		strProperties.put(-2, json);
		return 0;
	}

	public static int syncSetSpcDestroyStopFlag(int flag) {
		return 0;
	}

	public static int syncSetGpsInfo(float longitude, float latitude, float high) {
		gpsInfo = new float[] { longitude, latitude, high };
		return 0;
	}

	public static void SetCSIdleTaskNumber(int num) {
	}

	private static int upLoadBwStep = 0;

	public static void ForceDetectUpLoad(int bw, UpLoadBand out, boolean force) {
		out.nMaxUpLoadBand = bw;
		out.nCurrentUpLoadBand = bw;
	}

	public static void SetUpLoadBwStep(int step) {
		upLoadBwStep = step;
	}

	public static int GetUpLoadBwStep() {
		return upLoadBwStep;
	}

	public static int ReportClientLog2Host(String data) {
		return 0;
	}

	public static int SetForceEncParam(int isopen, int format, int fps, int kbps, int fecLevel) {
		return 0;
	}

	public static int SetUseCfgBandwidth(int isopen, int upKb, int downKb) {
		return 0;
	}

	public static int SetRecoderCdnAddr(String up, String down) {
		return 0;
	}

	public static int StartRemoteVideoRecord(int localOrRemote, int haveAudio) {
		return 0;
	}

	public static int StopRemoteVideoRecord(int localOrRemote, int opcode) {
		return 0;
	}

	// ---- video: no media is rendered or encoded here ----

	public static Surface remoteSurface = null;
	public static int localCamera = -1;

	public static void InitVcoreSdk(Surface surface) {
		remoteSurface = surface;
	}

	public static void UninitVcoreSdk() {
		remoteSurface = null;
	}

	public static void PushFrame(long context, byte[] nv21) {
	}

	public static void PushFrame4Stop() {
	}

	public static void PushFramef4Picture(String path, byte[] data, int quality, int width, int height) {
	}

	public static void UpdateLocalCamera(int open) {
		localCamera = open;
	}
}
