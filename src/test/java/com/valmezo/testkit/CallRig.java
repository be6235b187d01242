package com.valmezo.testkit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.cyleTro.bean.ImMessage;
import com.cyleTro.task.ImCheckAsyncTask;
import com.valmezo.baseservice.CallService;
import com.valmezo.baseservice.CallStatus;
import com.valmezo.baseservice.CallType;
import com.valmezo.baseservice.PhoneStatus;
import com.valmezo.baseservice.SipService;
import com.valmezo.pstnsdk.CtrlPanel;
import com.umeng.analytics.MobclickAgent;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.asyncTask.QueryPhoneNumberHelper;
import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.MainFragmentActivity;
import com.valmezo.netphone.ui.activity.ipcall.CallingData;
import com.valmezo.netphone.ui.activity.ipcall.IpCallActivity;
import com.valmezo.netphone.ui.activity.ipcall.OutCallUtil;
import com.valmezo.netphone.utils.CommonUtil;
import com.valmezo.sip.service.AudioPlayerService;
import com.valmezo.sip.service.CallAudioPlayer;
import com.valmezo.sip.service.CallManageService;
import com.valmezo.sip.service.CallTools;
import com.valmezo.sip.constant.CallManageConstant;
import com.valmezo.sipsdk.UCSipSdkJni;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The app as a logged-in user starts it: the stub server up, the account's preferences, the
 * launcher screen, the tone player and CallManageService; the engine stand-in plays the far party.
 */
public class CallRig {
	public static final String ME = "600000001";
	public static final String TOKEN = "token-1";
	public static final String PEER = "600000002";

	public final Application app = RuntimeEnvironment.getApplication();
	public final DaoPreference pref = NetPhoneApplication.getPreference();
	public StubServer server;
	public ServiceController<CallManageService> service;
	public ActivityController<MainFragmentActivity> main;

	public CallRig() throws Exception {
		UCSipSdkJni.reset();
		org.robolectric.shadows.ShadowCamera.clearCameraInfo();
		resetCallState();
		CallingData.reset(true);
		IpCallActivity.callPageInRunning = false;
		CallTools.initPhoneInfo();
		MobclickAgent.events.clear();
		MobclickAgent.configParams.clear();
		// statics the process keeps between the tests' applications
		setStatic(CallManageService.class, "messageManager", null);
		setStatic(CommonUtil.class, "lastClickTime", -1000000L);
		setStatic(OutCallUtil.class, "lastClickTime", 0L);
		((java.util.Map<?, ?>) getStatic(QueryPhoneNumberHelper.class, "cache")).clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		// Robolectric lists the application's bind of the tone player as a started service
		shadowOf(app).clearStartedServices();
		server = new StubServer(0);
		server.signIn.issue(ME, TOKEN);
		login();
	}

	/** The preferences a signed-in user has: account, token, servers at the stub server. */
	public void login() {
		pref.setKeyValue(PrefType.BEFORE_LOGIN_NUMBER, ME);
		pref.setKeyValue(PrefType.LOGIN_NUMBER_CHANGE, "1");
		pref.setKeyValue(PrefType.LOGIN_NUBENUMBER, ME);
		pref.setKeyValue(PrefType.LOGIN_ACCESSTOKENID, TOKEN);
		pref.setKeyValue(PrefType.LOGIN_PASSWORD, "secret");
		pref.setKeyValue(PrefType.KEY_ROUTECENTER_MAIN_URL, "127.0.0.1");
		pref.setKeyValue(PrefType.KEY_ROUTECENTER_MAIN_PORT, "9060");
		pref.setKeyValue(PrefType.KEY_BOOT_STRAP_IP_1, "127.0.0.1");
		pref.setKeyValue(PrefType.KEY_BOOT_STRAP_PORT_1, "9051");
		pref.setKeyValue(PrefType.KEY_MESSAGE_SHARE_URL, server.url() + "/im");
		pref.setKeyValue(PrefType.KEY_ACD_CENTER_URL, server.url() + "/acd");
		pref.setKeyValue(PrefType.KEY_ECHO_TAIL_URL, server.url() + "/netPhoneEcho/netPhoneEchoService");
		pref.setKeyValue(PrefType.KEY_TOKEN_CHECK_URL, server.url() + "/signin");
		pref.setKeyValue(PrefType.KEY_USER_INFO_URL, server.url() + "/profile");
		pref.setKeyValue(PrefType.KEY_FILE_UPLOAD_URL, server.url() + "/upload");
		pref.setKeyValue(PrefType.KEY_BAIKU_UNIFIEDSERVICET_URL, server.url() + "/unifiedservice");
		server.im.signIn(TOKEN, ME);
	}

