/*
 * Wraps a native SIP/VoIP library behind one shared SipService instance. The instance starts the
 * stack, registers, places, answers and ends calls, runs conferences and IM, and forwards many
 * media settings to native integer and string properties. Native events enter through the static
 * sendMessage, are posted to sipHandler and reach _sendMessage, which updates registration and
 * call state before handleSipEvent passes them on to CallService. One call slot, curCallHandle (-1
 * empty, 0 claimed by makeCall), is shared by outgoing, incoming and conference calls, and is read
 * and set under the instance lock where makeCall and the new-call event meet. The class also
 * drives the Android camera for the local preview, pushes its frames to native, prepares the
 * remote video surface, and reacts to handset and handsfree events from the phone panel;
 * instance() must have run before any event arrives, because the static paths reach all state
 * through getService().
 */
package com.valmezo.baseservice;

import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.valmezo.callback.IPhoneStatusNotifyCallback;
import com.valmezo.pstnsdk.ComConstant;
import com.valmezo.pstnsdk.CtrlPanel;
import com.valmezo.sipsdk.ISipClient;
import com.valmezo.sipsdk.SipConstant;
import com.valmezo.sipsdk.UCSipSdkJni;
import com.valmezo.voipsdk.VoipTimeConstant;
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

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;

import org.apache.http.conn.util.InetAddressUtils;

public class SipService implements IPhoneStatusNotifyCallback
{
	/**
	 * SimpleDateFormat pattern; takePicture passes the same pattern to getFormatCurSystemTime as a
	 * literal.
	 */
	public static final String	getLogTimeFormat				= "yyyy.MM.dd.HH-mm-ss";
	private static final String	TAG								= "SDK-JAVA-SIPS";

	private static final String	sdkVersion						= "Unified V3.0.1.0 ";

	private static final int	SHORT_MSG_ID					= 1000;
	private static final int	IM_LONG_MSG_ID					= 1001;
	/**
	 * The only Message.what value that sipHandler acts on; sendMessage stamps it on every message
	 * it posts.
	 */
	private static final int	SIP_MESSAGE						= 0x01;

	// 视图状态位
	private static final int	INITED_VCORE					= 1;
	/**
	 * Bits OR-ed into videoStatus. INITED_VCORE is 1 and STARTED_PREVIEW is 2, so addViewStatus
	 * and remViewStatus can set and clear each one without touching the other.
	 */
	private static final int	STARTED_PREVIEW					= 2;

	private static int			curSessionId					= 0;
	/**
	 * Mirrors native property id 1; setExtIntProperty sets it to true for any value above 0.
	 */
	private static boolean		isRtpTest						= false;

	/**
	 * The shared instance, created lazily by instance(). getService() returns it unchanged, so it
	 * is null until instance() has been called once.
	 */
	private static SipService	ss								= null;
	public boolean				isConfCall						= false;
	/**
	 * Set true by _sendMessage on the first reg_ok event. Set false on reg_nok, unreg_ok,
	 * keepalive_nok and in unregister(). start() refuses to run while it is true, and register()
	 * may skip the native call when it is true.
	 */
	public boolean				isRegisted						= false;

	private int					confVolumeValue					= 18;
	/**
	 * Kept within 0..15 by setCallVolume; adjustVolume steps it by one from its current value.
	 */
	private int					callVolumeValue					= 12;

	private ISipClient			appClientCb						= null;

	private static int			localHostPort					= 0;
	/**
	 * The local IPv4 address recorded by start(). register() and isIpAddressChanged compare the
	 * current address against it to detect a network change.
	 */
	private static String		lastLocalIp						= null;
	private static int			localIperfPort					= 9996;
	/**
	 * Port 0 is passed as the router client's UDP port, as localHostPort is for the host client.
	 */
	private static int			localRoutPort					= 0;

	/**
	 * The single call slot. -1 means no call. makeCall writes 0 while its native call is pending.
	 * Any other value is a handle from a native call, conference or incoming-call event. Almost
	 * every call operation below passes it straight to native.
	 */
	private long				curCallHandle					= -1;
	/**
	 * Set from the part of an incoming conference's data before '@', and replaced by the connected
	 * event's data for conference calls. joinConf(int) joins this URI again.
	 */
	private String				lastConfUri						= "";

	private static SipService	instance						= null;

	/**
	 * Inserted into the video error and bitrate reports; cleared to null on every disconnect
	 * passed through handleSipEvent.
	 */
	private static String		callIDandSessionId				= null;
	/**
	 * Moved from 1 to 6 when a call connects, and set to 15 on the current call's disconnect.
	 */
	private static int			QnphoneCallState				= 0;
	private static String		m_userID						= null;

	/**
	 * Cleared on connected, m_ringing and disconnected. While it is set, unregister() hangs up,
	 * hook-off in the idle state hangs up, and hangupCall2/hangupCallN wait before reading the
	 * handle.
	 */
	public static boolean		isMakeCallStart					= false;

	/**
	 * Creates the shared instance on first use and returns that same object on every later call.
	 */
	public static SipService instance()
	{

		if (ss == null)
		{
			ss = new SipService();
		}
		return ss;
	}

	/**
	 * Unlike instance(), this never creates the object and returns null before instance() has run.
	 */
	public static SipService getService()
	{
		return ss;
	}

	/**
	 * Joins the two native version strings as "<sip version> voip_sdk=<voip version>" and logs the
	 * result at error level so that it always appears.
	 */
	public String getSDKVersion()
	{
		String sipSdkVersion = UCSipSdkJni.GetUCSipSDKVersionInfo();
		String voipSdkVersion = "voip_sdk=" + UCSipSdkJni.GetVoipClientVersionInfo();
		String version = sipSdkVersion + " " + voipSdkVersion;

		ManageLog.E(TAG, "sdkVersion: " + version);

		return version;
	}

	/**
	 * Set by register() when the address changed. Only the stack_start_ok event clears it, and
	 * until then register() cannot take its already-registered short cut.
	 */
	private static boolean		isNetChanged					= false;
	private static boolean		isDHNControlGetLogSucess		= true;
	/**
	 * While true, pushFrame drops every frame. setVideoMute and tryRestartCamera(0) set it; the
	 * current call's disconnect clears it.
	 */
	private static boolean		isVideoMute						= false;
	/**
	 * When 1, setCameraSizeByFormat picks 16:9 sizes for VGA and QVGA; it is static, so the
	 * setting outlives any single call.
	 */
	public static int			camera_format_16_9				= 0;

	static public class UnicodeFormatter
	{
		/**
		 * Masks each nibble with 0x0f so negative bytes still index the table. For (byte)0xA5,
		 * which is -91, b >> 4 is -6, masked to 10, giving 'a', and the low nibble gives '5', so
		 * the result is "a5".
		 */
		static public String byteToHex(byte b)
		{
			char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
			char[] array = { hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f] };
			return new String(array);
		}

