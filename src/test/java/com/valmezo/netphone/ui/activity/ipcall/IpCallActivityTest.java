/*
 * Robolectric tests of the audio call page, driven through CallRig and a fake SIP engine. The
 * engine's static fields (callDest, liveCalls, callConnected, longMessages and the like) record
 * what the app asked of it, and its peer* methods play the far side. Each test opens the page by
 * calling out or in and acts through views, keys, dialogs or sensors. It then lets rig.idle() or
 * rig.await() run the resulting work before checking tones, engine state, provider rows, toasts
 * and started activities. setUp adds the friend "Bob" for PEER and registers, and tearDown stops
 * the rig after each test.
 */
package com.valmezo.netphone.ui.activity.ipcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmezo.baseservice.CallService;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.ui.activity.ChatActivity;
import com.valmezo.netphoneip.R;
import com.valmezo.sip.constant.CallManageConstant;
import com.valmezo.sip.service.CallAudioPlayer;
import com.valmezo.sipsdk.UCSipSdkJni;
import com.valmezo.testkit.CallRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The audio call screen, started by the contact card, the service and the notification. */
@RunWith(RobolectricTestRunner.class)
public class IpCallActivityTest {

	private CallRig rig;

	@Before
	public void setUp() throws Exception {
		rig = new CallRig();
		// The friend's name is what the call page shows for PEER.
		rig.addFriend(CallRig.PEER, "Bob", "13900000002");
		rig.launchRegistered();
	}

	@After
	public void tearDown() throws Exception {
		rig.stop();
	}

	private static View view(ActivityController<IpCallActivity> page, int id) {
		return page.get().findViewById(id);
	}