	/** A stub server whose account search knows Bob (60000002); the contact screens' user 60000001 is pointed at it. */
	public static StubServer accountSearchServer() throws java.io.IOException {
		StubServer server = new StubServer(0);
		server.searchAccount.addAccount("60000002", "13800000002", "u2", "Bob", "Bob Lee", "", "1");
		DaoPreference pref = NetPhoneApplication.getPreference();
		pref.setKeyValue(PrefType.KEY_BAIKU_UNIFIEDSERVICET_URL, server.url() + "/unifiedservice");
		pref.setKeyValue(PrefType.LOGIN_NUBENUMBER, "60000001");
		return server;
	}

	/** Launcher intent to MainFragmentActivity, then what Android does with its service start. */
	public void launch() throws InterruptedException {
		main = Robolectric.buildActivity(MainFragmentActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		startService(shadowOf(app).getNextStartedService());
	}

	/** What Android does with a start of CallManageService: creates it, then its start command. */
	public void startService(Intent started) throws InterruptedException {
		service = Robolectric.buildService(CallManageService.class, started).create();
		// create() idled, so the stack is up and its thread registers (on Android onStartCommand
		// follows onCreate at once). Let that thread mark the account registering first, or
		// onStartCommand registers too; two 2049s queue two ordered SET_OFFLINE_INFO, and Robolectric
		// sets an ordered broadcast's result on the receiver when it is sent, so the second delivery
		// finds it finished ("Broadcast already finished").
		joinRegisterThreads();
		service.startCommand(0, 1);
		idle();
	}

	/** Waits for the app's threads that are of, or run code of, a class named so to end. */
	private static void joinThreads(String classPrefix) throws InterruptedException {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			boolean runs = t.getKey().getClass().getName().startsWith(classPrefix);
			for (StackTraceElement frame : t.getValue()) {
				runs |= frame.getClassName().startsWith(classPrefix);
			}
			if (runs) {
				t.getKey().join(30_000);
			}
		}
	}

	/** Waits for CallManageService's register threads to end. */
	private static void joinRegisterThreads() throws InterruptedException {
		joinThreads(CallManageService.class.getName() + "$AccesstokenThread");
	}

	/** Launches and waits until the account is registered. */
	public void launchRegistered() throws Exception {
		launch();
		await(() -> UCSipSdkJni.registered && CallTools.isRegistered());
	}