		/**
		 * Splits the UTF-16 char into its high and low byte and hex-encodes both, so 'A' (0x0041)
		 * becomes "0041", always four digits.
		 */
		static public String charToHex(char c)
		{
			byte hi = (byte) (c >>> 8);
			byte lo = (byte) (c & 0xff);
			return byteToHex(hi) + byteToHex(lo);
		}
	}

	public int SetImClientVersion(String imVersion, int nIdLength)
	{

		return UCSipSdkJni.SetImClientVersion(imVersion, nIdLength);
	}

	public int GetImClientVersion(String destId)
	{
		return UCSipSdkJni.GetImClientVersion(destId);
	}

	public boolean initSip()
	{
		return UCSipSdkJni.InitSip();
	}

	public boolean unInitSip()
	{
		return UCSipSdkJni.UnInitSip();
	}

	public static String getLastLocalIp()
	{
		return lastLocalIp;
	}

	/**
	 * Parameter objects rebuilt on every start() that gets past the registration check.
	 * routerParam is also read by setOfflineInfo, which falls back to device type 2 while it is
	 * still null.
	 */
	private BreakPadParam		bpParam							= null;
	private LogCfgParam			logParam						= null;
	private HostClientParam		hcParam							= null;
	private IPerfParam			iperfParam						= null;
	private RelayClientParam	relayParam						= null;
	private RouterClientParam	routerParam						= null;

	/**
	 * Refuses to start while registered. Otherwise it fills the crash-report and log settings with
	 * fixed values and builds host, iperf, relay and router parameters around the current local
	 * IPv4 address, then calls native Start. With no usable address it emits
	 * voip_event_init_voip_nok and returns false without touching native. After Start it always
	 * sets the two extra properties, and it resets the rotations only when Start succeeded.
	 */
	public boolean start(int devType, int netType, int os, int usrType, String mainRCIp, int mainRCPort,
			String backRCIp, int backRCPort, NegoInfoParam nego_param, String uniqueId)
	{

		boolean bRet = false;

		if (this.isRegisted)
		{
			ManageLog.E(TAG, "user is registed,no need start!!!");
			return false;
		}

		// The random relay port is 10600 plus a remainder modulo 400; for a nextInt of 12345 the
		// remainder is 345, giving port 10945.
		int localRelayPort = getRtpPort(10600, 400);

		logParam = new LogCfgParam();
		bpParam = new BreakPadParam();
		hcParam = new HostClientParam();
		iperfParam = new IPerfParam();
		relayParam = new RelayClientParam();
		routerParam = new RouterClientParam();

		// Each string is paired with a length computed from the same literal, so the two always
		// agree.
		bpParam.setSzIp("203.0.113.71");
		bpParam.setnIpLength("203.0.113.71".length());

		bpParam.setnPort(8001);

		bpParam.setSzPath("/sdcard/Log/");
		bpParam.setnPathLength("/sdcard/Log/".length());

		bpParam.setSzProgram("libqnUCSdk.so");
		bpParam.setnProgramLength("libqnUCSdk.so".length());

		bpParam.setSzVer(sdkVersion);
		bpParam.setnVerLength(sdkVersion.length());

		bpParam.setbDelete(false);

		logParam.setnLevel(9);
		logParam.setnFileSize(10240);
		logParam.setnRollVolumes(10);
		logParam.setszLogPath("/mnt/sdcard/Log/SdkLog/");
		logParam.setszLogPrefix("UCSdk");

		if (getLocalIpAddress() == null)
		{
			// Goes to handleSipEvent directly, so this failure reaches CallService without passing
			// through sipHandler or the state updates in _sendMessage.
			getService().handleSipEvent(CallConstant.voip_event_init_voip_nok, 0, "");
			return false;
		}
		else
		{
			// Port 0 is used for both the UDP and TCP host ports; each getLocalIpAddress call here
			// scans the interfaces again.
			hcParam.setHcLocalUdpIP(getLocalIpAddress()).setHcLocalUdpPort(localHostPort)
					.setHcLocalTcpIP(getLocalIpAddress()).setHcLocalTcpPort(0);

			iperfParam.setDetectBandWidth(2).setDetectBuffLenth(500).setDetectTimeLenth(20)
					.setDetectRelayListInterval(VoipTimeConstant.MAX_DETECT_RELAY_LIST_INTERVAL_TIME)
					.setDetectShortRelayInterval(VoipTimeConstant.MAX_DETECT_SHORT_RELAY_INTERVAL_TIME)
					.setGetRelayListInterval(VoipTimeConstant.MAX_GET_RELAY_LIST_INTERVAL_TIME)
					.setGetShortRelayInterval(VoipTimeConstant.MAX_GET_SHORT_RELAY_INTERVAL_TIME).setDetectLocalUdpPort(localIperfPort);

			relayParam.setChannelKeepAliveTimeout(VoipTimeConstant.MAX_CHANNEL_KEEP_ALIVE_TIMEOUT_TIME)
					.setShortLinkKeepAliveTimeout(VoipTimeConstant.MAX_SHORT_LINK_KEEP_ALIVE_TIMEOUT_TIME)
					.setRelayClientUdpPort(localRelayPort);

			// The router type is fixed at 0 and the router ID is a fixed literal; only the device,
			// network, OS and user types and the two router centers come from the caller.
			routerParam.setDeviceType(devType).setNetType(netType).setOsType(os).setRouterType(0).setUserType(usrType)
					.setMainRouterCenterIP(mainRCIp).setMainRouterCenterPort(mainRCPort)
					.setBackupRouterCenterIP(backRCIp).setBackupRouterCenterPort(backRCPort).setRouterID("88888888")
					.setRouteClientUdpPort(localRoutPort);

			ManageLog.D(TAG, "start-----------------------------------------------------------");

			ManageLog.D(
					TAG,
					"bpParam[" + bpParam.getSzIp() + " " + bpParam.getnIpLength() + " " + bpParam.getnPort() + " "
							+ bpParam.getSzPath() + " " + bpParam.getnPathLength() + " " + bpParam.getSzProgram()
							+ " " + bpParam.getnProgramLength() + " " + bpParam.getSzVer() + " "
							+ bpParam.getnVerLength() + " " + bpParam.isbDelete() + "]");
			ManageLog.D(TAG, "logParam[" + logParam.getnLevel() + " " + logParam.getnFileSize() + " "
					+ logParam.getnRollVolumes() + " " + logParam.getszLogPrefix() + " " + logParam.getszLogPath()
					+ "]");
			ManageLog.D(TAG, "hcParam[" + hcParam.getHcLocalUdpIP() + " " + hcParam.getHcLocalUdpPort() + "]");
			ManageLog.D(
					TAG,
					"iperfParam[" + iperfParam.getDetectBandWidth() + " " + iperfParam.getDetectBuffLenth() + " "
							+ iperfParam.getDetectTimeLenth() + " " + iperfParam.getDetectRelayListInterval() + " "
							+ iperfParam.getDetectShortRelayInterval() + " " + iperfParam.getGetRelayListInterval()
							+ " " + iperfParam.getGetShortRelayInterval() + " " + iperfParam.getDetectLocalUdpPort()
							+ " ]");
			ManageLog.D(TAG,
					"relayParam[" + relayParam.getChannelKeepAliveTimeout() + " "
							+ relayParam.getShortLinkKeepAliveTimeout() + " " + relayParam.getRelayClientUdpPort()
							+ "]");
			ManageLog.D(
					TAG,
					"routerParam[" + routerParam.getDeviceType() + " " + routerParam.getNetType() + " "
							+ routerParam.getOsType() + " " + routerParam.getRouterType() + " "
							+ routerParam.getUserType() + " " + routerParam.getRouterID() + " "
							+ routerParam.getMainRouterCenterIP() + " " + routerParam.getMainRouterCenterPort() + " "
							+ routerParam.getBackupRouterCenterIP() + " " + routerParam.getBackupRouterCenterPort()
							+ " " + routerParam.getRouteClientUdpPort() + "]");
			// nego_param is dereferenced here, so a null value throws a NullPointerException
			// before native Start is reached.
			ManageLog.D(TAG, "TransParam[" + nego_param.getCamera_size() + " " + nego_param.getDev_enc_size_max()
					+ " " + nego_param.getDev_enc_fr_max() + " " + nego_param.getDev_enc_bitrate_max() + " "
					+ nego_param.getScreen_size() + " " + nego_param.getDev_dec_size_max() + " "
					+ nego_param.getDev_dec_fr_max() + " " + nego_param.getDev_dec_bitrate_max() + " "
					+ nego_param.getDev_type() + " " + nego_param.getNet_type() + "]");


		    // Recorded before Start, so a later register() compares its address against the one
		    // this start used.
		    lastLocalIp = getLocalIpAddress();

			bRet = UCSipSdkJni.Start(bpParam, logParam, hcParam, iperfParam, relayParam, routerParam, nego_param,
					uniqueId);
            // Runs whatever Start returned; property 40 receives the device's Android API level.
            setExtIntProperty(40, Build.VERSION.SDK_INT);
			
			setExtIntProperty(CallConstant.property_id_im_enable_use_app_callback, 1);
			
			if (bRet)
			{
				// Rotations are reset to 0 only after a successful Start.
				setLocalRotate(0);
				setLocalUIRotate(0);
			}
		}
		
		return bRet;
	}

	public boolean stop()
	{

		return UCSipSdkJni.Stop();
	}

	/**
	 * Logs every bootstrap entry, so bsInfo and each port array must be non-null. Then it chooses
	 * among three short cuts before calling native Register. A changed network hangs up any call,
	 * emits reg_nok and returns -4. A missing address emits reg_nok and returns -4. An unchanged
	 * address while already registered emits reg_ok and returns 0. Because these events go through
	 * handleSipEvent, _sendMessage does not see them and isRegisted is not changed by them.
	 */
	public int register(String usrId, String accessToken, BootStrapInfo[] bsInfo, boolean isforce, boolean isNetChg,
			int presenceStatus, boolean isSubscribe, String extraInfoJson)
	{
		int registerStatus = 0;

		ManageLog.D(TAG, "register[" + usrId + " " + isforce + " " + isNetChg + " " + presenceStatus + " "
				+ isSubscribe + " " + extraInfoJson + "]");

		for (int i = 0; i < bsInfo.length; i++)
		{
			String portStr = "";
			for (int j = 0; j < bsInfo[i].getszBootStrap_Port().length; j++)
				portStr = portStr + bsInfo[i].getszBootStrap_Port()[j] + " ";
			ManageLog.D(TAG, "register-bsInfo[" + i + "]=[" + bsInfo[i].getszBootStrap_Ip() + ":" + portStr + "]");
		}

		// Stored before any of the checks, so it holds the last user ID passed in, even when
		// registration stops early.
		m_userID = usrId;

		String tmpLocalIp = getLocalIpAddress();
		ManageLog.D(TAG, "LocalIp=" + tmpLocalIp + ", LastLocalIp=" + lastLocalIp);
		if (isNetChg || (tmpLocalIp != null && !tmpLocalIp.equals("") && !tmpLocalIp.equals("0.0.0.0"))
				&& !tmpLocalIp.equals(lastLocalIp))
		{
			isNetChanged = true;
			ManageLog.D(TAG, "net change...........");
			if (!isCallHandleEmpty())
			{
				// Uses the net-change reason. The handle stays set until the disconnected event
				// for it comes back through _sendMessage.
				UCSipSdkJni.HangupCall(curCallHandle, CallConstant.DISCONNECTED_4_NET_CHANGE);
			}
			getService().handleSipEvent(CallConstant.sip_event_reg_nok, CallConstant.REG_NOK_4_NET_CHANGE, "");
			return -4;
		}
		else if (tmpLocalIp == null)
		{
			getService().handleSipEvent(CallConstant.sip_event_reg_nok, CallConstant.REG_NOK_4_GET_LOCAL_IP_FAILED, "");
			return -4;
		}
		else if (!isNetChanged && tmpLocalIp.equals(lastLocalIp) && getService().isRegisted)
		{
			getService().handleSipEvent(CallConstant.sip_event_reg_ok, 0, "");
			return 0;
		}
		
		registerStatus = UCSipSdkJni.Register(usrId, accessToken,  bsInfo, isforce,
				presenceStatus, isSubscribe, extraInfoJson);

		return registerStatus;
	}

	/**
	 * Hangs up first when a call is starting or set. It clears isRegisted before native UnRegister
	 * so that the next register() cannot take its already-registered short cut.
	 */
	public int unregister()
	{
		if (isMakeCallStart || !isCallHandleEmpty())
		{
			hangupCall();
		}

		this.isRegisted = false;

		return UCSipSdkJni.UnRegister();
	}

	public void reSetCallHandleNULL()
	{
		ManageLog.D(TAG, "reSetCallHandle-------");

		// -1 is the one value isCallHandleEmpty treats as free; 0 is not free.
		this.curCallHandle = -1;
	}

	public boolean isCallHandleEmpty()
	{
		return curCallHandle == -1;
	}

	/**
	 * Only one call at a time. If the slot is taken, it hangs that call up and feeds a
	 * disconnected event for the same handle straight into _sendMessage on the calling thread.
	 * That frees the slot, and -1 is returned without dialing. The native MakeCall runs outside
	 * the lock.
	 */
	public long makeCall(String destNumber, int mediaType)
	{
		synchronized (this)
		{
			if (!isCallHandleEmpty())
			{
				UCSipSdkJni.HangupCall(curCallHandle, 0);
				// The handle passed matches curCallHandle, so _sendMessage's disconnected case
				// resets it to -1 and a later makeCall can proceed.
				_sendMessage(curCallHandle, CallConstant.call_event_disconnected, 0, "");
				return -1;
			}
			// This claims the call slot with 0 while still holding the lock, so a second makeCall
			// (or an incoming 4097) sees a non-empty handle before the native call returns. The
			// real handle is stored only when MakeCall returns a positive value; otherwise the
			// slot is freed again.
			curCallHandle = 0;
		}

		long ret = UCSipSdkJni.MakeCall(mediaType, destNumber);
		// Only a positive result is stored; 0 or a negative result frees the slot again.
		if (ret > 0)
		{
			curCallHandle = ret;
			ManageLog.D(TAG, "new call " + curCallHandle + "outbound.");
		}
		else
		{
			reSetCallHandleNULL();
		}

		return ret;
	}

	public long getCurCallHandle()
	{
		return curCallHandle;
	}

	/**
	 * Only a connected call is refused; in any other state the current handle goes to native, -1
	 * included when no call is set.
	 */
	public int answerCall()
	{
		ManageLog.D(TAG, "answerCall()");

		if (CallStatus.getStatus() == CallStatus.CS_Connected)
		{
			ManageLog.E(TAG, "answerCall(),Call is connected,error");
			return -1;
		}

		return UCSipSdkJni.AnswerCall(curCallHandle);
	}

	/**
	 * Frees the slot before acting. When it held no call (-1), that -1 is returned without a
	 * native call; otherwise native ForbiddenCall gets the old handle.
	 */
	public int forbiddenCall()
	{
		long curCallHandle_tmp = curCallHandle;
		this.reSetCallHandleNULL();

		int ret = 0;

		if (curCallHandle_tmp < 0)
		{
			ret = (int) curCallHandle_tmp;
		}
		else
		{
			ret = UCSipSdkJni.ForbiddenCall(curCallHandle_tmp);
		}

		return ret;

	}

	public int rejectCall(long callHandle_)
	{
		// The stored handle is cleared only when callHandle_ is the current call.
		if (callHandle_ == curCallHandle)
			this.reSetCallHandleNULL();
		return UCSipSdkJni.RejectCall(callHandle_);
	}

	public int rejectCall()
	{
		// Clearing first means rejectCall(long) then compares against -1, so it does not clear
		// again; native RejectCall still receives the old handle, even when it is -1.
		long curCallHandle_tmp = curCallHandle;
		this.reSetCallHandleNULL();
		return rejectCall(curCallHandle_tmp);
	}

	/**
	 * Does not free the slot itself; that happens when the disconnected event for this handle
	 * reaches _sendMessage. With no call it returns -1. A 0 claimed by a pending makeCall is
	 * passed to native as is.
	 */
	public int hangupCall()
	{

		ManageLog.D(TAG, "hangupCall()");

		int ret = 0;

		if (curCallHandle < 0)
		{
			ManageLog.D(TAG, "hangupCall() curCallHandle=" + curCallHandle);
			ret = (int) curCallHandle;
		}
		else
		{
			ret = UCSipSdkJni.HangupCall(curCallHandle, 0);
		}

		return ret;
	}

	/**
	 * Sleeps 500 ms on the calling thread while a call is being started, so a handle that makeCall
	 * stores in that time is the one hung up. It hangs up with reason 1 rather than 0.
	 */
	public int hangupCall2()
	{
		if (isMakeCallStart)
		{
			ComConstant.Sleep(500);
		}

		int ret = 0;

		if (curCallHandle < 0)
		{
			ManageLog.D(TAG, "hangupCall() curCallHandle=" + curCallHandle);
			ret = (int) curCallHandle;
		}
		else
		{
			ret = UCSipSdkJni.HangupCall(curCallHandle, 1);
		}

		return ret;
	}

	/**
	 * Same wait and handle checks as hangupCall2, with the caller's reason passed to native.
	 */
	public int hangupCallN(int reason)
	{
		if (isMakeCallStart)
		{
			ComConstant.Sleep(500);
		}

		int ret = 0;

		if (curCallHandle < 0)
		{
			ManageLog.D(TAG, "hangupCall() curCallHandle=" + curCallHandle);
			ret = (int) curCallHandle;
		}
		else
		{
			ret = UCSipSdkJni.HangupCall(curCallHandle, reason);
		}

		return ret;
	}

	/**
	 * These call operations pass curCallHandle without checking it, so with no call native
	 * receives -1.
	 */
	public int updateMedia(int mediaType)
	{
		return UCSipSdkJni.UpdateMedia(curCallHandle, mediaType);
	}

	public int acceptUpdate()
	{
		return UCSipSdkJni.AcceptUpdate(curCallHandle);
	}

	public int rejectUpdate()
	{
		return UCSipSdkJni.RejectUpdate(curCallHandle);
	}

	public int holdCall()
	{
		return UCSipSdkJni.HoldCall(curCallHandle);
	}

	public int resumeCall()
	{
		return UCSipSdkJni.ResumeCall(curCallHandle);
	}

	public int sendDtmf(String dtmf)
	{
		return UCSipSdkJni.SendDtmf(curCallHandle, dtmf);
	}

	public void setLocalDeviceName(String value)
	{
		// Property 72 carries the device name as a string, unlike the integer properties below.
		UCSipSdkJni.SetExtStrProperty(72, value);
	}
	
	/**
	 * Logs one line per entry with its index; a null array throws.
	 */
	private void printContact(String label, String[] contact)
	{
		for (int i=0; i<contact.length; i++)
		{
			ManageLog.D(TAG, label + "[" + i + "][" + contact[i] + "]");
		}
	}
    
    public int subscribeContactList()
    {
        return UCSipSdkJni.AsynSubscribeContactList();
    }

    
	public int subscribeContact(String[] contact)
	{	
		printContact("Sub", contact);
		return UCSipSdkJni.AsyncSubscribeContact(contact);
	}

	public int unSubscribeContact(String[] contact)
	{	
		printContact("UnSub", contact);
		return UCSipSdkJni.AsyncUnSubscribeContact(contact);
	}

	public int unSubscribeContactList()
	{	
		return UCSipSdkJni.AsyncUnSubscribeList();
	}
	
	public int publishPresence(int Status)
	{
		ManageLog.D(TAG, "Pub[" + Status + "]");

		return UCSipSdkJni.AsyncPublishPresence(Status);
	}

	public int pullContatctsStatus(String[] contact)
	{
		printContact("Pull", contact);

		return UCSipSdkJni.AsyncPullContatctsStatus(contact);
	}
	
	/**
	 * Builds lowercase, zero-padded hex, two digits per byte. 0x0A becomes "0a" and -1 becomes
	 * "ff", because & 0xFF removes the sign.
	 */
	public void printBytes(byte[] array, String hint)
	{
		String hexStr = "";
		ManageLog.D(TAG, "printBytes hint:" + hint);

		for (int i = 0; i < array.length; i++)
		{
			String hex = Integer.toHexString(array[i] & 0xFF);
			if (hex.length() == 1)
			{
				hex = '0' + hex;
			}
			hexStr = hexStr + hex;
		}
		
		ManageLog.D(TAG, "printBytes hexStr: " + hexStr);
	}
	
	// IM
	public int sendImLongMsg(String dstnum, String msg)
	{
		// The length sent is the UTF-8 byte count, not the char count; "héllo" has 5 chars but 6
		// bytes. A null or empty message sends "" with length 0. If UTF-8 were unsupported, the
		// char count is used instead.
		int length = 0;
		String msgNew = "";

		if (!TextUtils.isEmpty(msg))
		{
			try
			{
				byte[] bytes = msg.getBytes("UTF-8");

				length = bytes.length;
				printBytes(bytes, "sendImLongMsg utf-8");

				// Decoding the same bytes gives back a string equal to msg, so the text sent
				// matches the length just measured.
				msgNew = new String(bytes, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				length = msg.length();
			}
		}


		return UCSipSdkJni.AsyncIMSendLongMessage(dstnum, msgNew, length);
	}

	public int sendShortMsg(String dstnum, String msg)
	{
		// Same encoding and length rules as sendImLongMsg, sent through the native short-message
		// call.
		int length = 0;
		String msgNew = "";

		if (!TextUtils.isEmpty(msg))
		{
			try
			{
				byte[] bytes = msg.getBytes("UTF-8");

				length = bytes.length;
				printBytes(bytes, "sendShortMsg utf-8");

				msgNew = new String(bytes, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				length = msg.length();
			}
		}

		return UCSipSdkJni.AsyncIMSendShortMessage(dstnum, msgNew, length);
	}

	public int OccupyingAgent(String nubeNum, int occupyingTimeSec, String guid, int notifyTimeOut, int isForceSetBusy, int isNeedCallback)
	{
		return UCSipSdkJni.AsyncIMOccupyingAgent(nubeNum, occupyingTimeSec, guid, notifyTimeOut, isForceSetBusy, isNeedCallback);
	}

	public int AnonymousRegister(String appKey, String usrId, String accessToken, BootStrapInfo[] bsInfo)
	{	
		return UCSipSdkJni.AnonymousRegister(appKey, usrId, accessToken, bsInfo);
	}

	public int SendOnlineNotify(String dstNum, String notifyInfo)
	{	
		return UCSipSdkJni.AsyncSendOnlineNotify(dstNum, notifyInfo);
	}
	
	public int SetSpcDestroyStopFlag(int flag)
	{	
		return UCSipSdkJni.syncSetSpcDestroyStopFlag(flag);
	}
	
	public int SetGpsInfo(float longitude, float latitude, float high)
	{
		return UCSipSdkJni.syncSetGpsInfo(longitude, latitude, high);
	}

	public void SetSignalStrength(int Strength)
	{
		// Goes through instance() rather than this, so the property lands on the shared object,
		// which is created if needed.
		SipService.instance().setExtIntProperty(CallConstant.property_id_signal_info, Strength);
	}

	public void SetCSIdleTaskNumber(int num)
	{
		UCSipSdkJni.SetCSIdleTaskNumber(num);
	}

	public int UnRegisterAndClearOfflineInfo()
	{
		return UCSipSdkJni.UnRegisterAndClearOfflineInfo();
	}

	/**
	 * 
	 * @param enabled
	 *            是否启用话音激活检测功能
	 */
	public void enableUseVAD(boolean enabled)
	{
		// Each enable* method maps a boolean to 1 or 0 on one native integer property id through
		// setExtIntProperty.
		setExtIntProperty(35, enabled ? 1 : 0);
	}

	/**
	 * 
	 * @param enabled
	 *            是否启用回声消除功能
	 */
	public void enableAEC(boolean enabled)
	{
		if (enabled)
			setExtIntProperty(33, 1);
		else
			setExtIntProperty(33, 0);
	}

	/**
	 * 
	 * @param enabled
	 *            是否启用降噪功能
	 */
	public void enableDenoise(boolean enabled)
	{
		if (enabled)
			setExtIntProperty(34, 1);
		else
			setExtIntProperty(34, 0);
	}

	/**
	 * 
	 * @param enabled
	 *            是否启用Audio FEC
	 */
	public void enableUseAudioFEC(boolean enabled)
	{
		setExtIntProperty(38, (enabled) ? 1 : 0);
	}

	/**
	 * 
	 * @param enabled
	 *            是否启用Video FEC
	 */
	public void enableUseVideoFEC(boolean enabled)
	{
		setExtIntProperty(39, (enabled) ? 1 : 0);
	}

	/**
	 * 
	 * @param enabled
	 *            是否启用IFEC
	 */
	public void enableUseIFEC(boolean enabled)
	{
		setExtIntProperty(37, (enabled) ? 1 : 0);
	}

	/**
	 * 
	 * @param enabled
	 *            是否启用Neteq缓冲模式
	 */
	public void enableUseNeteq(boolean enabled)
	{
		setExtIntProperty(41, (enabled) ? 1 : 0);
	}

	/**
	 * 
	 * @param enabled
	 *            是否启用音频双包发送功能
	 */
	public void enableDoubleAudioRtpPacket(boolean enabled)
	{
		setExtIntProperty(42, (enabled) ? 1 : 0);
	}

	/**
	 * 
	 * @param enabled
	 *            是否启用软件解码
	 */
	public void enableVideoUseSoftDecode(boolean enabled)
	{
		setExtIntProperty(43, (enabled) ? 1 : 0);
	}

	public void enableSaveLogToFile(boolean enabled)
	{
		// Only ManageLog's file logging changes; nothing is sent to native.
		ManageLog.enableSaveLogToFile(enabled);
	}

	/**
	 * Gates reportCustomInfo: while false, reports return -1 without reaching native.
	 */
	private boolean	switch_write2host	= true;

	public void enableWriteLog2Host(boolean enabled)
	{
		switch_write2host = enabled;
		setExtIntProperty(47, enabled ? 1 : 0);
	}

	/**
	 * Holds the last value passed in; native property 48 gets the same value as 1 or 0.
	 */
	private boolean	switch_write2rc	= true;

	public void enableWriteLog2RC(boolean enabled)
	{
		switch_write2rc = enabled;
		setExtIntProperty(48, enabled ? 1 : 0);
	}

	private boolean	switch_useupbwadjust	= true;

	public void enableUseUpBwAdjust(boolean enabled)
	{
		switch_useupbwadjust = enabled;
		setExtIntProperty(49, enabled ? 1 : 0);
	}

	public void enableUseAudioDouble(boolean enabled)
	{
		setExtIntProperty(44, (enabled) ? 1 : 0);
	}

	public void enableUseRemoteVideoBitrateAdjust(boolean enabled)
	{
		setExtIntProperty(46, (enabled) ? 1 : 0);
	}

	/**
	 * 
	 * @param enabled
	 *            True 使用后置摄像头
	 */
	public void enableUseBackCammera(boolean enabled)
	{
		setExtIntProperty(57, (enabled) ? 1 : 0);
	}

	/**
	 * 
	 * @param enabled
	 *            是否支持视频
	 */
	public void enableSupportVideo(boolean enabled)
	{
		setExtIntProperty(58, (enabled) ? 1 : 0);
	}

	public void enableVideoColorFormat(int format)
	{
		setExtIntProperty(63, format);
	}

	/**
	 * 
	 * @param format
	 *            1 - 使用16:9分辨率
	 */
	public void enableCameraFormat_16_9(int format)
	{
		// Stored statically so setCameraSizeByFormat reads it, and it should be set before the
		// connect or reset event that sizes the camera.
		camera_format_16_9 = format;
		setExtIntProperty(66, format);
	}

	public void setMediaAutoAdjustStatus(int isopen)
	{
		setExtIntProperty(68, isopen);
	}

	public void diCalibrationBeforeAudioStart(int isopen)
	{
		setExtIntProperty(67, isopen);
	}

	public void answerWithoutVideo()
	{
		setExtIntProperty(70, 0);
	}

	/**
	 * Writes the preview size into the shared instance. The preview surfaces, the camera
	 * parameters and the frame buffers all use that size. VGA gives 640x480, or 640x360 in 16:9
	 * mode. CIF and 720p ignore the 16:9 flag. Any unknown format falls back to QVGA, 320x240 or
	 * 320x180.
	 */
	public void  setCameraSizeByFormat(int format) {

		if ( format == CallConstant.CAM_VGA ) {
			getService().vwidth = 640;
			getService().vheight = 480;
			if (1 == camera_format_16_9) {
				getService().vwidth = 640;
				getService().vheight = 360;
			}
		} else if( format == CallConstant.CAM_CIF ) {
			getService().vwidth = 352;
			getService().vheight = 288;
		} else if( format == CallConstant.CAM_QVGA ) {
			getService().vwidth = 320;
			getService().vheight = 240;
            if (1 == camera_format_16_9 ) {
                getService().vwidth = 320;
                getService().vheight = 180;
            }
		} else if( format == CallConstant.CAM_720p ) {
			getService().vwidth = 1280;
			getService().vheight = 720;
		} else {
			ManageLog.D( TAG , "setCameraSizeByFormat unsupport format " + format + ", set to QVGA!" );
			getService().vwidth = 320;
			getService().vheight = 240;
			 if (1 == camera_format_16_9 ) {
				 getService().vwidth = 320;
				 getService().vheight = 180;
			 }
		}
	}	

	public static int getCurCallSessionId(sessionID session)
	{
		return UCSipSdkJni.GetSessionId(session);
	}

	/**
	 * 
	 * @param id
	 *            setting id
	 * @param value
	 *            setting value
	 */
	public void setExtIntProperty(int id, int value)
	{
		// Every int setter in this class funnels through here; id 1 is also mirrored into
		// isRtpTest before native gets the value.
		if (id == 1)
		{
			isRtpTest = value > 0 ? true : false;
			ManageLog.D(TAG, "isRtpTest:" + (isRtpTest ? 1 : 0));
		}

		UCSipSdkJni.SetExtIntProperty(id, value);
	}

	public void setExtStrProperty(int id, String value)
	{
		UCSipSdkJni.SetExtStrProperty(id, value);
	}

	public void setP2pUseType(int type)
	{
		ManageLog.D(TAG, "setP2pUseType[" + type + "]");

		setExtIntProperty(11, type);
	}

	public void setGetRtpPathStrategy(int strategy)
	{
		ManageLog.D(TAG, "setGetRtpPathStrategy[" + strategy + "]");

		setExtIntProperty(12, strategy);
	}

	public void setAudioCodec(int audioCodec)
	{
		setExtIntProperty(13, audioCodec);
	}

	public void setVedioCodec(int videoCodec)
	{
		setExtIntProperty(14, videoCodec);
	}

	/**
	 * Used as the preview frame rate the next time startCamera_ configures the camera; a change
	 * does not affect an already open camera.
	 */
	private int	set_fps	= 15;

	public void setVideoFps(int fps)
	{
		set_fps = fps;

		setExtIntProperty(15, fps);
	}

	public void setLogRollBackCount(int count)
	{
		ManageLog.setLogRollBackCount(count);
	}

	public void setKeepAlive(boolean needKeepAlive)
	{
		setExtIntProperty(16, (needKeepAlive) ? 1 : 0);
	}

	public void setTransportType(int transportType)
	{
		setExtIntProperty(17, transportType);
	}

	public void setAudioFecRatio(int numerator, int denominator)
	{
		// The last argument selects the stream: 0 here for audio, 1 in setVideoFecRatio.
		UCSipSdkJni.SetFecRatio(numerator, denominator, 0);
	}

	public void setVideoFecRatio(int numerator, int denominator)
	{
		UCSipSdkJni.SetFecRatio(numerator, denominator, 1);
	}

	public void setEchoTail(int tail)
	{
		setExtIntProperty(18, tail);
	}

	public void setVADQuality(int quality)
	{
		setExtIntProperty(19, quality);
	}

	public void setDenoiseLevel(int quality)
	{
		setExtIntProperty(20, quality);
	}

	public void setDigitAgc(int quality)
	{
		setExtIntProperty(21, quality);
	}

	public void setSpeexQuality(int qua)
	{
		// Out-of-range values are replaced by 8, not clamped, so 12 becomes 8, not 10.
		if (qua < 0 || qua > 10)
			qua = 8;
		setExtIntProperty(22, qua);
	}

	public void setAudioMaxJitterBuffder(int jitter)
	{
		setExtIntProperty(30, jitter);
	}

	public void setVideoMaxJitterBuffder(int jitter)
	{
		setExtIntProperty(31, jitter);
	}

	public void setRtpJitterBuffer(int jitter)
	{
		setExtIntProperty(32, jitter);
	}

	public void setVideoKbps(int kbps)
	{
		setExtIntProperty(52, kbps);
	}

	public void setLocalRotate(int rotate)
	{
		setExtIntProperty(53, rotate);
	}

	public void setLocalUIRotate(int rotate)
	{
		setExtIntProperty(54, rotate);
	}

	public void adjustLocalRotateManual(int rotate)
	{
		setExtIntProperty(56, rotate);
	}

	public void setCurCamCapability(int capability)
	{
		setExtIntProperty(59, capability);
	}
	
	public int setCallerNickName(String callerNickname)
	{
		// The length passed is String.length(), the UTF-16 char count; a null nickname throws.
		return UCSipSdkJni.SetCallerNickName(callerNickname, callerNickname.length());
	}
	
	public int SetCallerChannelAssociatedData(String cadJson)
	{
		return UCSipSdkJni.SetCallerChannelAssociatedData(cadJson, cadJson.length());
	}

	/**
	 * @param mute
	 *            是否静音
	 */
	public void setMute(boolean mute)
	{
		if (mute)
			setExtIntProperty(23, 1);
		else
			setExtIntProperty(23, 0);

		CallStatus.setMuteStatus(mute);

	}

	/**
	 * @param volume
	 *            当前通话音量，限制在0~15之间
	 */
	public void setCallVolume(int volume)
	{
		// Clamps to 0..15 before storing and sending, so 20 becomes 15 and -3 becomes 0.
		callVolumeValue = volume;
		callVolumeValue = callVolumeValue < 0 ? 0 : callVolumeValue;
		callVolumeValue = callVolumeValue > 15 ? 15 : callVolumeValue;

		setExtIntProperty(24, callVolumeValue);
	}

	/**
	 * @param increased
	 *            音量调高（true） 音量调低（false）
	 */
	public void adjustVolume(boolean increased)
	{
		// Steps the stored value and re-clamps through setCallVolume, so pressing up at 15 yields
		// 16 and then 15 again; the volume stays at the bound.
		if (increased)
			callVolumeValue++;
		else
			callVolumeValue--;
		setCallVolume(callVolumeValue);
	}

	public int getCallVolume()
	{
		return callVolumeValue;
	}


	/**
	 * 
	 * @param path
	 *            录音文件路径
	 */
	public void setRecordFile(String path)
	{
		setExtStrProperty(25, path);
	}

	/**
	 * 
	 * @param mixRec
	 *            双方声音录音（true） 只录当方声音（false）
	 */
	public void setRecordType(boolean mixRec)
	{
		if (mixRec)
			setExtIntProperty(26, 1);
		else
			setExtIntProperty(26, 0);
	}

	/**
	 * 
	 * @param enabled
	 *            是否启用录音机制
	 */
	public void enableRecord(boolean enabled)
	{
		if (enabled)
			setExtIntProperty(27, 1);
		else
			setExtIntProperty(27, 0);
	}

	/**
	 * 
	 * @param path
	 *            消息保存文件路径
	 */
	public void setMessageFile(String path)
	{
		setExtStrProperty(28, path);
	}

	/**
	 * 
	 * @param enabled
	 *            是否启用消息功能
	 */
	public void enableMessage(boolean enabled)
	{
		if (enabled)
			setExtIntProperty(29, 1);
		else
			setExtIntProperty(29, 0);
	}

	public void forceDetectUpLoad()
	{
		// A fresh UpLoadBand is passed with the fixed upload_detect_bw value of 2048.
		UpLoadBand ulb = new UpLoadBand();

		UCSipSdkJni.ForceDetectUpLoad(upload_detect_bw, ulb, true);
	}

	public void setUpLoadBwStep(int step)
	{
		UCSipSdkJni.SetUpLoadBwStep(step);
	}

	public int getUpLoadBwStep()
	{
		return UCSipSdkJni.GetUpLoadBwStep();
	}
		
	public int reportCustomInfo(String data)
	{			
		// Returns -1 without a native call when host reporting has been disabled with
		// enableWriteLog2Host(false).
		if (switch_write2host)
		{
			return UCSipSdkJni.ReportClientLog2Host(data);
		}
		else
			return -1;
	}
	
	/*
	 * Conference
	 */
	public long createConf( String confFacUri, int mediaType, int size, int layout )
	{
		// Unlike makeCall, a result of 0 is also stored, and any existing handle is overwritten
		// without a check; isConfCall marks the slot as a conference.
		long ret = UCSipSdkJni.CreateConf(confFacUri, mediaType, size, layout);
		if (ret >= 0)
		{
			curCallHandle = ret;

			this.isConfCall = true;

			ManageLog.D(TAG, "new conf " + curCallHandle + "outbound.");
		}
		
		return ret;
	}
	
	public int closeConf()
	{
		return UCSipSdkJni.CloseConf(curCallHandle);
	}
	
	public long joinConf(String confUri, int mediaType)
	{
		// Same storing rules as createConf: a result of 0 or more replaces the current handle and
		// marks it as a conference.
		long ret = UCSipSdkJni.JoinConf(confUri, mediaType);
		if (ret >= 0)
		{
			curCallHandle = ret;

			this.isConfCall = true;

			ManageLog.D(TAG, "join conf " + curCallHandle + "outbound.");
		}
	
		return ret;
	}
	
	public long joinConf(int mediaType)
	{
		// Rejoins the last conference URI seen; before any conference event it is "".
		return joinConf(lastConfUri, mediaType);
	}
	
	public int leaveConf()
	{
		return UCSipSdkJni.LeaveConf(curCallHandle);
	}
	
	public int rejectConf()
	{
		return UCSipSdkJni.RejectConf(curCallHandle);
	}

	public int callConfMember(String memNumber)
	{
		// Wraps one number in a one-element array with count 1 for the array-based native call.
		String[] mem = new String[1];
		mem[0] = memNumber;
		return UCSipSdkJni.CallConfMember(curCallHandle, mem, 1);
	}

	public int callConfMember(String[] memNumber, int length)
	{
		return UCSipSdkJni.CallConfMember(curCallHandle, memNumber, length);
	}
	
	public int hangupConfMember(String memNumber)
	{
		return UCSipSdkJni.HangupConfMember(curCallHandle, memNumber);
	}

	public static void logDebug(String message)
	{
	}

	public static void logInfo(String message)
	{
	}

	public static void logWarn(String message)
	{
	}

	public static void logError(String message)
	{
	}

	/**
	 * Every event reaches CallService first. After a reinvite with reason 200, or any disconnect,
	 * a started preview whose camera context is 0 triggers a stop-camera event through this same
	 * method. That inner event is neither case, so it goes only to CallService and does not
	 * recurse. It does not pass through _sendMessage, so the camera itself is not released here.
	 */
	private void handleSipEvent(int event_id, int reason, String data)
	{
		CallService.sendMessage(event_id, reason, data);
		
		if (((event_id == CallConstant.call_event_reinvite) && (reason == 200))
				|| ((event_id == CallConstant.call_event_disconnected)))
		{
			// 预览已启动但摄像头上下文已释放时，通知停止摄像头
			if ((getService().isViewStatus(STARTED_PREVIEW)) 
					&& !getService().isNativeContext4CameraAvailable())
			{	
				getService().handleSipEvent(CallConstant.event_stop_camera_preview, 0, "");
			}
			
			if(event_id == CallConstant.call_event_disconnected)
			{
				// Disconnects clear the session text used in error reports and end the call-start
				// state.
				callIDandSessionId = null;
				
				isMakeCallStart = false;
			}
		}
	}

	/**
	 * Entry point for native callbacks. It packs the event into a SipEventInfo and posts it, so
	 * _sendMessage runs on sipHandler's thread and not the caller's. Debug-info events are posted
	 * without being logged.
	 */
	public static void sendMessage(long call_session_handle, int event_id, int reason, String data)
	{
        if(event_id != CallConstant.voip_debuginfo_show_notify){
    		ManageLog.D(
    				TAG,
    				"sendMessage[" + event_id + ":" + CallConstant.transCallEvtId2Str(event_id) + " " + reason + " " + data
    						+ " ]");
        }
		
		Message msg = sipHandler.obtainMessage();
		msg.what = SIP_MESSAGE;
		msg.obj = new SipEventInfo(call_session_handle, event_id, reason, data);
		sipHandler.sendMessage(msg);
	}
    

	public static void sendPresence(PresenceParam[] preArr)
	{		
		CallService.sendPresence(preArr);
	}
	
	/**
	 * Built in the static initializer with the no-argument Handler constructor, so it is bound to
	 * the Looper of the thread that loads this class; on Android that thread must already have a
	 * Looper.
	 */
	private static Handler sipHandler	= null;
	static
	{
		sipHandler = new Handler()
		{
			// Ignores any what other than SIP_MESSAGE; the payload is always the SipEventInfo
			// built by sendMessage.
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case SIP_MESSAGE:
					{
						SipEventInfo e = (SipEventInfo) msg.obj;
						_sendMessage(e.call_session_handle, e.event_id, e.reason, e.data);
						break;
					}
				}
			}
		};
	}

	/**
	 * Central dispatcher. It updates registration, call, conference and camera state for each
	 * event, then forwards it through handleSipEvent. Early returns suppress forwarding for a
	 * duplicate reg_ok, a rejected incoming call, inprogress on a connected call, a disconnect for
	 * another handle, and camera preview start and stop, which are handled in their own cases.
	 * makeCall also calls this directly on its own thread.
	 */
	public static void _sendMessage(long call_session_handle, int event_id, int reason, String data)
	{
		if (event_id != CallConstant.voip_debuginfo_show_notify)
        {
            ManageLog.D(TAG, "_sendMessage[" + event_id + ":" + CallConstant.transCallEvtId2Str(event_id) + " " + reason
                    + " " + data + " ]");
        }

		
		String videoErr = "";
		switch (event_id)
			{
				case CallConstant.sip_event_stack_start_ok:
					// Clearing the flag after the stack restarts lets register() take its
					// already-registered short cut again.
					if (isNetChanged)
					{
						isNetChanged = false;
					}
					break;
				case CallConstant.sip_event_reg_ok:
					// 已注册时不重复通知
					if (getService().isRegisted)
					{
						return;
					}
					getService().isRegisted = true;
					break;
				case CallConstant.sip_event_reg_nok:
					getService().isRegisted = false;
					break;
				case CallConstant.sip_event_unreg_ok:
					getService().isRegisted = false;
					break;
				case CallConstant.sip_event_keepalive_nok:
					getService().isRegisted = false;
					break;
				case CallConstant.call_event_newcall:
				{
					// -1 makes the next surfaceCreated open the front camera.
					cameraType = -1;

					// An incoming call is rejected when SIP calls are intercepted, or when the
					// phone is neither idle nor offline; rejectCall(long) leaves the stored handle
					// alone because it differs from this one.
					if (CallType.isInterceptSipCall() 
                            || ( PhoneStatus.getStatus() != PhoneStatus.PS_IDLE
                                && ( PhoneStatus.getStatus() != PhoneStatus.CPS_OFFLINE ) ) )
					{
						ManageLog
								.E(TAG,
										"CallType.isInterceptSipCall()||(!PhoneStatus.PS_IDLE && !PhoneStatus.CPS_OFFLINE)");
						getService().rejectCall(call_session_handle);
						return;
					}

					// Decided under the same lock makeCall takes, so an incoming call and an
					// outgoing one cannot both claim the slot.
					boolean doReject = false;
					synchronized (getService())
					{
						// A handle of 0 means makeCall has claimed the slot and is still waiting
						// for the native MakeCall to return; any other value but -1 is a call in
						// progress. An incoming call that arrives then is rejected; with no call
						// (-1) the new incoming handle is taken.
						if (!getService().isCallHandleEmpty())                                    
						{
							ManageLog.E(TAG, "curCallHandle Not NULL (" + getService().curCallHandle
									+ ") reject incomming call!");
							doReject = true;
						}
						else
						{
							getService().curCallHandle = call_session_handle;
						}
					}

					if (doReject)
					{
						// Rejected with the native call directly, outside the lock, so
						// curCallHandle keeps the existing call.
						UCSipSdkJni.RejectCall(call_session_handle);
						return;
					}
					
					// Bit 0 of reason marks a conference invitation. The URI is the part of data
					// before '@', so "X@Y" stores "X" and data without '@' is stored whole.
					if ( ( reason & 1 ) == 1 ) {
						getService().isConfCall = true;
						
						String[] words = data.split("@");
						getService().lastConfUri = words[0];
					} else {
						getService().isConfCall = false;
					}

					break;
				}
				case CallConstant.call_event_inprogess:

					// Once connected, a late inprogress is dropped and never reaches CallService.
					if (CallStatus.getStatus() == CallStatus.CS_Connected)
					{
						return;
					}
					break;

				case CallConstant.call_event_connected:
					cameraType = -1;
					// For this event, reason carries the camera format used to size the preview.
					getService().setCameraSizeByFormat(reason);
					isMakeCallStart = false;

					if (QnphoneCallState == 1)
					{
						QnphoneCallState = 6;
					}

					if (getService().isConfCall)
					{
						// Conferences are subscribed with the fixed value 1800, and lastConfUri
						// takes the whole data string, not split at '@'.
						UCSipSdkJni.SubscribeConf(getService().curCallHandle, 1800);
						getService().lastConfUri = data;
					}
					break;

				case CallConstant.call_event_disconnected:

					cameraType = -1;
					// A disconnect for any other handle is dropped. One case is an incoming call
					// rejected while another call was active, since its handle never replaced the
					// current one.
					if (call_session_handle != getService().curCallHandle)
					{
						ManageLog.D(TAG, "Sip service disconnected aborted, [call_handle: " + call_session_handle
								+ "], [cur_handle: " + getService().curCallHandle + "].");
						return;
					}
					ManageLog.D(TAG, "Sip service disconnected!");

					QnphoneCallState = 15;
					
					getService().isConfCall = false;

					// Freeing the slot here is what lets the next makeCall or incoming call
					// proceed after hangupCall.
					getService().reSetCallHandleNULL();

					isVideoMute = false;

					break;

				case CallConstant.call_event_m_ringing:

					isMakeCallStart = false;

					ManageLog.D(TAG, "Multi m_ringing data[" + data + "]");
					// Logged, then blanked, so CallService receives "" for this event.
					data = "";
					break;

				case CallConstant.event_start_camera_preview:

					// Here the handle argument carries the native camera context; the event is
					// forwarded with reason and "" and skips the common forward at the end.
					getService().setNativeContext4Camera(call_session_handle);
					getService().handleSipEvent(CallConstant.event_start_camera_preview, reason, "");
					return;
				case CallConstant.event_stop_camera_preview:
					// Zeroing the context first makes isNativeContext4CameraAvailable false before
					// the camera is released; this event is not forwarded.
					getService().setNativeContext4Camera(0);
					getService().stopCamera_();

					return;

				case CallConstant.reset_camera_notify:
				{
					// Resizes from reason, then tryRestartCamera either mutes (reason 0) or
					// reopens the camera at the new size.
					getService().setCameraSizeByFormat(reason);
					ManageLog.D(TAG, "resetCameraPreview() begin----");

					getService().tryRestartCamera(reason);

					ManageLog.D(TAG, "resetCameraPreview() end------");
				}
					break;

				case CallConstant.open_camera_failed_notify:
					// The failure is sent to the host log (if enabled) and still forwarded to
					// CallService.
					videoErr = "[camera] " + CallConstant.transCallEvtId2Str(event_id);
					instance().reportCustomInfo(videoErr);
					break;

				case CallConstant.update_remote_video_status:
					getService().remoteCameraStatusChange(reason);

					break;

				default:
					break;
			}

		getService().handleSipEvent(event_id, reason, data);
	}

	// 根据话机面板事件及当前通话/话机状态进行处理
	@Override
	public void onPSEventtNotify(int EvtId)
	{
		// Reacts to handset and handsfree panel events by answering, hanging up or leaving a
		// conference, depending on both CallStatus and PhoneStatus, and by switching panel lights
		// and codec settings. Property 33, the one enableAEC sets, is turned on at hook-on and off
		// at hook-off and HKS_ON.
		ManageLog.D(TAG, "onPSEventtNotify[" + ComConstant.transEvtIdOrCmdId2Str((byte) EvtId) + "]");

		switch (EvtId)
		{
			case ComConstant.EVT_HOOK_ON:
				setExtIntProperty(33, 1);
				switch (CallStatus.getStatus())
				{
					case CallStatus.CS_Alerting:
						// An alerting call is answered from hook-on only when the phone is already
						// in handsfree.
						if (PhoneStatus.getStatus() == PhoneStatus.PS_ON_HANDSFREE)
						{
							CtrlPanel.instance().ctlHandfreeLightOn();
							CtrlPanel.instance().CtlKeyboardLightOn();
							CtrlPanel.instance().ctlCodec_regParameter(ComConstant.Codec_reg.VOIP_HOOK_ON.getValue());
							answerCall();
							break;
						}
						break;
					case CallStatus.CS_Processing:
						if (PhoneStatus.getStatus() != PhoneStatus.PS_ON_HANDSFREE && PhoneStatus.getStatus() == PhoneStatus.PS_ON_HANDLE_HANDSFREE)
						{
							CtrlPanel.instance().ctlHandfreeLightOn();
							CtrlPanel.instance().ctlCodec_regParameter(ComConstant.Codec_reg.VOIP_HOOK_ON.getValue());
						}
						break;
					case CallStatus.CS_Connected:
						if (PhoneStatus.getStatus() != PhoneStatus.PS_ON_HANDSFREE && PhoneStatus.getStatus() == PhoneStatus.PS_ON_HANDLE_HANDSFREE)
						{
							CtrlPanel.instance().ctlHandfreeLightOn();
						}
						break;
					default:
						break;
				}
				break;
			case ComConstant.EVT_HOOK_OFF:
				setExtIntProperty(33, 0);
				switch (CallStatus.getStatus())
				{
					case CallStatus.CS_Idle:
						// With no call yet but a call being started, lifting out of handsfree
						// abandons it; hangupCall returns -1 if no handle was stored yet.
						if (isMakeCallStart)
						{
							hangupCall();
						}
						break;
					case CallStatus.CS_Alerting:
						if (PhoneStatus.getStatus() == PhoneStatus.PS_IDLE)
						{
							CtrlPanel.instance().CtlKeyboardLightOff();
							hangupCall();
							break;
						}
						break;
					case CallStatus.CS_Processing:
						if (PhoneStatus.getStatus() == PhoneStatus.PS_IDLE)
						{
							CtrlPanel.instance().ctlHandfreeLightOff();
							hangupCall();
							break;
						}
						if (PhoneStatus.getStatus() == PhoneStatus.PS_ON_HANDLE)
						{
							CtrlPanel.instance().ctlHandfreeLightOff();
						}
						break;
					case CallStatus.CS_Connected:
						if (PhoneStatus.getStatus() == PhoneStatus.PS_IDLE)
						{
							// When the phone has gone idle during a connected conference, it
							// leaves the conference instead of hanging up, so the conference
							// itself stays open.
							if (CallType.isSipConfCall())
							{
								leaveConf();
								break;
							}
							hangupCall();
							break;
						}
						if (PhoneStatus.getStatus() == PhoneStatus.PS_ON_HANDLE)
						{
							CtrlPanel.instance().ctlHandfreeLightOff();
						}
						break;
					default:
						break;
				}
				break;
			case ComConstant.EVT_HKS_ON:
				setExtIntProperty(33, 0);
				switch (CallStatus.getStatus())
				{
					case CallStatus.CS_Alerting:
						// An alerting call is answered from HKS_ON only when the handset is in
						// use.
						if (PhoneStatus.getStatus() == PhoneStatus.PS_ON_HANDLE)
						{
							CtrlPanel.instance().CtlKeyboardLightOn();
							CtrlPanel.instance().ctlCodec_regParameter(ComConstant.Codec_reg.VOIP_HKS_ON.getValue());
							answerCall();
						}
						break;
					case CallStatus.CS_Processing:
						if (PhoneStatus.getStatus() == PhoneStatus.PS_ON_HANDLE)
						{
							CtrlPanel.instance().ctlSendCodecMute(ComConstant.BUF_SPKMUTE);
							CtrlPanel.instance().ctlCodec_regParameter(ComConstant.Codec_reg.VOIP_HKS_ON.getValue());
							CtrlPanel.instance().CtlKeyboardLightOn();
							CtrlPanel.instance().ctlHandfreeLightOff();
						}
						break;
					case CallStatus.CS_Connected:
						if (PhoneStatus.getStatus() == PhoneStatus.PS_ON_HANDLE)
						{
							CtrlPanel.instance().ctlSendCodecMute(ComConstant.BUF_SPKMUTE);
							CtrlPanel.instance().ctlCodec_regParameter(ComConstant.Codec_reg.VOIP_HKS_ON.getValue());
							CtrlPanel.instance().CtlKeyboardLightOn();
							CtrlPanel.instance().ctlHandfreeLightOff();
						}
						break;
					default:
						break;
				}
				break;
			case ComConstant.EVT_HKS_OFF:
				switch (CallStatus.getStatus())
				{
					case CallStatus.CS_Idle:
						if (isMakeCallStart)
						{
							hangupCall();
						}
						break;
					case CallStatus.CS_Alerting:
						if (PhoneStatus.getStatus() == PhoneStatus.PS_IDLE)
						{
							CtrlPanel.instance().CtlKeyboardLightOff();
							hangupCall();
							break;
						}
						break;
					case CallStatus.CS_Processing:
						if (PhoneStatus.getStatus() == PhoneStatus.PS_IDLE)
						{
							hangupCall();
							break;
						}
						// Returning to handsfree during call setup turns property 33 back on and
						// unmutes the codec.
						if (PhoneStatus.getStatus() == PhoneStatus.PS_ON_HANDSFREE)
						{
							setExtIntProperty(33, 1);
							CtrlPanel.instance().ctlSendCodecMute(ComConstant.BUF_UMUTE);
						}
						break;
					case CallStatus.CS_Connected:
						if (PhoneStatus.getStatus() == PhoneStatus.PS_IDLE)
						{
							if (CallType.isSipConfCall())
							{
								leaveConf();
								break;
							}
							hangupCall();
							break;
						}
						if (PhoneStatus.getStatus() == PhoneStatus.PS_ON_HANDSFREE)
						{
							setExtIntProperty(33, 1);
							CtrlPanel.instance().ctlSendCodecMute(ComConstant.BUF_UMUTE);
							CtrlPanel.instance().ctlCodec_regParameter(ComConstant.Codec_reg.VOIP_HOOK_ON.getValue());
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Ties the camera to the local preview surface: it opens when the surface is created, is
	 * resized when the surface changes, and is released when it is destroyed. A failed resize is
	 * only logged.
	 */
	class CameraSurfaceCallback implements SurfaceHolder.Callback
	{
		@Override
		public void surfaceChanged(SurfaceHolder holder, int fmt, int w, int h)
		{
			ManageLog.D(TAG, "camera surface changed.");

			if (camera != null)
			{
				try
				{
					Camera.Parameters parameters = camera.getParameters();
					// The preview size follows the surface's w and h, not vwidth and vheight; a
					// size the camera rejects throws and is logged here.
					parameters.setPreviewSize(w, h);
					ManageLog.D(TAG, "camera.surfaceChanged width[" + w + "]height[" + h + "]");
					camera.setParameters(parameters);
				}
				catch(Exception e)
				{
					ManageLog.E(TAG, "camera.setParameters[" + getStackTrace(e) + "]");
					e.printStackTrace();
				}
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{

			ManageLog.D(TAG, "camser surfaceCreated open camera.");

			// cameraType is -1 after a new call, connect, disconnect or mute, which means the
			// front camera. Any other value reopens the last facing. startCamera_ may still pick
			// the back camera on devices with fewer than two cameras.
			int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

			if (cameraType != -1)
			{
				cameraFacing = cameraType;
			}

			getService().startCamera_(cameraFacing, holder);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			ManageLog.D(TAG, "camera surface destroy, close camera.");

			getService().stopCamera_();
		}
	}

	private Camera	camera				= null;
	/**
	 * 0 means no frame seen since the preview started, 1 means the warm-up is over, and any other
	 * value is the time of the first frame.
	 */
	private long	firstFrameTime		= 0;
	/**
	 * Holds the INITED_VCORE and STARTED_PREVIEW bits, changed only through the synchronized
	 * view-status methods.
	 */
	private int		videoStatus			= 0;
	/**
	 * Defaults to 640x480 until setCameraSizeByFormat runs; it sizes the camera, both surfaces,
	 * the callback buffers and picture frames.
	 */
	private int		vwidth				= 640;
	private int		vheight				= 480;
	private int		showx				= 200;
	private int		showy				= 200;
	/**
	 * 0 means no native camera context; pushFrame sends frames against this value.
	 */
	private long	nativeCameraContext	= 0;

	/**
	 * Handles each preview frame. It pushes the frame when VideoFPSController allows, writes at
	 * most one pending picture, and then hands the buffer back to the camera, which needs returned
	 * buffers to keep delivering frames in buffered mode.
	 */
	class CameraPreviewCallback implements Camera.PreviewCallback
	{
		@Override
		public void onPreviewFrame(byte[] data, Camera camera)
		{
			if (!isNativeContext4CameraAvailable())
			{

			}
			if (VideoFPSController.isPush())
			{
				pushFrame(data);
			}

			if (takePictureStart)
			{
				// The frame is encoded as vwidth x vheight, and the flags are cleared so only one
				// frame is ever written per takePicture.
				UCSipSdkJni.PushFramef4Picture(takePicturePath, data, takePictureQuality, vwidth, vheight);
				
				takePictureStart = false;
				takePicturePath = null;
			}
			addCallbackBuffer(camera, data);
		}
	}

	// 预览开始后的前200ms丢弃数据帧，之后才推送
	private void pushFrame(byte[] data)
	{
		// Trace: the first frame at t=5000 stores 5000 and is dropped. Frames up to t=5200 are
		// dropped. The first frame after 5200 sets the value to 1 and is also dropped, and later
		// frames are pushed unless video is muted. A real timestamp never equals 1, so it is safe
		// as a marker.
		if (firstFrameTime == 1)
		{
			if (!isVideoMute)
			{
				UCSipSdkJni.PushFrame(getNativeContext4Camera(), data);
			}
		}
		else if (firstFrameTime == 0)
		{
			firstFrameTime = System.currentTimeMillis();
		}
		else
		{
			if (System.currentTimeMillis() - firstFrameTime > 200)
				firstFrameTime = 1;
		}
	}

	/**
	 * -1 means no facing is selected; surfaceCreated and startCamera_ then use the front camera.
	 */
	private static int	cameraType	= Camera.CameraInfo.CAMERA_FACING_FRONT;

	public int getCameraType()
	{
		return cameraType;
	}

	public void setCameraType(int type)
	{
		cameraType = type;
	}

	public Camera getCurOpenCamera()
	{
		return camera;
	}

	/**
	 * Works only with an open camera and a known facing. It closes the camera, flips between front
	 * and back, and reopens with a null holder so startCamera_ draws on cameraPreview.
	 */
	public void switchCamera()
	{
		if (camera != null && cameraType != -1)
		{
			getService().stopCamera_();

			int camera_type_new = Camera.CameraInfo.CAMERA_FACING_FRONT;

			if (cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT)
			{
				camera_type_new = Camera.CameraInfo.CAMERA_FACING_BACK;

				ManageLog.D(TAG, "switch camera to CAMERA_FACING_BACK!");
			}
			else
			{
				camera_type_new = Camera.CameraInfo.CAMERA_FACING_FRONT;

				ManageLog.D(TAG, "switch camera to CAMERA_FACING_FRONT!");
			}

			if (-1 == camera_type_new)
			{
				camera_type_new = Camera.CameraInfo.CAMERA_FACING_FRONT;
			}

			cameraType = camera_type_new;

			getService().startCamera_(camera_type_new, null);
		}
	}

	void tryRestartCamera(int reason)
	{

		// Muting (reason 0) only sets isVideoMute, so the camera keeps running and frames are
		// dropped. Any other reason reopens the camera at the vwidth and vheight just set, with
		// the current facing.
		ManageLog.D(TAG, "tryCloseCamera width*height:[" + vwidth + "*" + vheight + "].");

		if (camera == null)
		{
			ManageLog.D(TAG, "tryCloseCamera camera==null && return");
			return;
		}

		if (0 == reason) // MUTE
		{
			isVideoMute = true;
		}
		else
		{
			getService().stopCamera_();

			getService().startCamera_(cameraType, null);
		}
	}

	void remoteCameraStatusChange(int isopen)
	{
		ManageLog.D(TAG, "update_remote_video_status [" + isopen + "]");
	}

	/**
	 * Looks for the library in a lib/ folder beside the given path: "a/b/c.apk" gives "a/b/lib/",
	 * and a path without '/' gives "lib/". If librk264.so is not there, "/system/lib/" is used.
	 * Either path goes to native property 36; a null or empty path only logs.
	 */
	public void SetRKlibPath(String path)
	{
		String rkPath = path;
		if(rkPath != null && !rkPath.equals(""))
		{
			ManageLog.D(TAG, "SetRKlibPath path "+path);
			rkPath= rkPath.substring(0, rkPath.lastIndexOf('/') + 1)+"lib/";
			
			File file = new File(rkPath+"librk264.so");
			if(file.exists()){
				ManageLog.D(TAG, "SetRKlibPath file.exists() path = "+rkPath);
				this.setExtStrProperty(36,rkPath);//going to set path to native
			}
			else{
				rkPath = "/system/lib/";
				ManageLog.D(TAG, "SetRKlibPath !file.exists() path = "+rkPath);
				this.setExtStrProperty(36,rkPath);//going to set path to native
			}
		}
		else
		{
			ManageLog.D(TAG, "SetRKlibPath  path null error!");
		}
	}
	

	/**
	 * 显示对端视频
	 * 
	 * @param remview
	 *            SurfaceView组件，为NULL时挂断当前通话
	 */
	public void startRemotePreview(SurfaceView remview)
	{
		// A null view, or a view whose Surface is null, reports a video error and hangs up with
		// the remote-preview-invalid reason. Otherwise the surface is sized to vwidth x vheight,
		// shown, and handed to native InitVcoreSdk. INITED_VCORE is set only after that succeeds.
		String videoErr = "";
		if (remview == null)
		{
			
			ManageLog.E(TAG, "startRemotePreview remote surface  null error!");
			videoErr = "[videoerror] " + callIDandSessionId + "remotePreview is NULL";
			ManageLog.E(TAG, "videoErr[" + videoErr + "]");
			reportCustomInfo(videoErr);
			UCSipSdkJni.HangupCall(curCallHandle, CallConstant.DISCONNECTED_4_SHOW_REMOTE_video_PREVIEW_INVALID);
		}
		else
		{
			remotePreview = remview;
			remotePreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			remotePreview.getHolder().setFixedSize(vwidth, vheight);

			if (remotePreview != null)
			{
				remotePreview.setVisibility(View.VISIBLE);
				Surface surf = remotePreview.getHolder().getSurface();
				ManageLog.E(TAG, "startCameraPreview remote preview  surface [" + surf + "].");
				if (surf == null)
				{
					videoErr = "[videoerror] " + callIDandSessionId + "remotePreview is NULL";
					ManageLog.E(TAG, "videoErr[" + videoErr + "]");
					reportCustomInfo(videoErr);
					UCSipSdkJni.HangupCall(curCallHandle, CallConstant.DISCONNECTED_4_SHOW_REMOTE_video_PREVIEW_INVALID);
					return;
				}

				UCSipSdkJni.InitVcoreSdk(surf);

			}
			getService().addViewStatus(INITED_VCORE);
		}
	}

	public void stopRemotePreview()
	{
		// Acts only if a remote view was ever set; neither remotePreview nor the INITED_VCORE bit
		// is cleared here.
		ManageLog.D(TAG, "stopRemotePreview");
		if (remotePreview != null)
		{
			UCSipSdkJni.UninitVcoreSdk();
			remotePreview.setVisibility(View.INVISIBLE);
		}
	}

	private SurfaceView		cameraPreview		= null;

	private SurfaceView		remotePreview		= null;

	/**
	 * Three frame buffers of w*h*3/2 bytes, allocated per camera start by addCallbackBuffer and
	 * dropped by stopCamera_.
	 */
	private static byte[]	camera_buf_1		= null;
	private static byte[]	camera_buf_2		= null;
	private static byte[]	camera_buf_3		= null;

	/**
	 * Camera methods looked up by reflection once and cached statically. When
	 * setPreviewCallbackWithBuffer is found, startCamera_ uses buffered callbacks; otherwise it
	 * uses plain setPreviewCallback.
	 */
	private static Method	addCallbackBuffer			= null;
	private static Method	setPreviewCallbackWithBuffer = null;

	/**
	 * 设置显示本地摄像头视频
	 * 
	 * @param preview
	 *            SurfaceView 对象
	 */	
	public void startCameraPreview(SurfaceView preview)
	{

		// Records the view even when null, so startCamera_ with no holder then hangs up. With a
		// view, it resolves the reflective methods, binds the native context to the current call,
		// and registers a CameraSurfaceCallback, so the camera opens once the surface is created.
		// Each call adds another callback to the holder.
		ManageLog.D(TAG, "startCameraPreview");

		cameraPreview = preview;
		
		if (preview == null)
		{
			ManageLog.E(TAG, "startCameraPreview camera surface null error!");
		}
		else
		{
			try
			{
				if (addCallbackBuffer == null)
					addCallbackBuffer = Camera.class.getMethod("addCallbackBuffer", byte[].class);

				// getMethod throws rather than returning null. If the first lookup throws, the
				// second is skipped and stays null, and startCamera_ falls back to
				// setPreviewCallback.
				if (addCallbackBuffer == null)
					ManageLog.E(TAG, "method addCallbackBuffer no found!");

				if (setPreviewCallbackWithBuffer == null)
				{
					setPreviewCallbackWithBuffer = Camera.class.getMethod("setPreviewCallbackWithBuffer",
							Camera.PreviewCallback.class);
				}
					
				if (setPreviewCallbackWithBuffer == null)
					ManageLog.E(TAG, "method setPreviewCallbackWithBuffer no found!");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			setNativeContext4Camera(curCallHandle);
			cameraPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			cameraPreview.getHolder().setFixedSize(vwidth, vheight);
			cameraPreview.getHolder().addCallback(new CameraSurfaceCallback());
		}
	}
	
	/**
	 * Stops frame delivery to native and zeroes the context, which handleSipEvent reads as camera
	 * unavailable. The camera itself stays open until its surface is destroyed or a stop-camera
	 * event arrives.
	 */
	public void stopCameraPreview()
	{

		getService().remViewStatus(STARTED_PREVIEW);
		
		ManageLog.D(TAG, "stopCameraPreview");		
			
		UCSipSdkJni.PushFrame4Stop();

		setNativeContext4Camera(0);

		if (cameraPreview != null)
		{
			cameraPreview.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Opens at most one camera. The facing is normalized to front or back, the matching camera is
	 * opened, and the back-camera property is set. It then configures focus, format, frame rate
	 * and size, attaches the frame callback and display, and starts the preview. A failure to open
	 * a matching camera, a missing preview view, or a preview failure hangs up the current call.
	 * Only a camera found by neither the scan nor Camera.open() just reports open_camera_failed.
	 */
	public void startCamera_(int cameraFace, SurfaceHolder holder)
	{
		// Any value other than the two facings, -1 included, becomes front.
		if (cameraFace != Camera.CameraInfo.CAMERA_FACING_BACK && Camera.CameraInfo.CAMERA_FACING_FRONT != cameraFace)
		{
			cameraFace = Camera.CameraInfo.CAMERA_FACING_FRONT;
		}

		ManageLog.D(TAG, "startCamera_ Facing [" + cameraFace + "], holder [" + holder + "].");

		if (camera != null)
		{
			ManageLog.D(TAG, "startCamera_ camera!=null && return");
			return;
		}

		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		// On a device with a single back camera, a front request is switched to back here, so the
		// scan below can still find a match.
		int cameraCount = Camera.getNumberOfCameras();

		// 摄像头不足两个时改用后置摄像头
		if (cameraCount < 2 && Camera.CameraInfo.CAMERA_FACING_FRONT == cameraFace)
		{
			cameraFace = Camera.CameraInfo.CAMERA_FACING_BACK;
		}

		ManageLog.D(TAG, "cameraCount [" + cameraCount + "]");

		for (int camIdx = 0; camIdx < cameraCount; camIdx++)
		{
			Camera.getCameraInfo(camIdx, cameraInfo);
			ManageLog.D(TAG, "cameraIdx [" + cameraInfo.facing + "]");

			try
			{
				if (cameraInfo.facing == cameraFace)
				{
					// The first camera whose facing matches is opened; an open that throws reports
					// the failure, hangs up with the open-camera reason and returns.
					camera = Camera.open(camIdx);
					if (camera != null)
					{
						cameraType = cameraFace;
						break;
					}
					cameraType = -1;
				}
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
				sendMessage(0, CallConstant.open_camera_failed_notify, 0, "");
				String videoErr = "[videoerror] " + callIDandSessionId + "open camera failed";
				ManageLog.E(TAG, "videoErr[" + videoErr + "]");
				reportCustomInfo(videoErr);
				UCSipSdkJni.HangupCall(curCallHandle, CallConstant.DISCONNECTED_4_OPEN_CAMERA_FAILURE);
				cameraType = -1;
				return;
			}
		}

		if (camera == null)
		{
			// Reached only when no camera matched; Camera.open() with no index opens the first
			// back-facing camera and returns null when there is none.
			camera = Camera.open();
			if (camera != null)
			{
				cameraType = Camera.CameraInfo.CAMERA_FACING_BACK;
			}
			else
			{
				cameraType = -1;
			}
		}

		if (camera == null)
		{
			sendMessage(0, CallConstant.open_camera_failed_notify, 0, "");
			cameraType = -1;
			return;
		}

		// Tells native which facing is in use through the property set by enableUseBackCammera.
		if (cameraType == Camera.CameraInfo.CAMERA_FACING_BACK)
		{
			enableUseBackCammera(true);
		}
		if (cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT)
		{
			enableUseBackCammera(false);
		}

		try
		{
			Camera.Parameters parameters = camera.getParameters();
			List<String> supportedFocusModes = parameters.getSupportedFocusModes();
			// Continuous video focus is preferred and auto focus is the fallback; if neither is
			// offered, focus is left as is. Errors in this block are ignored and the camera keeps
			// its defaults.
			if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
			{
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
			{
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			parameters.setPreviewFormat(17); // NV21
			parameters.setPreviewFrameRate(set_fps);
			parameters.setPreviewSize(vwidth, vheight);
			camera.setParameters(parameters);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			if (setPreviewCallbackWithBuffer != null)
			{
				setPreviewCallbackWithBuffer.invoke(camera, new CameraPreviewCallback());
				// Buffers are queued only in buffered mode, sized from vwidth x vheight to match
				// the preview size set above.
				addCallbackBuffer(camera, vwidth, vheight);
			}
			else
			{
				camera.setPreviewCallback(new CameraPreviewCallback());
			}

			if (holder != null)
			{
				// The holder given by surfaceCreated wins; switchCamera and tryRestartCamera pass
				// null and rely on cameraPreview.
				camera.setPreviewDisplay(holder);
			}
			else
			{
				if (cameraPreview == null)
				{
					String videoErr = "[videoerror] " + callIDandSessionId + "localPreview is NULL";
					ManageLog.E(TAG, "videoErr[" + videoErr + "]");
					reportCustomInfo(videoErr);
					UCSipSdkJni.HangupCall(curCallHandle, CallConstant.DISCONNECTED_4_SHOW_LOCAL_video_PREVIEW_INVALID);
					cameraType = -1;
					return;
				}
				camera.setPreviewDisplay(cameraPreview.getHolder());
				cameraPreview.requestLayout();
			}

			camera.startPreview();
			// Starting the preview sets STARTED_PREVIEW, which also restarts pushFrame's warm-up.
			getService().addViewStatus(STARTED_PREVIEW);
		}
		catch (Exception e)
		{
			// Any failure while setting up the preview releases the camera, so the next
			// startCamera_ can open it again, and hangs up the call with 6101.
			camera.release();
			camera = null;
			cameraType = -1;
			String videoErr = "[videoerror] " + callIDandSessionId + "localPreview failed " + e.getMessage();
			ManageLog.E(TAG, "videoErr[" + videoErr + "]");
			reportCustomInfo(videoErr);
			UCSipSdkJni.HangupCall(curCallHandle, CallConstant.DISCONNECTED_4_SHOW_LOCAL_video_PREVIEW_INVALID);
			return;
		}

		// This runs on every path that reaches here, after the preview has started.
		setNativeContext4Camera(curCallHandle);
	}

	/**
	 * The callback is cleared before stopping so no frame arrives after release. Buffer references
	 * are dropped with the camera. With no open camera it does nothing.
	 */
	public void stopCamera_()
	{
		if (camera != null)
		{
			ManageLog.D(TAG, "stopCamera [" + camera + "].");

			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
			
            releaseCallbackBuffer();
		}
	}
	
	void releaseCallbackBuffer()
	{
		camera_buf_1 = null;
		camera_buf_2 = null;
		camera_buf_3 = null;
	}
	
	void addCallbackBuffer(Camera camera, int w, int h)
	{
		ManageLog.D(TAG, "addCallbackBuffer width*height:[" + w + "*" + h + "].");		
		// A frame of this format needs 12 bits per pixel, so 640x480 gives 640*480*3/2 = 460800
		// bytes. Three buffers let the camera fill one while others are still being handled.
		int nLen = w * h * 3 / 2;
		camera_buf_1 = new byte[nLen];
		camera_buf_2 = new byte[nLen];
		camera_buf_3 = new byte[nLen];

		addCallbackBuffer(camera, camera_buf_1);
		addCallbackBuffer(camera, camera_buf_2);
		addCallbackBuffer(camera, camera_buf_3);
	}
	
	/**
	 * Invokes Camera.addCallbackBuffer reflectively; when the method was not found it does
	 * nothing, and errors are only printed.
	 */
	void addCallbackBuffer(Camera camera, byte[] buffer)
	{
		try
		{
			if (addCallbackBuffer != null)
				addCallbackBuffer.invoke(camera, new Object[] { buffer });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * These status methods synchronize on the instance, the same monitor makeCall and the new-call
	 * event lock. Adding STARTED_PREVIEW resets firstFrameTime to 0.
	 */
	private synchronized void addViewStatus(int status)
	{
		if (STARTED_PREVIEW == status)
		{
			firstFrameTime = 0;
		}

		this.videoStatus |= status;
	}

	private synchronized void remViewStatus(int status)
	{
		this.videoStatus &= ~status;
	}

	private synchronized boolean isViewStatus(int status)
	{
		// Works with > 0 because every flag is a small positive bit.
		return (this.videoStatus & status) > 0;
	}

	/**
	 * Synchronized so a context written on one thread is seen by pushFrame wherever the frame
	 * callback runs.
	 */
	private synchronized void setNativeContext4Camera(long context)
	{
		this.nativeCameraContext = context;
	}

	private synchronized long getNativeContext4Camera()
	{
		return this.nativeCameraContext;
	}

	private synchronized boolean isNativeContext4CameraAvailable()
	{
		return (0 != this.nativeCameraContext);
	}

	/**
	 * Fixed value passed to native by forceDetectUpLoad.
	 */
	private static final int	upload_detect_bw	= 2048;

	/**
	 * Sends +1 or -1 through property 45 and records the step in the host log when reporting is
	 * enabled.
	 */
	public void adjustRemoteVideoBitrate(boolean increased)
	{
		int step = 1;
		if (increased)
			step = 1;
		else
			step = -1;

		setExtIntProperty(45, step);
		String vbitadjustInfo = "[ortp] " + callIDandSessionId + "vbitadjust send " + step;
		reportCustomInfo(vbitadjustInfo);
	}

	/**
	 * Acts only on a real change and returns whether one happened. Muting sets cameraType to -1,
	 * so the next surfaceCreated opens the front camera. Native learns the new state through
	 * UpdateLocalCamera with 0 or 1.
	 */
	public boolean setVideoMute(boolean isMute)
	{
		if (isMute != isVideoMute)
		{
			ManageLog.D(TAG, "1 isMute=" + isMute);
			isVideoMute = isMute;

			int isopen = 1;
			if( isMute ){
				cameraType = -1;
				isopen = 0;
			}
			UCSipSdkJni.UpdateLocalCamera(isopen);

			return true;
		}

		return false;
	}
	
	public static String	takePicturePath		= null;
	public static int		takePictureQuality	= 99;
	public static boolean	takePictureStart	= false;
	
	/**
	 * Returns null while an earlier request is still waiting for a frame. With no path given, it
	 * builds one under /mnt/sdcard from the current time in yyyy.MM.dd.HH-mm-ss form. The next
	 * preview frame writes the picture.
	 */
	public String takePicture(String picturePath, int quality)
	{
		String sPicturePath = null;
		
		if (!takePictureStart)
		{
			if (picturePath != null)
			{
				takePicturePath = picturePath;
			}
			else
			{
				takePicturePath = "/mnt/sdcard/IMAG" + getFormatCurSystemTime("yyyy.MM.dd.HH-mm-ss") + ".jpg";
			}
	
			ManageLog.D(TAG, "takePicturePath[" + takePicturePath + "]");
				
			takePictureQuality = quality;
			takePictureStart = true;
			sPicturePath = takePicturePath;
		}		
			
		return sPicturePath;
	}	

	public int setOfflineInfo(String nickname, String clientid)
	{
		// Uses the device type from the last start(), or 2 when start() has not yet built
		// routerParam.
		return UCSipSdkJni.SetOfflineInfo(nickname, clientid, routerParam != null ? routerParam.getDeviceType() : 2);
	}

	public int NotifyOnlineStatus(String payload, int len)
	{
		return UCSipSdkJni.NotifyOnlineStatus(payload, len);
	}

	/**
	 * 1 unmutes and any other value mutes; the result is always 0, whether or not the state
	 * changed.
	 */
	public int UpdateLocalCamera( int isopen )
	{
		ManageLog.D(TAG, "UpdateLocalCamera [" + isopen + "].");

		boolean isMute = true;
		if (1 == isopen)
			isMute = false;

		getService().setVideoMute(isMute);

		return 0;
	}
	
	public int SetForceEncParam( int isopen , int enc_format , int frame_rate, int bitrate_kb , int v_fec_lev ){

		ManageLog.D(TAG, " SetForceEncParam isopen[" + isopen + "], format["+enc_format+"], frame_rate["+frame_rate+"], bps_kb["+bitrate_kb+"], v_fev_lev["+v_fec_lev+"].");
		return UCSipSdkJni.SetForceEncParam( isopen , enc_format , frame_rate, bitrate_kb , v_fec_lev );
	}
	
	public int SetUseCfgBandwidth( int isopen , int up_bw_kb , int down_bw_kb ){
		
		ManageLog.D(TAG, "SetUseCfgBandwidth isopen[" + isopen + "], up_bw[" + up_bw_kb + "]kb, down_bw[" + down_bw_kb + "]kb.");
        
		return UCSipSdkJni.SetUseCfgBandwidth( isopen ,  up_bw_kb , down_bw_kb );
		
	}
	
	public int SetRecoderCdnAddr( String up_url , String down_url) {
		
		ManageLog.D(TAG, "SetRecoderCdnAddr up_url[" + up_url + "], down_url[" + down_url + "].");
        
		return UCSipSdkJni.SetRecoderCdnAddr( up_url , down_url );
	}
	
	public int StartRemoteVideoRecord( int pLocalOrRemote , int pHaveAudio ) {
		
		ManageLog.D(TAG, "SetUseCfgBandwidth pLocalOrRemote[" + pLocalOrRemote + "], pHaveAudio[" + pHaveAudio + "].");
        
		return UCSipSdkJni.StartRemoteVideoRecord( pLocalOrRemote , pHaveAudio );
	}
	
	public int StopRemoteVideoRecord( int pLocalOrRemote , int pOpcode ) {
		
		ManageLog.D(TAG, "SetUseCfgBandwidth pLocalOrRemote[" + pLocalOrRemote + "], pOpcode[" + pOpcode + "].");
        
		return UCSipSdkJni.StopRemoteVideoRecord( pLocalOrRemote , pOpcode );
	}

	/**
	 * Returns the first IPv4 address of the first interface that is up and is not loopback,
	 * virtual or "usbnet0". The order is the system's enumeration order. IPv6 addresses are
	 * skipped. Returns null when nothing matches or the interface scan throws a SocketException.
	 */
	private static String getLocalIpAddress()
	{
		try
		{

			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				if (intf.isLoopback() || intf.isVirtual() || !intf.isUp())
				{
					continue;
				}

				// 过滤掉USB虚拟网卡
				if ("usbnet0".equals(intf.getDisplayName()))
					continue;

				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress())
					{
						String ipaddress = inetAddress.getHostAddress();
						if (InetAddressUtils.isIPv4Address(ipaddress))
							return inetAddress.getHostAddress();
					}
				}

			}
		}
		catch (SocketException ex)
		{

		}
		return null;
	}


	private static void qnSleep(int timeValue)
	{
		try
		{
			Thread.sleep(timeValue);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Renders the full stack trace into a string for ManageLog.
	 */
	private static String getStackTrace(final Throwable t)
	  {
	    final StringWriter sw = new StringWriter();
	    final PrintWriter pw = new PrintWriter(sw, true);
	    t.printStackTrace(pw);
	    pw.flush();
	    sw.flush();
	    return sw.toString();
	  }
	
	private static String getFormatCurSystemTime(String format)
	{
		// java.sql.Date extends java.util.Date, so SimpleDateFormat formats it; the default time
		// zone and locale apply.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	/**
	 * Picks a port by adding a random remainder modulo range to basePort; start() calls it once
	 * per run for the relay UDP port.
	 */
	private static int getRtpPort(int basePort, int range)
	{
		Random random = new Random();
		return basePort + ( Math.abs( random.nextInt() ) ) % range;
	}

	public boolean isIpAddressChanged()
	{
		String tmpLocalIp = getLocalIpAddress();
		ManageLog.D(TAG, "isIpAddressChanged LocalIp=" + tmpLocalIp + ", LastLocalIp=" + lastLocalIp);
		if ((tmpLocalIp != null && !tmpLocalIp.equals("") && !tmpLocalIp.equals("0.0.0.0"))
				&& !tmpLocalIp.equals(lastLocalIp))
		{
			return true;
		}

		return false;
	}
}
