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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmezo.baseservice.CallService;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.ui.activity.ChatActivity;
import com.valmezo.netphoneip.R;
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

/** Issue 7: the audio call screen, started by the contact card, the service and the notification. */
@RunWith(RobolectricTestRunner.class)
public class IpCallActivityTest {

	private CallRig rig;

	@Before
	public void setUp() throws Exception {
		rig = new CallRig();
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Job 1: call out, ringback, the callee answers, mute and hands-free, hang up: a record, the page closes. */
	@Test
	public void outgoingAudioCall() throws Exception {
		ActivityController<IpCallActivity> page = rig.callOut(CallRig.PEER, 101);
		assertEquals(CallRig.PEER, UCSipSdkJni.callDest);
		assertEquals("Bob", ((TextView) view(page, R.id.call_out_name)).getText().toString());
		assertEquals("ringback", CallRig.playingTone());

		UCSipSdkJni.peerAnswer();
		rig.idle();
		assertNull(CallRig.playingTone());
		assertNotNull(view(page, R.id.call_connect_time));
		assertEquals(2, CallingData.getStatus());
		view(page, R.id.call_connect_mute_layout).performClick();
		assertTrue(CallService.isMute());
		view(page, R.id.call_connect_hands_free_layout).performClick();
		AudioManager am = (AudioManager) rig.app.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(am.isSpeakerphoneOn());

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

	/** The buttons of the bottom menu now showing, the last being Cancel. */
	private static ViewGroup menuButtons() {
		Dialog menu = ShadowDialog.getLatestDialog();
		return (ViewGroup) menu.findViewById(R.id.menu_btn_list);
	}

	/** Job 4: answer (audio, a video call as audio); refuse with a canned reply or a custom one; no answer: a missed call. */
	@Test
	public void incomingCall() throws Exception {
		ActivityController<IpCallActivity> page = rig.callIn(0);
		assertEquals("ring", CallRig.playingTone());
		view(page, R.id.audio_call_in_answer).performClick();
		rig.idle();
		assertTrue(UCSipSdkJni.callConnected);
		assertNotNull(view(page, R.id.call_connect_time));
		UCSipSdkJni.peerHangup(0);
		rig.idle();
		assertTrue(page.get().isFinishing());

		page = rig.callIn(0);
		view(page, R.id.btn_info_2).performClick();
		menuButtons().getChildAt(0).performClick();
		rig.await(() -> !UCSipSdkJni.longMessages.isEmpty() || !rig.server.im.messages.isEmpty());
		assertTrue(UCSipSdkJni.liveCalls.isEmpty());
		String sent = UCSipSdkJni.longMessages.isEmpty() ? rig.server.im.messages.get(0).toString()
				: UCSipSdkJni.longMessages.get(0);
		assertTrue(sent, sent.contains(rig.app.getString(R.string.call_in_msg_reply_1)));

		page = rig.callIn(0);
		view(page, R.id.btn_info_2).performClick();
		ViewGroup buttons = menuButtons();
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		rig.idle();
		Intent chat = rig.nextActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(CallRig.PEER, chat.getStringExtra("key_conversation_nubes"));
		assertEquals(3, chat.getIntExtra("key_notice_frame_type", 0));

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
		idleFor(61000);
		assertTrue(UCSipSdkJni.liveCalls.isEmpty());
		NotificationManager nm = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(CallRig.PEER, 0));
	}

	/** Job 5: the far side ends the call out with a reason: the tone for it plays, then the page closes. */
	@Test
	public void disconnectTones() throws Exception {
		int[] reasons = { 4860, 4850, 6030, 12345 };
		String[] tones = { "busy", "noconnected", "busy2", "noconnected" };
		for (int i = 0; i < reasons.length; i++) {
			ActivityController<IpCallActivity> page = rig.callOut(CallRig.PEER, 101);
			UCSipSdkJni.peerHangup(reasons[i]);
			rig.idle();
			assertEquals(tones[i], CallRig.playingTone());
			assertFalse(page.get().isFinishing());
			idleFor(500);
			assertNull(CallRig.playingTone());
			assertTrue(page.get().isFinishing());
			page.pause().stop().destroy();
		}
	}

	/** Job 5: an old SDK on the far side leads to the about screen; privacy asks to send my info. */
	@Test
	public void disconnectDialogs() throws Exception {
		rig.callOut(CallRig.PEER, 101);
		UCSipSdkJni.peerHangup(4820);
		rig.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirm_btn).performClick();
		assertEquals(com.valmezo.netphone.ui.activity.AboutChannelFoneActivity.class.getName(),
				rig.nextActivity().getComponent().getClassName());

		rig.pref.setKeyValue(com.valmezo.netphone.preference.DaoPreference.PrefType.LOGIN_USER_UUID, "uid-1");
		ActivityController<IpCallActivity> page = rig.callOut(CallRig.PEER, 101);
		UCSipSdkJni.peerHangup(4865);
		rig.idle();
		dialog = ShadowDialog.getLatestDialog();
		android.widget.EditText name = (android.widget.EditText) dialog.findViewById(R.id.et_verify);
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
		String card = UCSipSdkJni.longMessages.isEmpty() ? rig.server.im.messages.get(0).toString()
				: UCSipSdkJni.longMessages.get(0);
		assertTrue(card, card.contains("vcard"));
	}
}
