package com.valmezo.sip.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.cyleTro.bean.ImMessage;
import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.client.HttpRequest;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.baseservice.CallService;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.MainFragmentActivity;
import com.valmezo.netphone.ui.activity.ipcall.CallingData;
import com.valmezo.netphone.ui.activity.ipcall.IpCallActivity;
import com.valmezo.netphoneip.R;
import com.valmezo.sip.constant.CallManageConstant;
import com.valmezo.sipsdk.UCSipSdkJni;
import com.valmezo.testkit.CallRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The program's start and CallManageService, driven as Android and the engine drive them. */
@RunWith(RobolectricTestRunner.class)
public class CallManageServiceTest {

	/**
	 * Rebuilt for every test. Its constructor resets engine, call and click statics, so no test
	 * depends on another's leftovers.
	 */
	private CallRig rig;

	@Before
	public void setUp() throws Exception {
		rig = new CallRig();
	}

	@After
	public void tearDown() throws Exception {
		// stop waits for the IM fetch, register and profile threads before it destroys the
		// service, so none of them answers into the next test.
		rig.stop();
	}

	private Intent nextActivity() {
		// Removes the intent it returns, so each started screen is seen once; it is null when none
		// is queued.
		return shadowOf(rig.app).getNextStartedActivity();
	}

	/** The launcher starts the service, which starts the engine and registers the account. */
	@Test
	public void launchStartsEngineAndRegisters() throws Exception {
		rig.launchRegistered();
		assertTrue(UCSipSdkJni.started);
		assertEquals(CallRig.ME, UCSipSdkJni.registeredUser);
		// broadcasts() filters every broadcast the app sent since this test's application was
		// made, so exactly one REG_OK means one registration.
		assertEquals(1, rig.broadcasts(CallManageConstant.SIP_REG_OK_ACTION).size());
		assertEquals("true", rig.pref.getKeyValue(PrefType.KEY_FOR_SIP_REG_OK, ""));
	}

	/** The started service is in the foreground; Android takes no notification id 0 for that. */
	@Test
	public void startedServiceIsForeground() throws Exception {
		rig.launch();
		assertNotEquals(0, shadowOf(rig.service.get()).getLastForegroundNotificationId());
	}

	/** Without a route centre the engine is not started. */
	@Test
	public void noRouteCentreStartsNothing() throws Exception {
		// Overrides the route-centre URL that login() wrote in the CallRig constructor.
		rig.pref.setKeyValue(PrefType.KEY_ROUTECENTER_MAIN_URL, "");
		rig.launch();
		// The pause and idle give any worker thread time to start the engine, so the checks below
		// do not pass merely by running too early.
		Thread.sleep(100);
		rig.idle();
		assertFalse(UCSipSdkJni.started);
		assertFalse(UCSipSdkJni.registered);
	}

	/** Lost registrations give their broadcasts; the engine's network change re-registers. */
	@Test
	public void registrationFailures() throws Exception {
		rig.launchRegistered();
		// Three different failure codes are expected to each produce one of the three specific
		// broadcasts, plus one REG_NOT_OK apiece, and to leave CallTools unregistered.
		UCSipSdkJni.peerRegisterFail(2114);
		UCSipSdkJni.peerRegisterFail(2068);
		UCSipSdkJni.peerRegisterFail(2020);
		rig.idle();
		assertEquals(1, rig.broadcasts(CallManageConstant.TOKEN_INVALID).size());
		assertEquals(1, rig.broadcasts(CallManageConstant.OFFSITE_LOGIN).size());
		assertEquals(1, rig.broadcasts(CallManageConstant.OFFSITE_KICK).size());
		assertEquals(3, rig.broadcasts(CallManageConstant.SIP_REG_NOT_OK_ACTION).size());
		assertFalse(CallTools.isRegistered());

		// A fourth code is expected to lead back to registration. The REG_OK count of 2 includes
		// the one from launch.
		UCSipSdkJni.peerRegisterFail(2999);
		rig.await(() -> UCSipSdkJni.registered && CallTools.isRegistered());
		assertEquals(2, rig.broadcasts(CallManageConstant.SIP_REG_OK_ACTION).size());
	}