	/**
	 * Opens a screen from the intent the app started it with. It is resumed but not attached to a
	 * window: the call screens' endless wave animations would keep a drawn window's looper busy.
	 */
	public <T extends android.app.Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
		idle();
		return c;
	}

	/** The next screen the app started. */
	public Intent nextActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** An outgoing call as the contact card places it, with its call page open. */
	public ActivityController<IpCallActivity> dial(String number, int type) throws Exception {
		// a moment after any earlier tap, so it is no double click
		setStatic(CommonUtil.class, "lastClickTime", -1000000L);
		OutCallUtil.makeNormalCall(app, number, type);
		return open(IpCallActivity.class, nextActivity());
	}

	/** An outgoing call dialled and ringing at the far end. */
	public ActivityController<IpCallActivity> callOut(String number, int type) throws Exception {
		int rung = broadcasts(CallManageConstant.SIPEVENT_ACTION_RINGING).size();
		ActivityController<IpCallActivity> page = dial(number, type);
		await(() -> broadcasts(CallManageConstant.SIPEVENT_ACTION_RINGING).size() > rung && callTaken());
		return page;
	}

	/**
	 * The app holds the engine's newest call as its current call: the call page's dialling thread
	 * has stored the handle MakeCall returned. Until then the app drops the call's disconnect and
	 * its own hang-up reaches no call.
	 */
	public static boolean callTaken() {
		return UCSipSdkJni.callHandle > 0 && SipService.instance().getCurCallHandle() == UCSipSdkJni.callHandle;
	}

	/** A call from the friend PEER arriving (media 0 audio, 2 video), with the call page it opens. */
	public ActivityController<IpCallActivity> callIn(int media) throws Exception {
		long handle = UCSipSdkJni.peerIncomingCall(media, callData(PEER, ""));
		idle();
		ActivityController<IpCallActivity> page = open(IpCallActivity.class, nextActivity());
		assertTrue(UCSipSdkJni.liveCalls.containsKey(handle));
		return page;
	}

	public void stop() throws Exception {
		try {
			// an offline fetch still running would keep the next test's fetch from starting
			long end = System.nanoTime() + 20_000_000_000L;
			while (ImCheckAsyncTask.isRunning() && System.nanoTime() < end) {
				Thread.sleep(10);
				idle();
			}
		} finally {
			// one still registering would answer into the next test's service
			joinRegisterThreads();
			// a profile fetch still running would store the next test's profile before its start
			joinThreads("com.valmezo.biz.work.GetSelfInfo$");
			if (service != null) {
				service.destroy();
			}
			idle();
			server.stop();
			resetCallState();
			// the next test's application binds the tone player anew, as a fresh process does
			setStatic(CallAudioPlayer.class, "ringplayer", null);
		}
	}

	/** The SDK's call state, as a fresh process has it. */
	private static void resetCallState() throws Exception {
		// the stack as a fresh process has it: not registered, no call, not started
		SipService.instance().isRegisted = false;
		SipService.instance().reSetCallHandleNULL();
		setStatic(CallService.class, "isStackStart", false);
		// frames the desk-phone panel queued while its line was closed
		((java.util.Collection<?>) getStatic(CtrlPanel.class, "uartQueue")).clear();
		PhoneStatus.setStatus(PhoneStatus.CPS_OFFLINE);
		CallStatus.setStatus(CallStatus.CS_Idle);
		CallType.setType(CallType.CT_IDLE);
		CallStatus.setMuteStatus(false);
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (worker threads and HTTP run meanwhile). */
	public void await(BooleanSupplier cond) throws InterruptedException {
		long end = System.nanoTime() + 10_000_000_000L;
		idle();
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			Thread.sleep(10);
			idle();
		}
	}

	public List<Intent> broadcasts(String action) {
		List<Intent> list = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				list.add(i);
			}
		}
		return list;
	}

	public void addFriend(String nube, String name, String mobile) {
		ContactFriendPo po = new ContactFriendPo();
		po.setNubeNumber(nube);
		po.setName(name);
		po.setNickname(name);
		po.setNumber(mobile);
		new NetPhoneDaoImpl(app).insertLinkman(po);
	}

	/** The incoming-call data the engine hands over: the caller's URI and associated data. */
	public static String callData(String nube, String mobile) {
		return "{\"uri\":\"sip:" + nube + "@127.0.0.1\",\"cad\":\"{\\\"mobile\\\":\\\"" + mobile + "\\\"}\"}";
	}

	/** A text IM message as the app sends one. */
	public static ImMessage text(String from, String to, String body) {
		ImMessage m = new ImMessage();
		m.setMsgId("m-" + System.nanoTime());
		m.setTag(ImMessage.IMMSG_TAG_NORMAL);
		m.setApp("Message");
		m.setReceivers(new String[] { to });
		m.setSender(from);
		m.setType("text2");
		m.setMsgHead("SM3TXT:");
		m.setBody(body);
		m.setExtendedInfo("{\"text\":\"" + body + "\"}");
		return m;
	}

	/** The raw sound the tone player is playing, "ring" for the ringtone, or null. */
	public static String playingTone() throws Exception {
		AudioPlayerService svc = AudioPlayerService.getService();
		if ((Boolean) getField(svc, "isRing")) {
			return "ring";
		}
		MediaPlayer player = (MediaPlayer) getField(svc, "player");
		Uri uri = (Uri) getField(svc, "audioUri");
		if (player == null || uri == null || shadowOf(player).getState() != ShadowMediaPlayer.State.STARTED) {
			return null;
		}
		return uri.getLastPathSegment();
	}

	public static Object getField(Object obj, String name) throws Exception {
		Field f = obj.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(obj);
	}

	public static Object getStatic(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