	private void idleFor(long ms) {
		// Advances the main looper's clock and runs whatever falls due, which is how delayed work
		// such as tone ends and ring timeouts is reached without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Call out, ringback, the callee answers, mute and hands-free, hang up: a record, the page closes. */
	@Test
	public void outgoingAudioCall() throws Exception {
		// The 101 passed here comes back as the call record's callType at the end of the test.
		ActivityController<IpCallActivity> page = rig.callOut(CallRig.PEER, 101);
		assertEquals(CallRig.PEER, UCSipSdkJni.callDest);
		assertEquals("Bob", ((TextView) view(page, R.id.call_out_name)).getText().toString());
		// Until the callee answers, the ringback tone plays.
		assertEquals("ringback", CallRig.playingTone());

		UCSipSdkJni.peerAnswer();
		rig.idle();
		assertNull(CallRig.playingTone());
		assertNotNull(view(page, R.id.call_connect_time));
		// Once answered, the tone stops, the connected timer appears and CallingData's status
		// reads 2.
		assertEquals(2, CallingData.getStatus());
		view(page, R.id.call_connect_mute_layout).performClick();
		assertTrue(CallService.isMute());
		view(page, R.id.call_connect_hands_free_layout).performClick();
		AudioManager am = (AudioManager) rig.app.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(am.isSpeakerphoneOn());

		// Hanging up ends the engine's call and closes the page; the record then holds PEER,
		// direction 0 for this outgoing call and type 101.
		view(page, R.id.btn_call_connect_hang_up).performClick();
		rig.idle();
		assertTrue(UCSipSdkJni.liveCalls.isEmpty());
		assertTrue(page.get().isFinishing());
		Cursor c = rig.app.getContentResolver().query(ProviderConstant.NETPHONE_CALLRECORDS_URI, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(CallRig.PEER, c.getString(c.getColumnIndex("nubeNumber")));
		assertEquals(0, c.getInt(c.getColumnIndex("callDirection")));
		assertEquals(101, c.getInt(c.getColumnIndex("callType")));
		c.close();
	}

	/** A disconnect left sticky with no call page open (a call hung up while the GSM phone is off-hook) spares the next call out. */
	@Test
	public void oldDisconnectSparesNextCallOut() throws Exception {
		TelephonyManager tm = (TelephonyManager) rig.app.getSystemService(Context.TELEPHONY_SERVICE);
		// With the GSM phone off-hook, an incoming call gets no call page and leaves no live call;
		// the test then checks that what it leaves behind does not end the next call out once the
		// phone is idle again.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		UCSipSdkJni.peerIncomingCall(0, CallRig.callData(CallRig.PEER, ""));
		rig.idle();
		assertTrue(UCSipSdkJni.liveCalls.isEmpty());
		assertNull(rig.nextActivity());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);

		// The new call stays open and is the only live call, so the old disconnect was not applied
		// to it.
		ActivityController<IpCallActivity> page = rig.callOut(CallRig.PEER, 101);
		assertFalse(page.get().isFinishing());
		assertEquals(CallRig.PEER, UCSipSdkJni.callDest);
		assertEquals(1, UCSipSdkJni.liveCalls.size());
	}

	/** The buttons of the bottom menu now showing, the last being Cancel. */
	private static ViewGroup menuButtons() {
		// Reads the most recent dialog, so it must be called right after the tap that opens the
		// menu.
		Dialog menu = ShadowDialog.getLatestDialog();
		return (ViewGroup) menu.findViewById(R.id.menu_btn_list);
	}

	/** Answer (audio, a video call as audio); refuse with a canned reply or a custom one; no answer: a missed call. */
	@Test
	public void incomingCall() throws Exception {
		ActivityController<IpCallActivity> page = rig.callIn(0);
		// An incoming call rings, and the answer button connects it.
		assertEquals("ring", CallRig.playingTone());
		view(page, R.id.audio_call_in_answer).performClick();
		rig.idle();
		assertTrue(UCSipSdkJni.callConnected);
		assertNotNull(view(page, R.id.call_connect_time));
		UCSipSdkJni.peerHangup(0);
		rig.idle();
		assertTrue(page.get().isFinishing());

		page = rig.callIn(0);
		// btn_info_2 opens the refuse menu, and its first button sends the first canned reply.
		view(page, R.id.btn_info_2).performClick();
		menuButtons().getChildAt(0).performClick();
		// The reply may leave through the engine's long messages or through the stub IM server, so
		// the test waits for either and checks whichever got it.
		rig.await(() -> !UCSipSdkJni.longMessages.isEmpty() || !rig.server.im.messages.isEmpty());
		assertTrue(UCSipSdkJni.liveCalls.isEmpty());
		String sent = UCSipSdkJni.longMessages.isEmpty() ? rig.server.im.messages.get(0).toString()
				: UCSipSdkJni.longMessages.get(0);
		assertTrue(sent, sent.contains(rig.app.getString(R.string.call_in_msg_reply_1)));

		page = rig.callIn(0);
		view(page, R.id.btn_info_2).performClick();
		ViewGroup buttons = menuButtons();
		// The last button drops the call and opens the chat with PEER, with key_notice_frame_type
		// 3.
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		rig.idle();
		Intent chat = rig.nextActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(CallRig.PEER, chat.getStringExtra("key_conversation_nubes"));
		assertEquals(3, chat.getIntExtra("key_notice_frame_type", 0));

		// With a camera info registered and callIn(2), btn_info_2 answers instead, and the call
		// comes out with type 101.
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		page = rig.callIn(2);
		view(page, R.id.btn_info_2).performClick();
		rig.idle();
		assertTrue(UCSipSdkJni.callConnected);
		assertEquals(101, CallingData.getCalltype());
		assertNotNull(view(page, R.id.call_connect_time));
		UCSipSdkJni.peerHangup(0);
		rig.idle();

		rig.callIn(0);
		// After 61 s of main-looper time with no answer, the ringing call ends, and a notification
		// tagged with PEER and id 0 is left for it.
		idleFor(61000);
		assertTrue(UCSipSdkJni.liveCalls.isEmpty());
		NotificationManager nm = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(CallRig.PEER, 0));
	}

	/** A camera that opens but refuses the parameters it is given, as a device does. */
	@org.robolectric.annotation.Implements(Camera.class)
	public static class ShadowFailingCamera extends ShadowCamera {
		/**
		 * Holds the shadow of the camera whose setParameters threw, so the test can check
		 * afterwards that it was released.
		 */
		static ShadowFailingCamera failed;

		@org.robolectric.annotation.Implementation
		protected void setParameters(Camera.Parameters params) {
			failed = this;
			// Throws after recording itself, so every setParameters call fails.
			throw new RuntimeException("setParameters failed");
		}
	}

