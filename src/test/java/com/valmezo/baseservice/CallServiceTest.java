package com.valmezo.baseservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valmezo.callback.ICallServiceCallback;
import com.valmezo.sipsdk.UCSipSdkJni;
import com.valmezo.voipsdk.paramdef.BootStrapInfo;
import com.valmezo.voipsdk.paramdef.NegoInfoParam;
import com.valmezo.voipsdk.paramdef.PresenceParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {

	private final List<String> events = new ArrayList<String>();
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
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void startAndRegister() {
		assertTrue(cs.initSip());
		assertTrue(cs.startSip(0, 0, 0, 0, "127.0.0.1", 5060, "127.0.0.1", 5061, new NegoInfoParam(), "uid"));
		idle();
		cs.register("60001234", "token", new BootStrapInfo[] { new BootStrapInfo("127.0.0.1", new int[] { 5070 }) },
				false, false, 0, false, "{}");
		idle();
	}

	@Test
	public void startRegisterUnregisterStop() {
		startAndRegister();
		assertTrue(events.contains("1025 0"));
		assertTrue(events.contains("2049 0"));
		assertTrue(SipService.instance().isRegisted);

		cs.unregister();
		assertTrue(cs.stopSip());
		idle();
		assertTrue(events.contains("2051 0"));
		assertTrue(events.contains("1027 0"));
		assertEquals(false, SipService.instance().isRegisted);
	}
}