	/** Token invalid is told at most once in 30 s. */
	@Test
	public void tokenInvalidAtMostEvery30s() throws Exception {
		rig.launchRegistered();
		UCSipSdkJni.peerRegisterFail(2114);
		// A second 2114 straight after the first is expected to be suppressed.
		UCSipSdkJni.peerRegisterFail(2114);
		rig.idle();
		assertEquals(1, rig.broadcasts(CallManageConstant.TOKEN_INVALID).size());
		// 31 s later
		java.lang.reflect.Field last = CallManageService.class.getDeclaredField("lastSentTime");
		last.setAccessible(true);
		// Writing the private lastSentTime 31000 ms into the past puts the next 2114 outside the
		// 30 s window without a real wait.
		last.set(rig.service.get(), System.currentTimeMillis() - 31000);
		UCSipSdkJni.peerRegisterFail(2114);
		rig.idle();
		assertEquals(2, rig.broadcasts(CallManageConstant.TOKEN_INVALID).size());
	}

	/** A friend's call opens the call page; the GSM phone ringing hangs it up. */
	@Test
	public void incomingCallOpensCallPage() throws Exception {
		rig.addFriend(CallRig.PEER, "Bob", "13900000002");
		rig.launchRegistered();
		long handle = UCSipSdkJni.peerIncomingCall(0, CallRig.callData(CallRig.PEER, "13900000002"));
		rig.idle();
		Intent page = nextActivity();
		assertEquals(IpCallActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(CallRig.PEER, page.getStringExtra(IpCallActivity.CALL_NUMBER));
		assertEquals("13900000002", page.getStringExtra(IpCallActivity.CALL_PHONE_NUMBER));
		// The call type 101 and state type 1 are the values this incoming audio call is expected
		// to give the page.
		assertEquals(101, page.getIntExtra(IpCallActivity.CALL_TYPE, 0));
		assertEquals(1, page.getIntExtra(IpCallActivity.CALL_STATE_TYPE, 0));
		// liveCalls keeps a handle until the app hangs that call up.
		assertTrue(UCSipSdkJni.liveCalls.containsKey(handle));

		// The platform's phone-state broadcast with the ringing state is expected to end the live
		// call and send one DISCONNECTED broadcast.
		rig.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		rig.idle();
		assertFalse(UCSipSdkJni.liveCalls.containsKey(handle));
		assertEquals(1, rig.broadcasts(CallManageConstant.SIPEVENT_ACTION_DISCONNECTED).size());
	}

	/**
	 * A stranger's call is forbidden, a video call is hung up on a device without a camera, and a
	 * second call while a call page runs is rejected.
	 */
	@Test
	public void strangerForbiddenSecondCallRejected() throws Exception {
		rig.addFriend(CallRig.PEER, "Bob", "");
		rig.launchRegistered();
		UCSipSdkJni.peerIncomingCall(0, CallRig.callData("600000009", ""));
		rig.idle();
		// A caller who is not a local contact is hung up with reason 603.
		assertEquals(603, UCSipSdkJni.lastHangupReason);
		// CallRig cleared the shadow camera info, so the device has no camera. The friend's video
		// call is ended with reason 0 and opens no page.
		UCSipSdkJni.peerIncomingCall(2, CallRig.callData(CallRig.PEER, ""));
		rig.idle();
		assertEquals(0, UCSipSdkJni.lastHangupReason);
		assertTrue(UCSipSdkJni.liveCalls.isEmpty());
		assertNull(nextActivity());

		long first = UCSipSdkJni.peerIncomingCall(0, CallRig.callData(CallRig.PEER, ""));
		rig.idle();
		// With the first call's page resumed, the second call is expected to be refused with 486
		// while the first stays live.
		rig.open(IpCallActivity.class, nextActivity());
		long second = UCSipSdkJni.peerIncomingCall(0, CallRig.callData(CallRig.PEER, ""));
		rig.idle();
		assertEquals(486, UCSipSdkJni.lastHangupReason);
		assertFalse(UCSipSdkJni.liveCalls.containsKey(second));
		assertTrue(UCSipSdkJni.liveCalls.containsKey(first));
	}

	/** The engine's call events reach the screens as broadcasts. */
	@Test
	public void callEventsBroadcast() throws Exception {
		rig.launchRegistered();
		// Unlike eventsWithoutCallPageHangUp, the status is set to 0 before dialling. There, a
		// similar dial ends with no live call and no RINGING broadcast.
		CallingData.setStatus(0);
		CallService.instance().makeCall(CallRig.PEER, 102);
		rig.idle();
		UCSipSdkJni.peerAnswer();
		// Four media notifications with their arguments. REMOTE_ROTATE must carry 90, the argument
		// only the third one passes.
		UCSipSdkJni.peerMediaNotify(8216, 0);
		UCSipSdkJni.peerMediaNotify(8226, 2);
		UCSipSdkJni.peerMediaNotify(32770, 90);
		UCSipSdkJni.peerMediaNotify(32772, 0);
		UCSipSdkJni.peerHangup(0);
		rig.idle();
		String[] actions = { CallManageConstant.SIPEVENT_ACTION_INPROGRESS, CallManageConstant.SIPEVENT_ACTION_MAKECALL_END,
				CallManageConstant.SIPEVENT_ACTION_RINGING, CallManageConstant.SIPEVENT_ACTION_CONNECTED,
				CallManageConstant.SIPEVENT_ACTION_FIRST_IFRAME, CallManageConstant.SIPEVENT_ACTION_NET_QOS,
				CallManageConstant.SIPEVENT_ACTION_REMOTE_ROTATE, CallManageConstant.SIPEVENT_ACTION_REMOTE_CAMERA_STATUS,
				CallManageConstant.SIPEVENT_ACTION_DISCONNECTED };
		for (String action : actions) {
			// The action is the assertion message, so a failure names the broadcast that was
			// missing or repeated.
			assertEquals(action, 1, rig.broadcasts(action).size());
		}
		assertEquals(90, rig.broadcasts(CallManageConstant.SIPEVENT_ACTION_REMOTE_ROTATE).get(0)
				.getIntExtra("sip.event.args.reason", -1));
		assertTrue(CallingData.isRecieverdIFrame());
	}

	/** A call that progresses while no call page holds a call is hung up instead of shown. */
	@Test
	public void eventsWithoutCallPageHangUp() throws Exception {
		rig.launchRegistered();
		CallService.instance().makeCall(CallRig.PEER, 101);
		rig.idle();
		assertTrue(UCSipSdkJni.liveCalls.isEmpty());
		assertEquals(0, rig.broadcasts(CallManageConstant.SIPEVENT_ACTION_RINGING).size());
	}

	/** Commands by broadcast, and arriving short messages routed by their head. */
	@Test
	public void commandsByBroadcast() throws Exception {
		// These values are set before launch, so the service reads them at start. The speex
		// quality 6 is expected as int property 22 and the autoadjust 0 as property 68. The upload
		// step is applied only on VEDIO_FORMAT_SET_ACTION.
		rig.pref.setKeyValue(PrefType.VALUE_UPLOAD_BWSTEP_SET, "2");
		rig.pref.setKeyValue(PrefType.VALUE_SPEEX_QUALITY_SET, "6");
		rig.pref.setKeyValue(PrefType.MEDIA_AUTOADJUST_STATUS_SET, "0");
		rig.pref.setKeyValue(PrefType.USER_NICKNAME, "Me");
		rig.launchRegistered();
		// The nickname preference is what goes out as the offline nick.
		assertEquals("Me", UCSipSdkJni.offlineNick);
		assertEquals(Integer.valueOf(6), UCSipSdkJni.intProperties.get(22));
		assertEquals(Integer.valueOf(0), UCSipSdkJni.intProperties.get(68));

		rig.app.sendBroadcast(new Intent(CallManageConstant.SN_ACTION).putExtra("number", "600000002;600000003")
				.putExtra("content", "hi"));
		rig.app.sendBroadcast(new Intent(CallManageConstant.PUB_PRESENCE_ACTION).putExtra("status", 3));
		rig.app.sendBroadcast(new Intent(CallManageConstant.VEDIO_FORMAT_SET_ACTION));
		rig.idle();
		assertTrue(UCSipSdkJni.shortMessages.contains("600000002|hi"));
		assertTrue(UCSipSdkJni.shortMessages.contains("600000003|hi"));
		assertEquals(3, UCSipSdkJni.presenceStatus);
		assertEquals(2, UCSipSdkJni.GetUpLoadBwStep());
		// The toast formats the applied step, here 2, into its text.
		assertEquals(rig.app.getString(R.string.call_service_uploadBwStep, 2), ShadowToast.getTextOfLatestToast());

		ImMessage msg = CallRig.text(CallRig.ME, CallRig.PEER, "hello");
		// The message goes to the stub IM server off the main thread, so the test waits for the
		// end broadcast and its success flag.
		rig.app.sendBroadcast(new Intent(CallManageConstant.IM_SEND).putExtra("action.SEND.msgbean", msg));
		rig.await(() -> !rig.broadcasts(com.valmezo.netphone.constant.BizConstant.IM_SENDMESSAGE_END).isEmpty());
		assertTrue(rig.broadcasts(com.valmezo.netphone.constant.BizConstant.IM_SENDMESSAGE_END).get(0)
				.getBooleanExtra("callback.succ", false));

		// Each short message is the sender's number followed by the text. Plain text arrives
		// whole, the SM3UNI form yields only its SM3VE:101 part as a video effect, and SM3HK text
		// arrives whole as housekeeping.
		UCSipSdkJni.peerShortMessage(CallRig.PEER + "hello");
		UCSipSdkJni.peerShortMessage(CallRig.PEER + "SM3UNI:x|SM3VE:101");
		UCSipSdkJni.peerShortMessage(CallRig.PEER + "SM3HK:door");
		rig.idle();
		assertEquals(CallRig.PEER + "hello", rig.broadcasts(CallManageConstant.RECEIVED_SHORT_MSG).get(0)
				.getStringExtra("KEY_BROADCAST_INTENT_DATA"));
		assertEquals("SM3VE:101", rig.broadcasts(CallManageConstant.SIPEVENT_ACTION_VIDEO_EFFECTS).get(0)
				.getStringExtra("KEY_BROADCAST_INTENT_DATA"));
		assertEquals(CallRig.PEER + "SM3HK:door", rig.broadcasts(CallManageConstant.SIPEVENT_ACTION_HOUSE_KEEPING)
				.get(0).getStringExtra("KEY_BROADCAST_INTENT_DATA"));

		rig.addFriend(CallRig.PEER, "Bob", "");
		// After the exit broadcast, a call even from a friend is expected not to stay live.
		rig.app.sendBroadcast(new Intent(CallManageConstant.ACTION_EXIT_APP_ING));
		rig.idle();
		long handle = UCSipSdkJni.peerIncomingCall(0, CallRig.callData(CallRig.PEER, ""));
		rig.idle();
		assertFalse(UCSipSdkJni.liveCalls.containsKey(handle));
	}

	private Notification notification(String tag) {
		NotificationManager nm = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Looks up notifications by tag and id 0. The call uses tag "10" and a missed call uses
		// the caller's number.
		return shadowOf(nm).getNotification(tag, 0);
	}

	/** The call notification answers, mutes and hangs up; the missed call's button calls back. */
	@Test
	public void notificationButtons() throws Exception {
		rig.addFriend(CallRig.PEER, "Bob", "");
		rig.launchRegistered();
		long handle = UCSipSdkJni.peerIncomingCall(0, CallRig.callData(CallRig.PEER, ""));
		rig.idle();
		rig.open(IpCallActivity.class, nextActivity());
		Notification n = notification("10");
		assertEquals(rig.app.getString(R.string.notification_answer_phone), n.actions[0].title.toString());
		// The content intent is expected to reopen the call page, marked as a re-entry from the
		// icon.
		n.contentIntent.send();
		rig.idle();
		Intent back = nextActivity();
		assertEquals("BUTTON_ICO", back.getStringExtra("btn_id"));
		assertTrue(back.getBooleanExtra("re_entry", false));

		// Answering through the notification connects the call. The notification is then rebuilt
		// with Mute as its first action, and muting flips that title to cancel.
		n.actions[0].actionIntent.send();
		rig.idle();
		assertTrue(UCSipSdkJni.callConnected);
		n = notification("10");
		assertEquals(rig.app.getString(R.string.notification_set_mute), n.actions[0].title.toString());
		n.actions[0].actionIntent.send();
		rig.idle();
		assertTrue(CallService.isMute());
		assertEquals(1, rig.broadcasts(CallManageConstant.SIPEVENT_ACTION_NOTIFICATION_MAKEMUTE).size());
		assertEquals(rig.app.getString(R.string.notification_cancel_mute), notification("10").actions[0].title.toString());
		// The second action hangs up, which ends the call and removes the notification.
		notification("10").actions[1].actionIntent.send();
		rig.idle();
		assertFalse(UCSipSdkJni.liveCalls.containsKey(handle));
		assertNull(notification("10"));
	}

	/** An outgoing call's notification offers only Hang up until the call connects; then Mute mutes. */
	@Test
	public void callingOutNotificationMutesOnceConnected() throws Exception {
		rig.addFriend(CallRig.PEER, "Bob", "");
		rig.launchRegistered();
		rig.callOut(CallRig.PEER, 101);
		Notification n = notification("10");
		// Before the answer the notification has only one action.
		assertEquals(1, n.actions.length);
		assertEquals(rig.app.getString(R.string.notification_hangup), n.actions[0].title.toString());

		UCSipSdkJni.peerAnswer();
		rig.idle();
		n = notification("10");
		assertEquals(rig.app.getString(R.string.notification_set_mute), n.actions[0].title.toString());
		n.actions[0].actionIntent.send();
		rig.idle();
		assertTrue(CallService.isMute());
	}

	/** The caller gives up before the answer; the missed call's "call back" dials through the start screen. */
	@Test
	public void missedCallCallBack() throws Exception {
		rig.addFriend(CallRig.PEER, "Bob", "");
		rig.launchRegistered();
		UCSipSdkJni.peerIncomingCall(0, CallRig.callData(CallRig.PEER, ""));
		rig.idle();
		rig.open(IpCallActivity.class, nextActivity());
		// The peer gives up with 487 before the answer, which leaves a missed-call notification
		// tagged with its number.
		UCSipSdkJni.peerHangup(487);
		rig.idle();
		Notification missed = notification(CallRig.PEER);
		missed.actions[0].actionIntent.send();
		rig.idle();
		Intent callBack = nextActivity();
		assertEquals(MainFragmentActivity.class.getName(), callBack.getComponent().getClassName());
		// Handing the call-back intent to the existing launcher activity is expected to start the
		// call page dialling the peer, with state type 0, and to clear the missed-call
		// notification.
		rig.main.newIntent(callBack);
		Intent call = nextActivity();
		assertEquals(IpCallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals(CallRig.PEER, call.getStringExtra(IpCallActivity.CALL_NUMBER));
		assertEquals(0, call.getIntExtra(IpCallActivity.CALL_STATE_TYPE, -1));
		assertNull(notification(CallRig.PEER));
	}

	/** At boot or a network change the service starts only for a token the sign-in service knows. */
	@Test
	public void bootStartsServiceForValidToken() throws Exception {
		rig.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The token check against the sign-in stub runs off the main thread, so the test waits for
		// the service start.
		rig.await(() -> shadowOf(rig.app).peekNextStartedService() != null);
		assertEquals(CallManageService.SERVICE_ACTION, shadowOf(rig.app).getNextStartedService().getAction());

		rig.server.signIn.revoke(CallRig.TOKEN);
		rig.app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		// Nothing can be awaited when no start is expected, so a fixed pause gives the check time
		// to finish.
		Thread.sleep(500);
		rig.idle();
		assertNull(shadowOf(rig.app).getNextStartedService());
	}

	/** Started at boot, the launcher never opened, a friend's call rings. */
	@Test
	public void bootStartRingsFriendsCall() throws Exception {
		rig.addFriend(CallRig.PEER, "Bob", "");
		rig.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		rig.await(() -> shadowOf(rig.app).peekNextStartedService() != null);
		// The service is started from the boot receiver's intent, without the launcher ever being
		// built.
		rig.startService(shadowOf(rig.app).getNextStartedService());
		rig.await(() -> UCSipSdkJni.registered && CallTools.isRegistered());
		rig.callIn(0);
		assertEquals("ring", CallRig.playingTone());
	}

	/** A ring sound the device cannot open: the friend's call still rings (vibrate and mode), with no sound. */
	@Test
	public void unopenableRingSoundStillRings() throws Exception {
		rig.addFriend(CallRig.PEER, "Bob", "");
		rig.launchRegistered();
		// The shadow player now has no media info for any source, so the ring sound cannot be
		// opened.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		rig.callIn(0);
		// playingTone reports "ring" from the player service's isRing flag, so this passes without
		// sound.
		assertEquals("ring", CallRig.playingTone());
	}

	/** After registering, the location fix reaches the engine. */
	@Test
	public void locationReachesEngine() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.5);
		fix.setLatitude(39.75);
		// The fix is set as the last known GPS location before launch. The engine is expected to
		// get longitude first, then latitude.
		shadowOf((LocationManager) rig.app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		rig.launchRegistered();
		rig.idle();
		assertEquals(116.5f, UCSipSdkJni.gpsInfo[0], 0.001f);
		assertEquals(39.75f, UCSipSdkJni.gpsInfo[1], 0.001f);
	}

	/** IM check fetches the messages waiting on the IM server; each is stored as a notice in its thread. */
	@Test
	public void imCheckStoresArrivingMessages() throws Exception {
		rig.launchRegistered();
		// The peer signs in to the stub IM server with its own token, so it can post a text
		// message addressed to ME with msgId peer-1.
		rig.server.im.signIn("token-peer", CallRig.PEER);
		RequestParams form = new RequestParams();
		form.addBodyParameter("service", "sendMessage");
		form.addBodyParameter("accessToken", "token-peer");
		form.addBodyParameter("app", "Message");
		form.addBodyParameter("type", "text2");
		form.addBodyParameter("params", "{\"msg\":{\"receivers\":[\"" + CallRig.ME
				+ "\"],\"msgId\":\"peer-1\",\"body\":\"hi there\",\"extendedInfo\":\"{}\"}}");
		assertTrue(new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, rig.server.url() + "/im", form).isOK());
		// a fetch that read the server before the message came is over
		rig.await(() -> !com.cyleTro.task.ImCheckAsyncTask.isRunning());

		// The check runs off the main thread, so the test polls the notice provider until the
		// peer-1 row appears. The one-slot array carries its columns out of the lambda.
		rig.app.sendBroadcast(new Intent(CallManageConstant.IM_CHECK));
		String[] row = new String[2];
		rig.await(() -> {
			Cursor c = rig.app.getContentResolver().query(ProviderConstant.NETPHONE_NOTICE_URI,
					new String[] { "body", "threadsId" }, "msgId=?", new String[] { "peer-1" }, null);
			boolean found = c.moveToFirst();
			if (found) {
				row[0] = c.getString(0);
				row[1] = c.getString(1);
			}
			c.close();
			return found;
		});
		assertEquals("hi there", row[0]);
		Cursor thread = rig.app.getContentResolver().query(ProviderConstant.NETPHONE_THREADS_URI,
				new String[] { "recipientIds" }, "id=?", new String[] { row[1] }, null);
		assertTrue(thread.moveToFirst());
		// The thread that stores the notice is the peer's thread.
		assertEquals(CallRig.PEER, thread.getString(0));
		thread.close();
	}

	/** Offline info without a nickname goes out with the nube number and fetches the profile. */
	@Test
	public void offlineInfoFetchesProfile() throws Exception {
		// No nickname preference is set, so the offline info is expected to go out with ME. The
		// profile fetch then stores the stub profile's nickname and uuid and marks
		// USER_INFO_GET_SUCC.
		rig.server.profile.put(CallRig.ME, "Alice", "uid-9", "13800000001");
		rig.launchRegistered();
		assertEquals(CallRig.ME, UCSipSdkJni.offlineNick);
		rig.await(() -> "true".equals(rig.pref.getKeyValue(PrefType.USER_INFO_GET_SUCC, "")));
		assertEquals("Alice", rig.pref.getKeyValue(PrefType.USER_NICKNAME, ""));
		assertEquals("uid-9", rig.pref.getKeyValue(PrefType.LOGIN_USER_UUID, ""));
	}
}
