package com.valmezo.baseservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sf.nphone.UartStandIn;
import com.valmezo.callback.ICallServiceCallback;
import com.valmezo.callback.ICtrlPanalDigitKeyCallback;
import com.valmezo.callback.ICtrlPanalFuncKeyCallback;
import com.valmezo.callback.ICtrlPanalSystemKeyCallback;
import com.valmezo.callback.IPhoneStatusChangedCallback;
import com.valmezo.callback.IPstnCallLogCallBack;
import com.valmezo.pstnsdk.CmdParser;
import com.valmezo.pstnsdk.ComConstant;
import com.valmezo.pstnsdk.CtrlPanel;
import com.valmezo.voipsdk.paramdef.PresenceParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The desk-phone line through CallService, with the UART stand-in playing the phone. */
@RunWith(RobolectricTestRunner.class)
public class PstnLineTest {

	/**
	 * The two frames sent, in this order, when the line starts and the phone reports idle;
	 * startIdle waits for exactly this sequence.
	 */
	private static final String IDLE_FRAMES = "ff 01 21|ff 01 92";

	private final CallService cs = CallService.instance();
	/**
	 * Synchronized so the callback and the polling test thread can use it at the same time.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Frames read but not yet matched; awaitSent clears it after each match, so the next check
	 * starts after those frames.
	 */
	private final List<String> sent = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// frames the SIP calls of earlier tests queued for a panel that was never opened
		Field queue = CtrlPanel.class.getDeclaredField("uartQueue");
		// The field is private and static, so it is reached by reflection and read with a null
		// target.
		queue.setAccessible(true);
		((Collection<?>) queue.get(null)).clear();
		// Taken and discarded so that sent() and the codec checks see only this test's output.
		UartStandIn.takeSent();
		UartStandIn.takeCodec();
		cs.setCallServiceCallback(new ICallServiceCallback() {
			public void handlePresence(PresenceParam[] param) {
			}

			public void handleEvent(int cmdId, int retCode, String msg) {
				events.add(cmdId + " " + retCode + " " + msg);
			}
		});
	}

	@After
	public void tearDown() {
		cs.stopPstn();
		// statics live on between tests: start the next one as a fresh process would
		PhoneStatus.setStatus(PhoneStatus.CPS_OFFLINE);
		CallStatus.setStatus(CallStatus.CS_Idle);
		CallType.setType(CallType.CT_IDLE);
		CallStatus.setMuteStatus(false);
	}

	private static void push(int... bytes) {
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			b[i] = (byte) bytes[i];
		}
		UartStandIn.push(b);
	}

	/**
	 * Polls every 20 ms until the condition holds or 8 s pass, then fails naming what was awaited;
	 * an interrupt is rethrown unchecked.
	 */
	private static void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 8000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The frames sent so far, "ff 01 61|...". */
	private String sent() {
		// New frames are appended to the field, so repeated polls build up the sequence instead of
		// losing frames; b & 0xff prints byte -1 as "ff", not a sign-extended value.
		for (byte[] f : UartStandIn.takeSent()) {
			StringBuilder sb = new StringBuilder();
			for (byte b : f) {
				sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02x", b & 0xff));
			}
			sent.add(sb.toString());
		}
		return String.join("|", sent);
	}

	private void awaitSent(final String frames) {
		try {
			await("frames " + frames, () -> sent().equals(frames));
		} catch (AssertionError e) {
			assertEquals(frames, sent());
		}
		sent.clear();
	}

	private void awaitEvent(final String event) {
		// Events are "cmdId retCode msg"; an empty msg leaves a trailing space, as in "4101 0 ".
		await("event " + event + " in " + events, () -> events.contains(event));
	}

	private void awaitStatus(final int status) {
		await("phone status " + status, () -> PhoneStatus.getStatus() == status);
	}

	/** The line started and the phone reported idle. */
	private void startIdle() {
		cs.startPstn();
		// The phone's state report moves the status from CPS_OFFLINE to PS_IDLE; consuming both
		// frames leaves a test's first awaitSent only its own frames.
		push(0xab, 0x00);
		awaitStatus(PhoneStatus.PS_IDLE);
		awaitSent(IDLE_FRAMES);
	}

	/** An incoming call with caller ID 13800138000, rung once. */
	private void ringIn() {
		// The first frame carries the caller ID named above and the second is the ring; the call
		// is recognised by the event whose message is that number.
		push(0xd1, 0, 0, 5, 1, 10, 30, 0x13, 0x80, 0x01, 0x38, 0x00, 0x0f);
		push(0xe5);
		awaitEvent("4097 104 13800138000");
	}

	@Test
	public void startPstnOpensThePanelAndTheReportedStateMakesItIdle() {
		final List<Integer> changes = Collections.synchronizedList(new ArrayList<Integer>());
		CallService.setPhoneStatusChangedCallback(new IPhoneStatusChangedCallback() {
			public void onPhoneStatusChanged() {
				changes.add(PhoneStatus.getStatus());
			}
		});
		CtrlPanel panel = CtrlPanel.instance();
		// startPstn opens the UART and sends the first frame, but the status stays CPS_OFFLINE
		// until the phone's report arrives.
		assertTrue(cs.startPstn());
		assertTrue(UartStandIn.isOpen());
		awaitSent("ff 01 21");
		assertEquals(PhoneStatus.CPS_OFFLINE, PhoneStatus.getStatus());

		push(0xab, 0x00);
		awaitStatus(PhoneStatus.PS_IDLE);
		awaitSent("ff 01 92");
		// The callback reads the status itself, so the list records the status at each change.
		await("status change", () -> changes.contains(PhoneStatus.PS_IDLE));

		push(0xab, 0x07); // the handset is reported up: the speaker is muted
		final List<byte[]> codec = new ArrayList<byte[]>();
		// addAll is true only once takeCodec returns at least one write, so the wait ends on the
		// first codec output.
		await("codec", () -> codec.addAll(Arrays.asList(UartStandIn.takeCodec())));
		assertArrayEquals(ComConstant.BUF_SPKMUTE, codec.get(0));
		assertEquals(PhoneStatus.PS_ON_HANDLE, PhoneStatus.getStatus());

		cs.stopPstn();
		assertFalse(UartStandIn.isOpen());

		panel.init(); // the stopped panel is not started again; the line starts anew
		// After init, a second startPstn sends the first frame again, as a fresh start does.
		assertTrue(cs.startPstn());
		awaitSent("ff 01 21");
	}

	@Test
	public void incomingLineCallRingsIsAnsweredAndEndsWhenTheRingStops() {
		startIdle();
		ringIn();
		assertEquals(CallStatus.CS_Alerting, CallService.getCallStatus());

		cs.answerCall();
		awaitSent("ff 01 61");

		// the caller gives up: no ring comes for 6 s
		awaitEvent("4103 487 ");
		assertEquals(CallStatus.CS_Idle, CallService.getCallStatus());
		assertEquals(CallType.CT_IDLE, CallService.getCallType());
	}

	@Test
	public void dialOutOnTheLineWithTheWaitFormThenDtmf() {
		startIdle();
		// The '-' splits the number: after the first frame come one frame for "8000" and one for
		// "123", matching the two reports pushed below.
		cs.makeCall("8000-123", 104);
		awaitSent("ff 01 61|ff 06 11 64 08 00 00 00|ff 05 11 64 01 02 03");

		push(0xe3); // the line is held hands-free
		awaitStatus(PhoneStatus.PS_ON_HANDSFREE);
		push(0xec, 8);
		// The value in the phone's 0xec frame becomes the message of the outgoing-call event.
		awaitEvent("4098 104 8");
		push(0xd3); // "8000" sent: the wait part, no connect yet
		push(0xd3); // "123" sent
		// The connect event comes only after the second part is reported sent.
		awaitEvent("4101 0 ");

		cs.sendDtmf("5");
		awaitSent("ff 01 23|ff 03 11 64 05");
		// Sending DTMF must not raise the connect event again, so it is counted exactly once.
		assertEquals(1, Collections.frequency(events, "4101 0 "));

		cs.hangupCall();
		awaitSent("ff 01 62");
		// Hang-up sends its frame, but the end event waits for the phone's 0xe4 report.
		push(0xe4);
		awaitEvent("4103 0 ");
	}

	@Test
	public void handsetAndHandsFreeHookEventsMovePhoneStatus() {
		final List<Integer> changes = Collections.synchronizedList(new ArrayList<Integer>());
		startIdle();
		// Registered after startIdle, so the move to idle is not among the recorded changes.
		CallService.setPhoneStatusChangedCallback(new IPhoneStatusChangedCallback() {
			public void onPhoneStatusChanged() {
				changes.add(PhoneStatus.getStatus());
			}
		});
		push(0xe7); // handset up
		awaitStatus(PhoneStatus.PS_ON_HANDLE);
		push(0xe3); // hands-free on as well
		awaitStatus(PhoneStatus.PS_ON_HANDLE_HANDSFREE);
		push(0xe8); // handset down
		awaitStatus(PhoneStatus.PS_ON_HANDSFREE);
		push(0xe4); // hands-free off
		await("4 changes", () -> changes.size() == 4);
		// The four hook reports give four changes in order: PS_ON_HANDLE, PS_ON_HANDLE_HANDSFREE,
		// PS_ON_HANDSFREE, then the status after hands-free off, as the integers 2, 8, 4, 1.
		assertEquals(Arrays.asList(2, 8, 4, 1), changes);
	}

	@Test
	public void handsetFlashKeepsTheHandsetUp() throws Exception {
		startIdle();
		push(0xe7);
		awaitStatus(PhoneStatus.PS_ON_HANDLE);
		// down and up again within 500 ms is a flash, not a hang-up
		push(0xe8);
		push(0xe7);
		// 900 ms is well past the 500 ms window, so a late hang-up from the down report would have
		// shown by now.
		Thread.sleep(900);
		assertEquals(PhoneStatus.PS_ON_HANDLE, PhoneStatus.getStatus());
	}

	@Test
	public void panelKeysVolumeAndCallHistoryReachTheirCallbacks() {
		CmdParser.cp = null; // as in a fresh process: no phone status callback, so no hands-free listener
		final List<String> got = Collections.synchronizedList(new ArrayList<String>());
		CallService.setCtrlPanalDigitKeyCallback(new ICtrlPanalDigitKeyCallback() {
			public void onDigitKey(String digit) {
				got.add("digit " + digit);
			}
		});
		CallService.setCtrlPanalFuncKeyCallback(new ICtrlPanalFuncKeyCallback() {
			public void onFuncKey(int functionKey) {
				got.add("func " + functionKey);
			}
		});
		CallService.setCtrlPanalSystemKeyCallback(new ICtrlPanalSystemKeyCallback() {
			public void onVol(int vol) {
				got.add("vol " + vol);
			}

			public void onBack() {
				got.add("back");
			}

			public void onHome() {
				got.add("home");
			}

			public void onMenu() {
				got.add("menu");
			}

			public void onSearch() {
				got.add("search");
			}
		});
		CallService.setPstnCallLogCallBack(new IPstnCallLogCallBack() {
			public void onCallLog(int callType, String callerNumber, String date) {
				got.add("log " + callType + " " + callerNumber + " " + date);
			}
		});
		startIdle();
		push(0xe1, 0x7d);
		push(0xe1, 0xed);
		push(0xe1, 0x52);
		push(0xe1, 0x57);
		push(0x5c, 7);
		// A call-log frame: its date fields 5, 1, 10, 30 come out as "05-01 10:30:00".
		push(0xd5, 0, 0, 5, 1, 10, 30, 0x13, 0x8f);
		push(0xd4, 0, 0, 5, 2, 9, 5); // withheld number
		push(0xd7);
		push(0xe1, 0xb9); // the hands-free key, dropped
		push(0xe1, 0x53);
		// Ten frames are pushed but nine callbacks come back because the hands-free key is
		// dropped; callbacks come in push order, so the expected list follows the frames in turn.
		await("callbacks " + got, () -> got.size() == 9);
		assertEquals(Arrays.asList("digit 1", "digit *", "func 82", "home", "vol 7",
				"log -43 138 05-01 10:30:00", "log -44  ", "log -41  ", "back"), got);
	}

	@Test
	public void callerIdAndToneDialedNumberInALargerReceiveBufferReadOnlyTheFrame() {
		byte[] buf = new byte[128];
		Arrays.fill(buf, (byte) 0x99); // left by an earlier, longer frame
		byte[] frame = {(byte) 0xd1, 0, 0, 5, 1, 10, 30, 0x13, (byte) 0x80, 0x01, 0x38, 0x00, 0x0f};
		System.arraycopy(frame, 0, buf, 0, frame.length);
		// ParseEvt is given the frame's length, so the 0x99 bytes after the frame do not get into
		// the number; the 0xd2 form below gives the same number.
		assertEquals("13800138000", ComConstant.ParseEvt(buf, frame.length).param);
		buf[0] = (byte) 0xd2;
		assertEquals("13800138000", ComConstant.ParseEvt(buf, frame.length).param);
	}

	@Test
	public void volumeMuteRecordAndHangUpDuringALineCall() throws Exception {
		startIdle();
		ringIn();
		cs.answerCall();
		awaitSent("ff 01 61");
		push(0xe3); // the line is picked up hands-free
		awaitEvent("4101 0 ");
		awaitSent("ff 01 23");
		push(0x5c, 3);
		await("volume", () -> CmdParser.getCurrentVol() == 3);

		// Both steps are sent without waiting for a new volume report from the phone in between.
		cs.adjustVolume(true);
		cs.adjustVolume(false);
		awaitSent("ff 02 29 04|ff 02 29 02");

		// Mute sends a frame, but isMute changes only when the panel reports the mute key back.
		assertEquals(0, cs.makeMute(true));
		awaitSent("ff 03 4a 5b 00");
		push(0xe1, 0x5b); // the panel reports mute
		await("mute", () -> CallService.isMute());
		// A second mute while already muted sends nothing, so only the unmute frame is expected.
		cs.makeMute(true);
		cs.makeMute(false);
		awaitSent("ff 03 4a 5b 00");
		push(0xe1, 0x5b);
		await("unmute", () -> !CallService.isMute());

		File dir = Files.createTempDirectory("rec").toFile();
		// The file exists as soon as recordFile returns, named under the folder with the sf_
		// prefix.
		String file = cs.recordFile(dir.getPath(), false);
		assertTrue(file, file.startsWith(dir.getPath() + "/sf_") && new File(file).exists());
		assertTrue(CallService.isRecording());
		cs.stopRecordFile();
		// No frames were awaited between start and stop, so the frames from both are matched
		// together here.
		awaitSent("ff 01 63|ff 01 64");

		cs.hangupCall();
		awaitSent("ff 01 62");
		push(0xe4);
		awaitEvent("4103 0 ");
		// The end event after 0xe4 leaves the phone at PS_IDLE.
		assertEquals(PhoneStatus.PS_IDLE, PhoneStatus.getStatus());
	}

}
