package com.valmezo.baseservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valmezo.callback.ICallServiceCallback;
import com.valmezo.callback.ImSpecialCallback;
import com.valmezo.sipsdk.UCSipSdkJni;
import com.valmezo.voipsdk.paramdef.BootStrapInfo;
import com.valmezo.voipsdk.paramdef.NegoInfoParam;
import com.valmezo.voipsdk.paramdef.PresenceParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The call SDK's jobs through CallService, with the engine stand-in playing the far party. */
@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {

	/**
	 * Callbacks in arrival order; tests check them with contains, so neither order nor duplicates
	 * are checked.
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * The shared singleton: its state carries from test to test, which is why setUp and tearDown
	 * bring it to a known start.
	 */
	private final CallService cs = CallService.instance();

	@Before
	public void setUp() {
		UCSipSdkJni.reset();
		cs.setCallServiceCallback(new ICallServiceCallback() {
			public void handlePresence(PresenceParam[] param) {
				for (PresenceParam p : param) {
					events.add("presence " + p.phoneNumber + " " + p.status);
				}
			}

			public void handleEvent(int cmdId, int retCode, String msg) {
				events.add(cmdId + " " + retCode);
			}
		});
		assertTrue(cs.initSip());
		// Only the boolean result is checked; both hosts are loopback and the last argument is the
		// uid.
		assertTrue(cs.startSip(0, 0, 0, 0, "127.0.0.1", 5060, "127.0.0.1", 5061, new NegoInfoParam(), "uid"));
		// Drains the start callback before registering, so both the start and register events are
		// in the list once setUp ends.
		idle();
		cs.register("60001234", "token", new BootStrapInfo[] { new BootStrapInfo("127.0.0.1", new int[] { 5070 }) },
				false, false, 0, false, "{}");
		idle();
	}

	@After
	public void tearDown() {
		// Runs even when a test already hung up or stopped, so each of these calls may find
		// nothing to do.
		cs.hangupCall();
		cs.unregister();
		cs.stopSip();
		idle();
		// The IM callback is static on CallService, so it is cleared here or it would outlive
		// shortAndImLongMessages.
		CallService.setImSpecialCallback(null);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startRegisterUnregisterStop() {
		// setUp already produced these two events with retCode 0 and left the account registered.
		assertTrue(events.contains("1025 0"));
		assertTrue(events.contains("2049 0"));
		assertTrue(SipService.instance().isRegisted);

		// No idle between unregister and stopSip, so the single idle below drains both results
		// together.
		cs.unregister();
		assertTrue(cs.stopSip());
		idle();
		assertTrue(events.contains("2051 0"));
		assertTrue(events.contains("1027 0"));
		assertFalse(SipService.instance().isRegisted);
	}

	@Test
	public void audioCallMuteDtmfVolumeHangup() {
		// An empty number is refused with 0 and leaves the call type at its idle value, 100.
		assertEquals(0, cs.makeCall("", 101));
		assertEquals(100, CallType.getType());

		assertTrue(cs.makeCall("60005678", 101) > 0);
		idle();
		assertTrue(events.contains("4098 101"));
		assertTrue(events.contains("4104 0"));
		assertEquals(3, CallStatus.getStatus());
		// Before the far party answers, the status is 3 and mute is refused with -4.
		assertEquals(-4, cs.makeMute(true));

		UCSipSdkJni.peerAnswer();
		idle();
		assertTrue(events.contains("4101 0"));
		assertEquals(4, CallStatus.getStatus());
		assertEquals(101, CallType.getType());

		// Now that the call is up, mute reaches the engine as property 23 set to 1.
		assertEquals(0, cs.makeMute(true));
		assertEquals(Integer.valueOf(1), UCSipSdkJni.intProperties.get(23));
		assertTrue(CallStatus.isMute());
		cs.makeMute(false);
		assertFalse(CallStatus.isMute());

		cs.sendDtmf("5");
		assertEquals("5", UCSipSdkJni.dtmfSent.get(0));

		cs.setCallVolume(15);
		// One step up from 15 still reads 15, so the volume does not pass 15; one step down then
		// writes 14 to property 24.
		cs.adjustVolume(true);
		assertEquals(15, cs.getCallVolume());
		cs.adjustVolume(false);
		assertEquals(Integer.valueOf(14), UCSipSdkJni.intProperties.get(24));

		// Hang-up returns status to 1 and type to 100, the values the next call starts from.
		cs.hangupCall();
		idle();
		assertTrue(events.contains("4103 0"));
		assertEquals(1, CallStatus.getStatus());
		assertEquals(100, CallType.getType());
	}

	@Test
	public void videoCallConnectsAsVideo() {
		assertTrue(cs.makeCall("60005678", 102) > 0);
		idle();
		assertEquals(Integer.valueOf(2), UCSipSdkJni.liveCalls.get(UCSipSdkJni.callHandle));
		UCSipSdkJni.peerAnswer();
		idle();
		assertEquals(102, CallType.getType());
		assertEquals(4, CallStatus.getStatus());

		// A far-end hang-up with reason 0 clears status and type the same way a local hang-up
		// does.
		UCSipSdkJni.peerHangup(0);
		idle();
		assertEquals(1, CallStatus.getStatus());
		assertEquals(100, CallType.getType());
	}

	@Test
	public void incomingCallAnswerRejectForbid() {
		// A first argument of 2 arrives as type 102, with status 2 while it rings; argument 0
		// below arrives as 101.
		UCSipSdkJni.peerIncomingCall(2, "{}");
		idle();
		assertTrue(events.contains("4097 102"));
		assertEquals(2, CallStatus.getStatus());
		assertEquals(0, cs.answerCall());
		idle();
		assertEquals(4, CallStatus.getStatus());
		cs.hangupCall();
		idle();

		UCSipSdkJni.peerIncomingCall(0, "{}");
		idle();
		assertEquals(101, CallType.getType());
		// rejectCall ends the ringing call with reason 486 before it returns, so the live-call map
		// is empty with no idle.
		cs.rejectCall();
		assertEquals(486, UCSipSdkJni.lastHangupReason);
		assertTrue(UCSipSdkJni.liveCalls.isEmpty());

		UCSipSdkJni.peerIncomingCall(0, "{}");
		idle();
		// forbiddenCall uses 603 instead and also returns the status to 1 at once.
		cs.forbiddenCall();
		assertEquals(603, UCSipSdkJni.lastHangupReason);
		assertEquals(1, CallStatus.getStatus());
	}

	@Test
	public void callArrivingDuringLineCallIsRefused() {
		// Marks a line call as in progress on the static type; finally restores 100 so other tests
		// are not affected.
		CallType.setType(104);
		try {
			// Cleared so the checks below see only this call's events, not those from setUp.
			events.clear();
			UCSipSdkJni.peerIncomingCall(0, "{}");
			idle();
			assertFalse(events.contains("4097 101"));
			assertTrue(UCSipSdkJni.liveCalls.isEmpty());
			assertEquals(486, UCSipSdkJni.lastHangupReason);
		} finally {
			CallType.setType(100);
		}
	}

	@Test
	public void callArrivingDuringSipCallIsRefusedAndFirstCallStaysHangable() {
		long first = cs.makeCall("60005678", 101);
		UCSipSdkJni.peerAnswer();
		idle();
		events.clear();
		// peerIncomingCall returns the new call's handle, which lets the test check that this
		// exact call was dropped while the first stays at status 4.
		long second = UCSipSdkJni.peerIncomingCall(0, "{}");
		idle();
		assertFalse(events.contains("4097 101"));
		assertFalse(UCSipSdkJni.liveCalls.containsKey(second));
		assertEquals(4, CallStatus.getStatus());

		// the handset is lifted: a call arriving now is refused as the phone is busy
		PhoneStatus.setStatus(PhoneStatus.PS_ON_HANDLE);
		// PhoneStatus is static, so finally puts it back to CPS_OFFLINE even if the assertion
		// fails.
		try {
			long third = UCSipSdkJni.peerIncomingCall(0, "{}");
			idle();
			assertFalse(UCSipSdkJni.liveCalls.containsKey(third));
		} finally {
			PhoneStatus.setStatus(PhoneStatus.CPS_OFFLINE);
		}

		// Hanging up still ends the first call by its handle, so the refused calls did not replace
		// it.
		cs.hangupCall();
		idle();
		assertFalse(UCSipSdkJni.liveCalls.containsKey(first));
		assertTrue(events.contains("4103 0"));
	}

	@Test
	public void failedCallFreesTheCallSlot() {
		cs.unregister();
		idle();
		// While unregistered, makeCall returns -1; the rest of the test checks that this failure
		// left nothing behind to block later calls.
		assertEquals(-1, cs.makeCall("60005678", 101));
		cs.register("60001234", "token", new BootStrapInfo[] { new BootStrapInfo("127.0.0.1", new int[] { 5070 }) },
				false, false, 0, false, "{}");
		idle();
		events.clear();

		UCSipSdkJni.peerIncomingCall(0, "{}");
		idle();
		// The incoming call is reported and, once rejected, a new outgoing call gets a positive
		// handle.
		assertTrue(events.contains("4097 101"));
		cs.rejectCall();
		idle();
		assertTrue(cs.makeCall("60005678", 101) > 0);
	}

	@Test
	public void signalStrengthLeavesEchoCancelAsSet() {
		cs.enableAEC(true);
		// Echo cancel writes property 33 as 1; setting signal strength 0 writes only the signal
		// property and leaves 33 at 1.
		cs.SetSignalStrength(0);
		assertEquals(Integer.valueOf(1), UCSipSdkJni.intProperties.get(33));
		assertEquals(Integer.valueOf(0), UCSipSdkJni.intProperties.get(CallConstant.property_id_signal_info));
	}

	@Test
	public void shortAndImLongMessages() {
		// Receipts as "seq result" and new messages as "new json", read by index, so arrival order
		// matters.
		final List<String> receipts = new ArrayList<String>();
		CallService.setImSpecialCallback(new ImSpecialCallback() {
			public void onSipSendMesssageReceipt(int seq, int result, long createTime) {
				receipts.add(seq + " " + result);
			}

			public void onGetImClientVersion(int seq, int reason, String dst, String version) {
			}

			public void onSipNewMessageArrive(String msgs) {
				receipts.add("new " + msgs);
			}
		});
		// Goes out as "number|text", and its result event carries the returned sequence number as
		// retCode.
		int smSeq = cs.sendShortMsg("60005678", "SM3VE 101");
		idle();
		assertEquals("60005678|SM3VE 101", UCSipSdkJni.shortMessages.get(0));
		assertTrue(events.contains("8205 " + smSeq));

		// The long message's receipt comes through the IM callback with result 0, not through the
		// general event callback.
		int seq = cs.sendImLongMsg("60005678", "{\"body\":\"你好\"}");
		idle();
		assertEquals(seq + " 0", receipts.get(0));
		assertFalse(events.contains("8227 0"));

		UCSipSdkJni.peerLongMessage("[{\"id\":1}]");
		idle();
		assertEquals("new [{\"id\":1}]", receipts.get(1));
	}

	@Test
	public void presencePublishSubscribePull() {
		// publishPresence returns 0 at once; subscribe and pull report after idle, and the pull
		// yields an entry for each of the two numbers.
		assertEquals(0, cs.publishPresence(1));
		cs.subscribeContact(new String[] { "60005678" });
		cs.pullContatctsStatus(new String[] { "60001234", "60005678" });
		idle();
		assertTrue(events.contains("8211 0"));
		assertTrue(events.contains("8207 0"));
		assertTrue(events.contains("presence 60001234 1"));
		assertTrue(events.contains("presence 60005678 0"));
		assertEquals("60005678", UCSipSdkJni.subscribed.get(0));
	}

	@Test
	public void conferenceCreateMembersLeave() {
		// Creating a conference raises the same connect and end events as a call; a second hang-up
		// of the same member returns -1.
		assertTrue(cs.createConf("conf1", 0, 4, 1) >= 0);
		idle();
		assertTrue(events.contains("4101 0"));
		assertEquals(0, cs.callConfMember("60005678"));
		assertEquals(0, cs.hangupConfMember("60005678"));
		assertEquals(-1, cs.hangupConfMember("60005678"));
		assertEquals(0, cs.leaveConf());
		idle();
		assertTrue(events.contains("4103 0"));

		assertTrue(cs.joinConf("conf2", 0) >= 0);
		idle();
		assertEquals("conf2", UCSipSdkJni.callDest);
		cs.leaveConf();
		idle();
	}
}