	/** A video call out whose camera fails to take its settings lets the camera go. */
	@Test
	@org.robolectric.annotation.Config(shadows = ShadowFailingCamera.class)
	public void failedCameraPreviewReleasesCamera() throws Exception {
		// The test's Config swaps this shadow in for Camera, and one camera info is registered
		// before the video call out with type 102.
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		ActivityController<IpCallActivity> page = rig.callOut(CallRig.PEER, 102);
		android.view.SurfaceView surface = (android.view.SurfaceView) view(page, R.id.surface_view);
		org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The fake holder does not call its callbacks on its own, so each registered callback is
		// called by hand to start the preview.
		for (android.view.SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		// After the failure, the preview surface is hidden and the camera is released.
		assertEquals(View.INVISIBLE, surface.getVisibility());
		assertTrue(ShadowFailingCamera.failed.isReleased());
	}

	/** The far side ends the call out with a reason: the tone for it plays, then the page closes. */
	@Test
	public void disconnectTones() throws Exception {
		// reasons[i] pairs with tones[i]: the far side hangs up with that reason and that tone
		// should play; 12345, a value not otherwise used here, gets the same tone as 4850.
		int[] reasons = { 4860, 4850, 6030, 12345 };
		String[] tones = { "busy", "noconnected", "busy2", "noconnected" };
		for (int i = 0; i < reasons.length; i++) {
			ActivityController<IpCallActivity> page = rig.callOut(CallRig.PEER, 101);
			UCSipSdkJni.peerHangup(reasons[i]);
			rig.idle();
			assertEquals(tones[i], CallRig.playingTone());
			// The page waits for the tone: it is still open while the tone plays and finishing
			// once 500 ms have passed.
			assertFalse(page.get().isFinishing());
			idleFor(500);
			assertNull(CallRig.playingTone());
			assertTrue(page.get().isFinishing());
			// Ends this round's page, so each round checks a page of its own.
			page.pause().stop().destroy();
		}
	}

	/** An old SDK on the far side leads to the about screen; privacy asks to send my info. */
	@Test
	public void disconnectDialogs() throws Exception {
		rig.callOut(CallRig.PEER, 101);
		// Reason 4820 shows a dialog whose confirm button opens AboutChannelFoneActivity.
		UCSipSdkJni.peerHangup(4820);
		rig.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirm_btn).performClick();
		assertEquals(com.valmezo.netphone.ui.activity.AboutChannelFoneActivity.class.getName(),
				rig.nextActivity().getComponent().getClassName());

		// A user UUID is set before reason 4865, whose dialog takes a name in et_verify.
		rig.pref.setKeyValue(com.valmezo.netphone.preference.DaoPreference.PrefType.LOGIN_USER_UUID, "uid-1");
		ActivityController<IpCallActivity> page = rig.callOut(CallRig.PEER, 101);
		UCSipSdkJni.peerHangup(4865);
		rig.idle();
		dialog = ShadowDialog.getLatestDialog();
		android.widget.EditText name = (android.widget.EditText) dialog.findViewById(R.id.et_verify);
		// An empty name and an over-long one each leave the dialog up with their own toast; a
		// valid name closes the page and sends a card containing "vcard".
		name.setText("");
		idleFor(600);
		dialog.findViewById(R.id.confirm_btn).performClick();
		assertEquals(rig.app.getString(R.string.ip_call_active_dlg_toast_empty),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		idleFor(600);
		name.setText("A name that is far too long for it");
		dialog.findViewById(R.id.confirm_btn).performClick();
		assertEquals(rig.app.getString(R.string.ip_call_active_dlg_toast_max),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		idleFor(600);
		name.setText("Alice");
		dialog.findViewById(R.id.confirm_btn).performClick();
		rig.await(() -> page.get().isFinishing());
		assertEquals(rig.app.getString(R.string.ip_call_sent_selfinfo_succ),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// As with the canned reply, the card may go through the engine or through the IM server.
		String card = UCSipSdkJni.longMessages.isEmpty() ? rig.server.im.messages.get(0).toString()
				: UCSipSdkJni.longMessages.get(0);
		assertTrue(card, card.contains("vcard"));
	}

	/** A 400/800 number dials the agent the ACD centre gives; with none the service-failure tone plays. */
	@Test
	public void acdNumberDialsAgent() throws Exception {
		// The stub ACD centre maps 4008001234 to agent 600000003, so the engine dials the agent
		// rather than the number given.
		rig.server.acd.addAgent("4008001234", "600000003");
		ActivityController<IpCallActivity> page = rig.callOut("4008001234", 101);
		assertEquals("600000003", UCSipSdkJni.callDest);
		view(page, R.id.btn_call_out_hang_up).performClick();
		rig.idle();
		page.pause().stop().destroy();

		// rig.dial starts the second call without returning a page; requests index 1 is the ACD
		// lookup it makes, and index 0 is the first call's.
		rig.dial("4008001234", 101);
		rig.await(() -> "serv_fail".equals(tone()));
		assertEquals("4008001234", rig.server.acd.requests.get(1));
	}

	/**
	 * Wraps playingTone's checked exception so the lambdas passed to rig.await can call it.
	 */
	private static String tone() {
		try {
			return CallRig.playingTone();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Customer service: when one number does not answer, the next is dialled. */
	@Test
	public void customerServiceDialsNextNumber() throws Exception {
		// Two customer-service numbers, tried in order.
		java.util.ArrayList<String> numbers = new java.util.ArrayList<String>();
		numbers.add("600000011");
		numbers.add("600000012");
		Intent intent = new Intent(rig.app, IpCallActivity.class).putExtra("isDialCustomer", true)
				.putStringArrayListExtra("customerNumbers", numbers).putExtra(IpCallActivity.CALL_STATE_TYPE, 0);
		// Counting the ringing broadcasts before opening lets the waits below look only for new
		// ones.
		int rung = rig.broadcasts(CallManageConstant.SIPEVENT_ACTION_RINGING).size();
		rig.open(IpCallActivity.class, intent);
		// the far party hangs up only once the engine has told the app that the call rings
		rig.await(() -> rig.broadcasts(CallManageConstant.SIPEVENT_ACTION_RINGING).size() > rung && CallRig.callTaken());
		assertEquals("600000011", UCSipSdkJni.callDest);
		// The first number hangs up with 4860, which moves dialling to the second; the second
		// hanging up the same way ends with the service-failure tone.
		UCSipSdkJni.peerHangup(4860);
		rig.await(() -> rig.broadcasts(CallManageConstant.SIPEVENT_ACTION_RINGING).size() > rung + 1 && CallRig.callTaken());
		assertEquals("600000012", UCSipSdkJni.callDest);
		UCSipSdkJni.peerHangup(4860);
		rig.await(() -> "serv_fail".equals(tone()));
	}

	/** The external call action dials the number; video falls back to audio without a camera. */
	@Test
	public void externalCallAction() throws Exception {
		Intent intent = new Intent(IpCallActivity.EXTERNAL_CALL_ACTION).putExtra(IpCallActivity.EXTERNAL_CALL_NUMBER,
				CallRig.PEER).putExtra(IpCallActivity.EXTERNAL_CALL_TYPE, 1);
		// Limiting the intent to the app's package and resolving it checks that the manifest
		// routes the external action to IpCallActivity.
		intent.setPackage(rig.app.getPackageName());
		android.content.pm.ResolveInfo target = rig.app.getPackageManager().resolveActivity(intent, 0);
		assertEquals(IpCallActivity.class.getName(), target.activityInfo.name);
		int rung = rig.broadcasts(CallManageConstant.SIPEVENT_ACTION_RINGING).size();
		rig.open(IpCallActivity.class, intent);
		rig.await(() -> rig.broadcasts(CallManageConstant.SIPEVENT_ACTION_RINGING).size() > rung && CallRig.callTaken());
		assertEquals(CallRig.PEER, UCSipSdkJni.callDest);
		// The call goes out with callMedia 0, as this test registers no camera.
		assertEquals(0, UCSipSdkJni.callMedia);
	}

	/** The echo-tail dialog shows the value and range, applies a slide, restores, submits to the service. */
	@Test
	public void echoTailDialog() throws Exception {
		ActivityController<IpCallActivity> page = rig.callOut(CallRig.PEER, 101);
		view(page, R.id.echo_tail_set_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog shows the 0 to 800 range and starts the bar at 200.
		assertEquals("0", ((TextView) dialog.findViewById(R.id.echo_tail_min)).getText().toString());
		assertEquals("800", ((TextView) dialog.findViewById(R.id.echo_tail_max)).getText().toString());
		android.widget.SeekBar bar = (android.widget.SeekBar) dialog.findViewById(R.id.echo_tail_value_sb);
		assertEquals(200, bar.getProgress());
		bar.setProgress(320);
		// The stop-tracking callback, called here as a lifted finger would, writes 320 to engine
		// property 18 and to the KEY_ECHO_TAIL preference.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(Integer.valueOf(320), UCSipSdkJni.intProperties.get(18));
		assertEquals("320", rig.pref.getKeyValue(com.valmezo.netphone.preference.DaoPreference.PrefType.KEY_ECHO_TAIL, ""));
		dialog.findViewById(R.id.confirm_btn).performClick();
		rig.await(() -> !rig.server.echoTail.tails.isEmpty());
		// Confirm submits the value to the stub service, keyed by the logged-in number ME, a bar
		// and the device model.
		assertEquals(Integer.valueOf(320), rig.server.echoTail.tails.get(CallRig.ME + "|" + android.os.Build.MODEL));

		view(page, R.id.echo_tail_set_btn).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(320, ((android.widget.SeekBar) dialog.findViewById(R.id.echo_tail_value_sb)).getProgress());
		dialog.findViewById(R.id.cancel_btn).performClick();
		// Cancel on the reopened dialog puts property 18 and the preference back to 200, the value
		// the first dialog opened with.
		assertEquals(Integer.valueOf(200), UCSipSdkJni.intProperties.get(18));
		assertEquals("200", rig.pref.getKeyValue(com.valmezo.netphone.preference.DaoPreference.PrefType.KEY_ECHO_TAIL, ""));
	}

	/** The echo-tail service failing is told to the user. */
	@Test
	public void echoTailServiceFailureToasts() throws Exception {
		ActivityController<IpCallActivity> page = rig.callOut(CallRig.PEER, 101);
		// Pointing the echo-tail URL at a path the stub server does not serve makes the submit
		// fail.
		rig.pref.setKeyValue(com.valmezo.netphone.preference.DaoPreference.PrefType.KEY_ECHO_TAIL_URL,
				rig.server.url() + "/nothing-here");
		view(page, R.id.echo_tail_set_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		android.widget.SeekBar bar = (android.widget.SeekBar) dialog.findViewById(R.id.echo_tail_value_sb);
		bar.setProgress(100);
		dialog.findViewById(R.id.confirm_btn).performClick();
		// The failure toast contains the text for an error in setting data.
		rig.await(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null
				&& org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("设置数据出错"));
	}

	/** Volume keys, the headset hook answering and hanging up, proximity turning the screen off. */
	@Test
	public void keysAndProximity() throws Exception {
		// A proximity sensor and support for the proximity wake lock are set up before the call is
		// opened.
		android.hardware.SensorManager sm = (android.hardware.SensorManager) rig.app.getSystemService(Context.SENSOR_SERVICE);
		android.hardware.Sensor proximity = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_PROXIMITY);
		shadowOf(sm).addSensor(proximity);
		android.os.PowerManager pm = (android.os.PowerManager) rig.app.getSystemService(Context.POWER_SERVICE);
		shadowOf(pm).setIsWakeLockLevelSupported(android.os.PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, true);

		ActivityController<IpCallActivity> page = rig.callIn(0);
		// Volume down while ringing silences the ring tone, and the headset hook then answers.
		page.get().onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_DOWN, null);
		assertNull(CallRig.playingTone());
		page.get().onKeyDown(android.view.KeyEvent.KEYCODE_HEADSETHOOK, null);
		rig.idle();
		assertTrue(UCSipSdkJni.callConnected);

		AudioManager am = (AudioManager) rig.app.getSystemService(Context.AUDIO_SERVICE);
		// From volume 2, volume up raises the voice-call stream one step, to 3.
		am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);
		page.get().onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP, null);
		assertEquals(3, am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

		// A reading of 0 from the proximity sensor makes the page hold a wake lock tagged
		// netphone:proximity.
		shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
				.setSensor(proximity).setValues(new float[] { 0f }).build());
		android.os.PowerManager.WakeLock lock = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
		assertEquals("netphone:proximity", shadowOf(lock).getTag());
		assertTrue(lock.isHeld());

		// A second headset-hook press while connected hangs up.
		page.get().onKeyDown(android.view.KeyEvent.KEYCODE_HEADSETHOOK, null);
		rig.idle();
		assertTrue(UCSipSdkJni.liveCalls.isEmpty());
	}
}
