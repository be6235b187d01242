/*
 * Robolectric tests of the video call screen, its effects and the X1 monitor screens, driven
 * through CallRig and a fake SIP engine. setUp registers a back camera as id 0 and a front one as
 * id 1, and adds PEER as a friend. connectedVideo() calls out with type 102, lets the far side
 * answer and opens the video screen from the intent the call page starts. Surfaces are brought up
 * by hand through the fake holder's callbacks, and swipe() feeds touch moves to drive the volume
 * gesture.
 */
package com.valmezo.netphone.ui.activity.ipcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmezo.baseservice.CallService;
import com.valmezo.baseservice.SipService;
import com.valmezo.netphone.component.QnSwitch;
import com.valmezo.netphoneip.R;
import com.valmezo.sipsdk.UCSipSdkJni;
import com.valmezo.testkit.CallRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The video call screen, its effects and the X1 monitor screens. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

	private CallRig rig;

	@Before
	public void setUp() throws Exception {
		rig = new CallRig();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		rig.addFriend(CallRig.PEER, "Bob", "");
		rig.launchRegistered();
	}

	@After
	public void tearDown() throws Exception {
		rig.stop();
	}

	private void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A video call out, answered: the call page hands over to the video screen. */
	private ActivityController<IpVedioConnectedActivity> connectedVideo() throws Exception {
		// The call page finishes on answer and hands over through the next started activity; it is
		// destroyed before the video screen opens, so only one page is alive.
		ActivityController<IpCallActivity> call = rig.callOut(CallRig.PEER, 102);
		UCSipSdkJni.peerAnswer();
		rig.idle();
		assertTrue(call.get().isFinishing());
		Intent video = rig.nextActivity();
		assertEquals(IpVedioConnectedActivity.class.getName(), video.getComponent().getClassName());
		call.pause().stop().destroy();
		return rig.open(IpVedioConnectedActivity.class, video);
	}

	private static View view(ActivityController<? extends android.app.Activity> page, int id) {
		return page.get().findViewById(id);
	}

	/** Android's surface coming up for a video view. */
	private static void surfaceCreated(SurfaceView v) {
		SurfaceHolder holder = shadowOf(v).getFakeSurfaceHolder();
		// Each callback is given the same fake holder, as on a real surface creation.
		for (SurfaceHolder.Callback cb : shadowOf(v).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(holder);
		}
	}

	private static void swipe(View v, float fromY, float toY) {
		long t = android.os.SystemClock.uptimeMillis();
		// Sends one down event, then a move every 20 px upward, with no up event; 600 to 200 gives
		// 21 moves.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (float y = fromY; y >= toY; y -= 20) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
	}

	/** Local video, buttons (switch camera, camera off and on, mute), swipe volume, rotation, hang up. */
	@Test
	public void videoCall() throws Exception {
		ActivityController<IpVedioConnectedActivity> page = connectedVideo();
		assertEquals(102, CallingData.getCalltype());
		// Bringing up the local surface opens the front camera, id 1.
		surfaceCreated((SurfaceView) view(page, R.id.local_video_surfaceview));
		assertNotNull(SipService.instance().getCurOpenCamera());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		// Tapping the remote video shows the controls; the switch button among them opens the back
		// camera, id 0.
		view(page, R.id.rt_remote_video).performClick();
		assertEquals(View.VISIBLE, view(page, R.id.switch_camera).getVisibility());
		view(page, R.id.switch_camera).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		// Turning the camera off closes it and shrinks the local view to width 1.
		view(page, R.id.open_camera_btn).performClick();
		assertNull(SipService.instance().getCurOpenCamera());
		assertEquals(1, view(page, R.id.local_video_surfaceview).getLayoutParams().width);
		view(page, R.id.open_camera_btn).performClick();
		// A second tap right away is refused with the toast about changing too often; zeroing
		// OutCallUtil.lastClickTime clears that wait, so the third tap turns the camera back on.
		assertEquals(rig.app.getString(R.string.ip_vedio_frequently_change), ShadowToast.getTextOfLatestToast());
		CallRig.setStatic(OutCallUtil.class, "lastClickTime", 0L);
		view(page, R.id.open_camera_btn).performClick();
		assertEquals(1, UCSipSdkJni.localCamera);

		view(page, R.id.mute_btn).performClick();
		assertTrue(CallService.isMute());

		AudioManager am = (AudioManager) rig.app.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 1, 0);
		// The upward swipe raises the voice-call volume from 1 and shows it as a percentage.
		swipe(view(page, R.id.rt_remote_video), 600, 200);
		assertTrue(am.getStreamVolume(AudioManager.STREAM_VOICE_CALL) > 1);
		assertTrue(((TextView) page.get().findViewById(R.id.volume_txt)).getText().toString().endsWith("%"));

		// After the media notice with 90, the remote rotation is 90 and the remote view is sized
		// to the screen width times 16/9; for example, a width of 360 gives 640.
		UCSipSdkJni.peerMediaNotify(32770, 90);
		rig.idle();
		assertEquals(90, CallingData.getRemoterotate());
		int w = rig.app.getResources().getDisplayMetrics().widthPixels;
		assertEquals(w * 16 / 9, view(page, R.id.remote_video_surfaceview).getLayoutParams().height);

		view(page, R.id.rt_remote_video).performClick();
		view(page, R.id.end_vediocall_btn).performClick();
		rig.idle();
		assertTrue(UCSipSdkJni.liveCalls.isEmpty());
		assertTrue(page.get().isFinishing());
	}

	/** A picked effect goes to the far side as SM3VE and plays; arriving ones play, several queue. */
	@Test
	public void videoEffects() throws Exception {
		// Every MediaPlayer created is collected, and the list is cleared after the call connects
		// so only effect players are counted.
		java.util.List<android.media.MediaPlayer> players = new java.util.ArrayList<android.media.MediaPlayer>();
		org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ActivityController<IpVedioConnectedActivity> page = connectedVideo();
		players.clear();
		view(page, R.id.rt_remote_video).performClick();
		view(page, R.id.speaker_btn).performClick();
		assertEquals(View.VISIBLE, view(page, R.id.video_effects_layout).getVisibility());
		GridView grid = (GridView) view(page, R.id.effects_grid);
		assertEquals(4, grid.getAdapter().getCount());
		// The first of the four effects is sent to PEER as "SM3VE:101", shows the surprise image
		// and hides it after 1700 ms.
		grid.performItemClick(null, 0, 0);
		assertTrue(UCSipSdkJni.shortMessages.contains(CallRig.PEER + "|SM3VE:101"));
		ImageView surprise = (ImageView) view(page, R.id.img_surprise);
		assertEquals(View.VISIBLE, surprise.getVisibility());
		idleFor(1700);
		assertEquals(View.GONE, surprise.getVisibility());

		// Two effects arriving from PEER queue: the image stays through the first 1700 ms and is
		// gone after the second.
		UCSipSdkJni.peerShortMessage(CallRig.PEER + "SM3VE:102");
		rig.idle();
		UCSipSdkJni.peerShortMessage(CallRig.PEER + "SM3VE:103");
		rig.idle();
		assertEquals(View.VISIBLE, surprise.getVisibility());
		idleFor(1700);
		assertEquals(View.VISIBLE, surprise.getVisibility());
		idleFor(1700);
		assertEquals(View.GONE, surprise.getVisibility());
		// each effect's music player is let go when the next effect starts
		assertEquals(3, players.size());
		assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}

	/** The X1 monitor screen shows the call's quality and time, mutes and hangs up. */
	@Test
	public void x1MonitorScreen() throws Exception {
		ActivityController<IpCallActivity> call = rig.callOut(CallRig.PEER, 101);
		UCSipSdkJni.peerAnswer();
		rig.idle();
		// The X1 screen is built directly over the connected audio call, and its timer starts at
		// 00:00.
		ActivityController<DetectX1TranslucentActivity> x1 = Robolectric.buildActivity(DetectX1TranslucentActivity.class,
				new Intent(rig.app, DetectX1TranslucentActivity.class)).create().start().resume();
		assertEquals("00:00", ((TextView) view(x1, R.id.video_call_time)).getText().toString());
		// The media notice with value 4 sets the bad-signal icon.
		UCSipSdkJni.peerMediaNotify(8226, 4);
		rig.idle();
		assertEquals(R.drawable.net_signal_bad, shadowOf(((ImageView) view(x1, R.id.net_signal_qos_icon)).getDrawable()).getCreatedFromResId());
		view(x1, R.id.mute_btn).performClick();
		assertTrue(CallService.isMute());
		view(x1, R.id.end_vediocall_btn).performClick();
		rig.idle();
		assertTrue(UCSipSdkJni.liveCalls.isEmpty());
		assertTrue(x1.get().isFinishing());
	}

	/** The video screen in monitor mode: mic muted, its own switch and close button. */
	@Test
	public void videoScreenMonitorMode() throws Exception {
		rig.callOut(CallRig.PEER, 102);
		// Monitor mode is set before the answer, so the video screen opens with the microphone
		// muted.
		CallingData.setMonitorX1(true);
		UCSipSdkJni.peerAnswer();
		rig.idle();
		ActivityController<IpVedioConnectedActivity> page = rig.open(IpVedioConnectedActivity.class, rig.nextActivity());
		assertTrue(CallService.isMute());
		view(page, R.id.rt_remote_video).performClick();
		assertEquals(View.VISIBLE, view(page, R.id.x1_vedio_close_btn).getVisibility());
		// The mute switch shows that state, and turning it off unmutes.
		QnSwitch mute = (QnSwitch) view(page, R.id.mute_sw);
		assertTrue(mute.isChecked());
		mute.setChecked(false);
		assertTrue(!CallService.isMute());
		// Value 1 in the same notice gives the very-good signal icon.
		UCSipSdkJni.peerMediaNotify(8226, 1);
		rig.idle();
		assertEquals(R.drawable.net_signal_verygood,
				shadowOf(((ImageView) view(page, R.id.net_signal_qos_icon)).getDrawable()).getCreatedFromResId());
		// The monitor close button hangs up and closes the screen.
		view(page, R.id.x1_vedio_close_btn).performClick();
		rig.idle();
		assertTrue(UCSipSdkJni.liveCalls.isEmpty());
		assertTrue(page.get().isFinishing());
	}
}
