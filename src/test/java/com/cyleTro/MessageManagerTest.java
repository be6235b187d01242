/*
 * Robolectric tests that bring up UCSipSdkJni, CallService and a local StubServer IM endpoint with
 * two signed-in users. They drive MessageManager through initialization, sends over SIP or HTTP,
 * offline fetches, realtime delivery, cancelling on quit, timeout and bad replies. The listener
 * records received messages and one "msgId code state" line per send result, and the tests compare
 * these with exact lists. Server copies and the local sent and received tables are checked as
 * well. Work happens on background threads and the main looper, so await() polls each condition
 * with a ten-second limit.
 */
package com.cyleTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cyleTro.IBusiness.ImListener;
import com.cyleTro.bean.ImMessage;
import com.cyleTro.db.IMNoticesDBHelper;
import com.cyleTro.task.ImCheckAsyncTask;
import com.sun.net.httpserver.HttpServer;
import com.valmezo.baseservice.CallService;
import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.client.HttpRequest;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.sipsdk.UCSipSdkJni;
import com.valmezo.voipsdk.paramdef.BootStrapInfo;
import com.valmezo.voipsdk.paramdef.NegoInfoParam;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** MessageManager as CallManageService drives it: user 60000001 talks to 60000002 and others. */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

	private static final String TOKEN = "token-a";
	private static final String ME = "60000001";
	private static final String PEER = "60000002";

	private final List<ImMessage> received = new ArrayList<ImMessage>();
	private final List<String> results = new ArrayList<String>();
	private final ImListener listener = new ImListener() {
		public void onNewMessage(List<ImMessage> list) {
			received.addAll(list);
		}

		public void onSendMessageBack(String messageId, int code, String state, long time) {
			// Null id and state print as empty fields, e.g. " -2 " for a null message.
			results.add(messageId + " " + code + " " + state);
		}
	};
	private Context context;
	private StubServer server;
	private MessageManager mm;

	@Before
	public void setUp() throws Exception {
		context = NetPhoneApplication.getContext();
		UCSipSdkJni.reset();
		// Port 0 lets the system choose a free port; server.url() then gives the address used
		// below.
		server = new StubServer(0);
		server.im.signIn(TOKEN, ME);
		server.im.signIn("token-b", PEER);
		// Points the message URL at the StubServer; the non-JSON test below shows that sends
		// follow this preference.
		NetPhoneApplication.getPreference().setKeyValue(PrefType.KEY_MESSAGE_SHARE_URL, server.url() + "/im");
		NetPhoneApplication.getPreference().setKeyValue(PrefType.LOGIN_NUBENUMBER, ME);
		CallService cs = CallService.instance();
		cs.initSip();
		// Starts and registers the engine as ME so the SIP path is available; one test unregisters
		// to force HTTP.
		cs.startSip(0, 0, 0, 0, "127.0.0.1", 5060, "127.0.0.1", 5061, new NegoInfoParam(), "uid");
		cs.register(ME, TOKEN, new BootStrapInfo[] { new BootStrapInfo("127.0.0.1", new int[] { 5070 }) },
				false, false, 0, false, "{}");
		// Runs whatever the setup queued on the main looper before a test begins.
		idle();
	}

	@After
	public void tearDown() throws Exception {
		// Waits out any fetch still running so it cannot touch the server or database after
		// shutdown.
		await(() -> !ImCheckAsyncTask.isRunning(), true);
		if (mm != null) {
			// Tests that already quit set mm to null, so quit is not called twice.
			mm.quit();
		}
		CallService.instance().unregister();
		CallService.instance().stopSip();
		idle();
		server.stop();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks every 10 ms; idle=false waits on background work alone and leaves main-looper tasks
	 * queued.
	 */
	private void await(BooleanSupplier cond, boolean idle) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (idle) {
				idle();
			}
			Thread.sleep(10);
		}
	}

	/**
	 * The shadow keeps every broadcast sent, so the count only grows: 1 after initialize and 2
	 * after one more checkMessage.
	 */
	private int fetchEnds() {
		int n = 0;
		for (Intent i : shadowOf((Application) context).getBroadcastIntents()) {
			if (BizConstant.IM_CHECK_OFFLINEMSG_END.equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	/** As CallManageService.obtainMessageMgr does it; waits for the first offline fetch. */
	private void initialize() throws InterruptedException {
		MessageManager.setUpImClientVer();
		mm = MessageManager.initialize(context, TOKEN, listener);
		assertNotNull(mm);
		// initialize starts a fetch of its own, and waiting for its end broadcast keeps it apart
		// from each test's later fetch.
		await(() -> fetchEnds() == 1, true);
	}

	/**
	 * Receivers are used as given, so passing none yields an empty receiver list for the
	 * validation test.
	 */
	private ImMessage text(String msgId, String tag, String... receivers) {
		ImMessage m = new ImMessage();
		m.setMsgId(msgId);
		m.setTag(tag);
		m.setApp("netphone");
		m.setReceivers(receivers);
		m.setSender(ME);
		m.setType("text2");
		m.setMsgHead("SM3TXT:");
		m.setBody("hello");
		m.setExtendedInfo("{\"text\":\"hello\"}");
		return m;
	}

	/** One column of the first row of a notices table, or null. */
	private String column(String table, String column, String msgId) {
		// "s_notices" selects the sent table and any other name selects the received one; rows are
		// matched by msgId.
		Cursor c = context.getContentResolver().query("s_notices".equals(table) ? IMNoticesDBHelper.IM_SEND_URI
				: IMNoticesDBHelper.IM_RECEIVED_URI, new String[] { column }, "msgId=?", new String[] { msgId }, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** The server's copies for a receiver, as "msgId sender gid read". */
	private List<String> kept(String receiver) throws Exception {
		List<String> out = new ArrayList<String>();
		// server.im is the monitor the tests hold to stall the IM server, so the list is read
		// between requests.
		synchronized (server.im) {
			for (JSONObject m : server.im.messages) {
				if (m.getString("receiver").equals(receiver)) {
					// gid is empty for one-to-one messages, giving two spaces, e.g. "m2 60000001
					// false".
					out.add(m.getString("msgId") + " " + m.getString("sender") + " " + m.getString("gid") + " "
							+ m.getBoolean("read"));
				}
			}
		}
		return out;
	}

	private String push(String msgId, long createTime) throws Exception {
		JSONObject msg = new JSONObject().put("msgId", msgId).put("sender", PEER)
				.put("receivers", new JSONArray().put(ME)).put("app", "netphone").put("type", "netphone_text2")
				.put("title", "").put("body", "hi").put("extendedInfo", "{\"text\":\"hi\"}");
		// The message is nested as a JSON string under "message" beside createTime, which the
		// realtime test reads back via getCreateTime().
		return new JSONObject().put("message", msg.toString()).put("createTime", createTime).toString();
	}

	@Test
	public void initializeNeedsTokenAndListener() throws Exception {
		// An empty token or a null listener makes initialize return null, and no fetch starts.
		assertNull(MessageManager.initialize(context, "", listener));
		assertNull(MessageManager.initialize(context, TOKEN, null));
		initialize();
		// The first fetch finds nothing on the new server.
		assertTrue(received.isEmpty());
	}

	@Test
	public void sendToOneOverSipAndResendOverHttpOnFailedReceipt() throws Exception {
		initialize();
		// While registered, a single receiver goes over SIP: the long message is PEER, a bar, then
		// JSON holding the msgId, and code 0 comes with nothing stored on the server.
		mm.sendMessage(text("m1", ImMessage.IMMSG_TAG_NORMAL, PEER), TOKEN);
		// the receipt waits on the main looper until the row is stored with the engine's seq
		await(() -> column("s_notices", "hostId", "m1") != null, false);
		await(() -> !results.isEmpty(), true);
		assertEquals(Arrays.asList("m1 0 normal"), results);
		assertTrue(UCSipSdkJni.longMessages.get(0).startsWith(PEER + "|"));
		assertTrue(UCSipSdkJni.longMessages.get(0).contains("\"msgId\":\"m1\""));
		assertTrue(kept(PEER).isEmpty());

		// A receipt result of 1 makes the manager resend over HTTP, so code 1 is reported and the
		// server keeps one unread copy for PEER.
		UCSipSdkJni.imReceiptResult = 1;
		mm.sendMessage(text("m2", ImMessage.IMMSG_TAG_NORMAL, PEER), TOKEN);
		await(() -> column("s_notices", "hostId", "m2") != null, false);
		await(() -> results.size() == 2, true);
		assertEquals("m2 1 normal", results.get(1));
		assertEquals(Arrays.asList("m2 " + ME + "  false"), kept(PEER));
	}

	@Test
	public void engineNotRegisteredSendsByImServerAtOnce() throws Exception {
		initialize();
		// Unregistered, the send goes straight to HTTP and no long message reaches UCSipSdkJni.
		CallService.instance().unregister();
		idle();
		mm.sendMessage(text("m12", ImMessage.IMMSG_TAG_NORMAL, PEER), TOKEN);
		await(() -> !results.isEmpty(), true);
		assertEquals(Arrays.asList("m12 1 normal"), results);
		assertEquals(1, kept(PEER).size());
		assertTrue(UCSipSdkJni.longMessages.isEmpty());
	}

	@Test
	public void sendToSeveralAndToGroupOverHttp() throws Exception {
		initialize();
		// Group g1 holds ME, PEER and 60000003.
		server.im.group("g1", ME, PEER, "60000003");
		// Several receivers or the group tag use HTTP even while registered; the server names its
		// copies srv1 and srv2 and gives each member but the sender a copy.
		mm.sendMessage(text("m3", ImMessage.IMMSG_TAG_NORMAL, PEER, "60000003"), TOKEN);
		await(() -> results.size() == 1, true);
		mm.sendMessage(text("m4", ImMessage.IMMSG_TAG_GROUP, "g1"), TOKEN);
		await(() -> results.size() == 2, true);
		assertEquals(Arrays.asList("m3 1 normal", "m4 1 group"), results);
		assertEquals(Arrays.asList("srv1 " + ME + "  false", "srv2 " + ME + " g1 false"), kept(PEER));
		assertEquals(2, kept("60000003").size());
		assertTrue(kept(ME).isEmpty());
		assertTrue(UCSipSdkJni.longMessages.isEmpty());
	}

	@Test
	public void badInputAndNoNetworkReportTheirCodes() throws Exception {
		initialize();
		// Expected codes: -2 for a null message, -1 for an empty token, -3 for an empty app or no
		// receivers, and -99 for no active network. Each is reported at once, in call order, and
		// nothing is sent.
		mm.sendMessage(null, TOKEN);
		mm.sendMessage(text("m5", ImMessage.IMMSG_TAG_NORMAL, PEER), "");
		ImMessage noApp = text("m6", ImMessage.IMMSG_TAG_NORMAL, PEER);
		noApp.setApp("");
		mm.sendMessage(noApp, TOKEN);
		mm.sendMessage(text("m7", ImMessage.IMMSG_TAG_NORMAL), TOKEN);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		mm.sendMessage(text("m8", ImMessage.IMMSG_TAG_NORMAL, PEER), TOKEN);
		assertEquals(Arrays.asList(" -2 ", "m5 -1 normal", "m6 -3 normal", "m7 -3 normal", "m8 -99 normal"), results);
		assertTrue(UCSipSdkJni.longMessages.isEmpty());
		assertTrue(kept(PEER).isEmpty());
	}

	@Test
	public void checkMessageFetchesWhatTheServerHolds() throws Exception {
		initialize();
		// another client leaves a message for this user on the server
		RequestParams params = new RequestParams();
		// Posts as token-b straight to the StubServer, so the message waits there for ME.
		params.addBodyParameter("service", "sendMessage");
		params.addBodyParameter("accessToken", "token-b");
		params.addBodyParameter("params", "{\"msg\":{\"sender\":\"" + PEER + "\",\"msgId\":\"b1\",\"receivers\":[\"" + ME
				+ "\"],\"body\":\"hi\",\"title\":\"\",\"extendedInfo\":\"{\\\"text\\\":\\\"hi\\\"}\"}}");
		params.addBodyParameter("type", "text2");
		params.addBodyParameter("app", "netphone");
		assertTrue(new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, server.url() + "/im", params, "-15").isOK());

		// true means a fetch started; the fetched message reaches the listener, is stored with
		// isReport 0, and is marked read on the server.
		assertTrue(mm.checkMessage(TOKEN));
		await(() -> fetchEnds() == 2, true);
		assertEquals(1, received.size());
		assertEquals("b1", received.get(0).getMsgId());
		assertEquals(PEER, received.get(0).getSender());
		assertEquals("hi", received.get(0).getBody());
		assertEquals("0", column("r_notices", "isReport", "b1"));
		assertEquals(Arrays.asList("b1 " + PEER + "  true"), kept(ME));
	}

	@Test
	public void realtimeMessageIsDeliveredOrHeldDuringAFetch() throws Exception {
		initialize();
		// A long SIP message outside a fetch is delivered at once with the createTime from its
		// payload.
		UCSipSdkJni.peerLongMessage(push("r1", 1234L));
		await(() -> received.size() == 1, true);
		assertEquals("r1", received.get(0).getMsgId());
		assertEquals(1234L, received.get(0).getCreateTime());
		assertEquals("0", column("r_notices", "isReport", "r1"));

		// while the server is held, the fetch stays running
		synchronized (server.im) {
			// Holding server.im stalls this fetch, so a message arriving meanwhile is stored with
			// isReport 1 and held back; it is delivered and set to 0 after the fetch ends.
			assertTrue(mm.checkMessage(TOKEN));
			await(ImCheckAsyncTask::isRunning, false);
			UCSipSdkJni.peerShortMessage(push("r2", 5678L));
			idle();
			assertEquals(1, received.size());
			assertEquals("1", column("r_notices", "isReport", "r2"));
		}
		await(() -> fetchEnds() == 2, true);
		assertEquals(2, received.size());
		assertEquals("r2", received.get(1).getMsgId());
		assertEquals(5678L, received.get(1).getCreateTime());
		assertEquals("0", column("r_notices", "isReport", "r2"));
	}

	@Test
	public void quitCancelsPendingSends() throws Exception {
		initialize();
		// With no receipt the send stays pending, so quit reports -7 and stores status 4.
		UCSipSdkJni.holdReceipts = true; // the engine takes the message but no receipt comes
		mm.sendMessage(text("m9", ImMessage.IMMSG_TAG_NORMAL, PEER), TOKEN);
		await(() -> column("s_notices", "status", "m9") != null, true);
		mm.quit();
		assertEquals(Arrays.asList("m9 -7 normal"), results);
		assertEquals("4", column("s_notices", "status", "m9"));
		mm = null;
	}

	@Test
	public void quitDuringAnHttpSendReportsOnlyTheCancel() throws Exception {
		initialize();
		// Kept before mm is cleared so the test can later wait for its worker to finish the
		// stalled HTTP call.
		ThreadPoolExecutor pool = mm.threadPoolExecutor;
		synchronized (server.im) { // the send to two waits at the IM server
			mm.sendMessage(text("m13", ImMessage.IMMSG_TAG_NORMAL, PEER, "60000003"), TOKEN);
			await(() -> column("s_notices", "status", "m13") != null, false);
			mm.quit();
			mm = null;
		}
		// Once the lock is released the HTTP reply arrives, yet only the cancel line is reported
		// and the status stays 4.
		await(() -> pool.getActiveCount() == 0, true);
		idle();
		assertEquals(Arrays.asList("m13 -7 normal"), results);
		assertEquals("4", column("s_notices", "status", "m13"));
	}

	@Test
	public void sendWithoutResultTimesOutOnce() throws Exception {
		initialize();
		UCSipSdkJni.holdReceipts = true;
		mm.sendMessage(text("m10", ImMessage.IMMSG_TAG_NORMAL, PEER), TOKEN);
		await(() -> column("s_notices", "status", "m10") != null, true);
		// The timeout falls between 59 and 61 seconds of looper time: nothing is reported at 59,
		// and -8 appears after 2 more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertTrue(results.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(Arrays.asList("m10 -8 normal"), results);
		// a timed-out send is over: quitting later does not cancel it again
		mm.quit();
		mm = null;
		assertEquals(Arrays.asList("m10 -8 normal"), results);
	}

	@Test
	public void replyThatIsNotJsonFailsOnce() throws Exception {
		initialize();
		HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers every path with status 200 and an HTML body, so a reply arrives but it is not
		// JSON.
		busy.createContext("/", ex -> {
			byte[] page = "<html>busy</html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		busy.start();
		try {
			NetPhoneApplication.getPreference().setKeyValue(PrefType.KEY_MESSAGE_SHARE_URL,
					"http://127.0.0.1:" + busy.getAddress().getPort() + "/");
			// Two receivers force the HTTP path to the URL set just above.
			mm.sendMessage(text("m11", ImMessage.IMMSG_TAG_NORMAL, PEER, "60000003"), TOKEN);
			await(() -> !results.isEmpty(), true);
			// The pause and idle give any second report time to appear, so the check proves
			// exactly one report, -6, with status 3.
			Thread.sleep(200);
			idle();
			assertEquals(Arrays.asList("m11 -6 normal"), results);
			assertEquals("3", column("s_notices", "status", "m11"));
		} finally {
			busy.stop(0);
		}
	}
}
