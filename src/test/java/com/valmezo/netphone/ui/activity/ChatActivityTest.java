/*
 * Drives ChatActivity under Robolectric from a registered CallRig and checks what a user's actions
 * produce. Each test reaches the chat through the friend's contact card, then types, taps, holds
 * the record button or picks attachments. It checks three outputs: the rows the list shows, the
 * notices stored through the content provider, and the IM messages given to
 * UCSipSdkJni.longMessages, with their uploads on the rig's server. Camera and album apps are
 * played by answering the intent started for a result. Main-looper time moves only through idle
 * and later, and background work is waited for with rig.await or a polling loop.
 */
package com.valmezo.netphone.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleTro.task.ImCheckAsyncTask;
import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.client.HttpRequest;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.dao.NoticesDao;
import com.valmezo.netphone.filetask.FileTaskManager;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.NubeContacts.ContactDetail;
import com.valmezo.sip.constant.CallManageConstant;
import com.valmezo.sipsdk.UCSipSdkJni;
import com.valmezo.testkit.CallRig;
import com.valmezo.netphoneip.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * ChatActivity opened as ContactDetail opens it in the launched app: the user writes to the friend
 * PEER ("Bob"); messages go out through CallManageService to the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/**
	 * The account's own number: the sender that sentNotices filters on, and the receiver of rows
	 * built by received and push.
	 */
	private static final String ME = CallRig.ME;
	/** a friend's nube number, of the 8 digits the contact card looks friends up by */
	private static final String PEER = "60000002";

	private CallRig rig;
	private Application app;
	private StubServer server;
	/**
	 * Kept beside chat so a test can recreate or pause the same page; after recreate, chat must be
	 * read from it again.
	 */
	private ActivityController<ChatActivity> controller;
	private ChatActivity chat;

	@Before
	public void setUp() throws Exception {
		rig = new CallRig();
		app = rig.app;
		server = rig.server;
		// Set before launch; the own-card test later expects FN:Alice in the uploaded card.
		rig.pref.setKeyValue(PrefType.USER_NICKNAME, "Alice");
		rig.addFriend(PEER, "Bob", "13900000002");
		// The list is static and outlives a test, so it is emptied to make each test's first
		// camera uri end in 0.
		MediaStoreProvider.paths.clear();
		// Registered under MediaStore.AUTHORITY, so the app's calls on the media store reach
		// MediaStoreProvider.call below.
		Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
		rig.launchRegistered();
	}

	@After
	public void tearDown() throws Exception {
		// Stops the rig after every test, whatever the test left running.
		rig.stop();
	}

	/** The friend's card; its message button opens the chat. */
	private void open() {
		// The chat is built from the very intent the card starts, so it gets the same extras the
		// app passes and not ones made up here.
		Intent card = new Intent(app, ContactDetail.class).putExtra(ContactDetail.NUBE_NUMBER, PEER);
		ContactDetail detail = Robolectric.buildActivity(ContactDetail.class, card).setup().get();
		detail.findViewById(R.id.contact_message).performClick();
		Intent i = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), i.getComponent().getClassName());
		controller = Robolectric.buildActivity(ChatActivity.class, i).setup();
		chat = controller.get();
	}

	private void idle() {
		// Runs only work that is due now, without moving the looper clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void later(long ms) {
		// Moves the main looper clock forward by ms and runs every post that comes due, such as
		// delayed UI steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private List<String> shown() {
		ListView list = (ListView) chat.findViewById(R.id.chat_notice_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item must be a String shaped like "Bob: hi"; any other item type makes
			// this cast throw.
			rows.add((String) list.getAdapter().getItem(i));
		}
		return rows;
	}

	/** The notices sent to PEER, oldest first: type|body|extInfo. */
	private List<String> sentNotices() {
		// receiver PEER and sender ME keep only outgoing notices. A null column joins as the text
		// "null", as in "8|hello Bob|null".
		Cursor c = app.getContentResolver().query(ProviderConstant.NETPHONE_NOTICE_URI, null,
				"receiver=? and sender=?", new String[] { PEER, ME }, "sendTime asc");
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			rows.add(c.getString(c.getColumnIndexOrThrow("type")) + "|" + c.getString(c.getColumnIndexOrThrow("body"))
					+ "|" + c.getString(c.getColumnIndexOrThrow("extInfo")));
		}
		c.close();
		return rows;
	}

	/** Waits for the n-th IM message the engine is given, to PEER, and returns it. */
	private JSONObject awaitIm(final int n) throws Exception {
		// Entries look like "PEER|json". With PEER "60000002", the JSON starts at index 9. n
		// counts from 1, so n=1 reads entry 0.
		rig.await(() -> UCSipSdkJni.longMessages.size() >= n);
		String sent = UCSipSdkJni.longMessages.get(n - 1);
		assertTrue(sent, sent.startsWith(PEER + "|"));
		return new JSONObject(sent.substring(PEER.length() + 1));
	}

	/** The bytes the file server holds at the message's first url. */
	private byte[] uploaded(JSONObject msg) throws Exception {
		// The body is a JSON array held as a string; the part of its first url from "/upload/" on
		// is the key under which the server keeps the bytes.
		String url = new JSONArray(msg.getString("body")).getString(0);
		return server.upload.files.get(url.substring(url.indexOf("/upload/")));
	}

	/** A click after a pause, which the double-click guard lets through. */
	private void tap(int id) throws InterruptedException {
		// Both the looper clock (600 ms) and real time (510 ms) pass before the click. The idle
		// after it runs what the click posted.
		later(600);
		Thread.sleep(510);
		chat.findViewById(id).performClick();
		idle();
	}

	/** Picks an item of the attachment panel, opening it with the more button when closed. */
	private void clickGridItem(int position) throws InterruptedException {
		// The more button is tapped only while the panel is hidden, and 300 ms of looper time
		// follow before visibility is asserted.
		if (chat.findViewById(R.id.ll_attachment_panel).getVisibility() != View.VISIBLE) {
			tap(R.id.notice_more_select_btn);
			later(300);
		}
		GridView grid = (GridView) chat.findViewById(R.id.attachment_gridview);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_attachment_panel).getVisibility());
		// The view comes straight from the adapter and is clicked directly. The tests use position
		// 0 for picture, 1 for video, 2 for voice and 3 for the own card.
		grid.getAdapter().getView(position, null, grid).performClick();
		later(600);
	}

	@Test
	public void openShowsStoredNoticesNewestLast() {
		// An outgoing notice is stored the way the app stores one, and its threadsId and sendTime
		// are read back. The received rows can then join the same thread at times around it.
		String id = new NoticesDao(app).createSendFileNotice(ME, PEER, null, "Bob", FileTaskManager.NOTICE_TYPE_TXT,
				"how are you", null, null);
		assertNotNull(id);
		Cursor c = app.getContentResolver().query(Uri.withAppendedPath(ProviderConstant.NETPHONE_NOTICE_URI, id),
				new String[] { "threadsId", "sendTime" }, null, null, null);
		c.moveToFirst();
		String thread = c.getString(0);
		long sent = c.getLong(1);
		c.close();
		// Rows go in out of order, r2 then r1 then r3, at -1000, -5000 and +1000 ms. The expected
		// order below therefore holds only if the chat sorts by sendTime.
		app.getContentResolver().insert(ProviderConstant.NETPHONE_NOTICE_URI,
				received("r2", thread, "are you there?", sent - 1000));
		app.getContentResolver().insert(ProviderConstant.NETPHONE_NOTICE_URI, received("r1", thread, "hi", sent - 5000));
		app.getContentResolver().insert(ProviderConstant.NETPHONE_NOTICE_URI, received("r3", thread, "fine", sent + 1000));

		open();
		assertEquals("Bob", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
		// its own title only, no platform title bar above it
		assertTrue(chat.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(Arrays.asList("Bob: hi", "Bob: are you there?", "Me: how are you", "Bob: fine"), shown());
	}

	/**
	 * Builds an incoming row from PEER to ME. Type "8" is the type the typed-text test sees stored
	 * for outgoing text.
	 */
	private ContentValues received(String id, String thread, String text, long time) {
		ContentValues v = new ContentValues();
		v.put("id", id);
		v.put("type", "8");
		v.put("body", text);
		v.put("sender", PEER);
		v.put("receiver", ME);
		v.put("threadsId", thread);
		v.put("sendTime", time);
		return v;
	}

	@Test
	public void typedTextIsStoredAndSentByImButBlankTextIsNot() throws Exception {
		open();
		EditText input = (EditText) chat.findViewById(R.id.notice_comment_text);
		// Whitespace alone must be cleared from the box and store no notice.
		input.setText("   ");
		tap(R.id.notice_send_btn);
		assertEquals("", input.getText().toString());
		assertEquals(0, sentNotices().size());

		input.setText("hello Bob");
		// The send button is visible once the box holds text.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.notice_send_btn).getVisibility());
		tap(R.id.notice_send_btn);
		assertEquals("", input.getText().toString());
		assertEquals(Arrays.asList("8|hello Bob|null"), sentNotices());
		assertEquals(Arrays.asList("Me: hello Bob"), shown());

		JSONObject msg = awaitIm(1);
		assertEquals("netphone_text2", msg.getString("type"));
		assertEquals(ME, msg.getString("sender"));
		assertEquals("hello Bob", msg.getString("body"));
		// the engine's receipt: sent
		rig.await(() -> {
			Cursor c = app.getContentResolver().query(ProviderConstant.NETPHONE_NOTICE_URI, new String[] { "status" },
					"body=?", new String[] { "hello Bob" }, null);
			c.moveToFirst();
			int status = c.getInt(0);
			c.close();
			return status == FileTaskManager.SEND_STATUS_SUCC;
		});
	}

	/** A touch on the record panel, at the record button's centre plus (dx, dy). */
	private void touchRecord(int action, int dx, int dy) {
		// Events go to the panel, not the button, at the button's laid-out centre. This needs a
		// laid-out button, which the test asserts by width > 0. A dy of -300 lands the touch 300
		// px above the centre.
		View panel = chat.findViewById(R.id.notice_record);
		View btn = chat.findViewById(R.id.notice_record_btn);
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, btn.getLeft() + btn.getWidth() / 2 + dx,
				btn.getTop() + btn.getHeight() / 2 + dy, 0);
		panel.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Presses the record button and lets the recorder start; the microphone fills the file. */
	private File startRecording() throws Exception {
		// ACTION_DOWN and then 100 ms of looper time must leave exactly one file in files/audio.
		// 2000 zero bytes are written to it, and the upload check later expects that length.
		touchRecord(MotionEvent.ACTION_DOWN, 0, 0);
		later(100);
		File[] files = new File(app.getFilesDir(), "audio").listFiles();
		assertEquals(1, files.length);
		FileOutputStream out = new FileOutputStream(files[0]);
		out.write(new byte[2000]);
		out.close();
		return files[0];
	}

	@Test
	public void holdToRecordSendsTheVoiceWithItsLengthShortOrSlidOutIsNot() throws Exception {
		open();
		clickGridItem(2);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.notice_record).getVisibility());
		assertTrue(chat.findViewById(R.id.notice_record_btn).getWidth() > 0);

		// released at once: too short, refused with its toast
		File rcd = startRecording();
		touchRecord(MotionEvent.ACTION_UP, 0, 0);
		later(500);
		assertEquals(chat.getString(R.string.toast_aud_rcd_short), ShadowToast.getTextOfLatestToast());
		assertTrue(!rcd.exists());

		// slid out of the button: cancelled
		rcd = startRecording();
		// A move 300 px above the centre switches the hint to release-not-send; releasing there
		// deletes the file and stores nothing.
		touchRecord(MotionEvent.ACTION_MOVE, 0, -300);
		assertEquals(chat.getString(R.string.tv_release_not_send),
				((TextView) chat.findViewById(R.id.notice_record_hint)).getText().toString());
		touchRecord(MotionEvent.ACTION_UP, 0, -300);
		idle();
		assertTrue(!rcd.exists());
		assertEquals(0, sentNotices().size());

		// held until the timer shows two seconds: sent with its length
		rcd = startRecording();
		TextView timer = (TextView) chat.findViewById(R.id.notice_record_time);
		// Waits in real time until the timer text reads 00:02, which is why the stored extInfo
		// carries duration 2.
		rig.await(() -> "00:02".equals(timer.getText().toString()));
		touchRecord(MotionEvent.ACTION_UP, 0, 0);
		// and the page left at once: its pause stops nothing more
		controller.pause();
		later(500);
		assertTrue(rcd.exists());
		List<String> notices = sentNotices();
		assertEquals(1, notices.size());
		String notice = notices.get(0);
		// The localUrl is JSON-escaped, so each "/" of the path shows as "\/", and the stored type
		// is "5".
		assertTrue(notice, notice.startsWith("5|[{\"localUrl\":\"" + rcd.getAbsolutePath().replace("/", "\\/") + "\""));
		assertTrue(notice, notice.endsWith("|{\"duration\":2}"));
		JSONObject msg = awaitIm(1);
		assertEquals("netphone_audio2", msg.getString("type"));
		assertEquals(2000, uploaded(msg).length);
	}

	private void clickInDialog(int id) {
		// Acts on the latest dialog only, which must still be showing; the idle then runs whatever
		// the click posted.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(id).performClick();
		idle();
	}

	/**
	 * The system's media store, as far as a camera intent uses it: Android hands the camera app
	 * a content uri for the app's output file (scan_file), and the camera writes to that file.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Each call's arg is appended here, and the uri returned ends in its index. The first call
		 * gives .../file/0, which camera() maps back to paths.get(0).
		 */
		private static final List<String> paths = new ArrayList<String>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			paths.add(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + (paths.size() - 1)));
			return out;
		}

		/**
		 * The other operations store nothing and answer only with true, null or 0.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Plays the camera app: writes the picture or video to the output it was given. */
	private void camera(String action, byte[] content) throws Exception {
		// The result carries null data, so the app must find the shot in the output file it chose
		// itself. The file is resolved from EXTRA_OUTPUT's last segment through
		// MediaStoreProvider.paths.
		Intent cam = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(action, cam.getAction());
		Uri uri = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(MediaStoreProvider.paths.get(Integer.parseInt(uri.getLastPathSegment())));
		out.write(content);
		out.close();
		shadowOf(chat).receiveResult(cam, android.app.Activity.RESULT_OK, null);
	}

	/** Plays the album: hands back an item with this content. */
	private void album(String type, String item, byte[] content) {
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals(type, pick.getType());
		Uri uri = Uri.parse(item);
		// The stream is registered on the shadow resolver, so the app's read of this uri returns
		// exactly these bytes.
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
		shadowOf(chat).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** The camera shot is sent also when Android recreated the chat while the camera ran. */
	@Test
	public void picturesFromCameraAndAlbumAndTheOwnCardAreUploadedAndSent() throws Exception {
		open();
		clickGridItem(0);
		// button1 of the picture dialog starts the camera.
		clickInDialog(R.id.button1);
		// Recreation happens between the camera's start and its result, so the result lands on a
		// new instance; chat is reassigned for that reason.
		controller.recreate();
		chat = controller.get();
		camera(MediaStore.ACTION_IMAGE_CAPTURE, "camera picture".getBytes());
		JSONObject msg = awaitIm(1);
		assertEquals("netphone_picture2", msg.getString("type"));
		assertEquals("camera picture", new String(uploaded(msg)));

		clickGridItem(0);
		// button2 of the same dialog opens the album.
		clickInDialog(R.id.button2);
		album("image/*", "content://media/external/images/media/7", "album picture".getBytes());
		msg = awaitIm(2);
		assertEquals("netphone_picture2", msg.getString("type"));
		assertEquals("album picture", new String(uploaded(msg)));

		// Position 3 sends the own card with no dialog; the card holds the nickname and ME.
		clickGridItem(3);
		msg = awaitIm(3);
		assertEquals("netphone_postcard", msg.getString("type"));
		String card = new String(uploaded(msg));
		assertTrue(card, card.contains("FN:Alice") && card.contains("TEL:" + ME));
		idle();
		assertEquals(Arrays.asList("Me: [Picture]", "Me: [Picture]", "Me: [Card]"), shown());
	}

	/** The engine's new-message event from PEER, as the peer's app sends one (its app's name before the type). */
	private static String push(String msgId, String type, String body, long createTime) throws Exception {
		// The inner message is serialized to a string and put under "message", with createTime
		// beside it in the outer object.
		JSONObject msg = new JSONObject().put("msgId", msgId).put("sender", PEER).put("receivers", new JSONArray().put(ME))
				.put("app", "netphone").put("type", "netphone_" + type).put("title", "").put("body", body)
				.put("extendedInfo", "{}");
		return new JSONObject().put("message", msg.toString()).put("createTime", createTime).toString();
	}

	@Test
	public void arrivingPictureAndCardsShowAsSuch() throws Exception {
		open();
		long now = System.currentTimeMillis();
		// a card that waits on the IM server, fetched by the IM check
		server.im.signIn("token-peer", PEER);
		RequestParams form = new RequestParams();
		form.addBodyParameter("service", "sendMessage");
		form.addBodyParameter("accessToken", "token-peer");
		form.addBodyParameter("app", "netphone");
		form.addBodyParameter("type", "postcard");
		form.addBodyParameter("params", "{\"msg\":{\"receivers\":[\"" + ME
				+ "\"],\"msgId\":\"c2\",\"body\":\"[\\\"http://127.0.0.1/bob2.vcf\\\"]\",\"extendedInfo\":\"{}\"}}");
		assertTrue(new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, server.url() + "/im", form).isOK());
		// a fetch that read the server before the card came is over
		rig.await(() -> !ImCheckAsyncTask.isRunning());
		app.sendBroadcast(new Intent(CallManageConstant.IM_CHECK));
		// Two more arrive through the engine, with createTimes 2000 and 1000 ms before now.
		UCSipSdkJni.peerLongMessage(push("p1", "picture2", "[\"http://127.0.0.1/bob.jpg\"]", now - 2000));
		UCSipSdkJni.peerLongMessage(push("c1", "postcard", "[\"http://127.0.0.1/bob.vcf\"]", now - 1000));
		// The wait ends at three rows: the picture and both cards.
		rig.await(() -> shown().size() == 3);
		assertEquals(Arrays.asList("Bob: [Picture]", "Bob: [Card]", "Bob: [Card]"), shown());
	}

	@Test
	public void videoOverMobileDataAsksFirstThenComesFromCameraOrAlbum() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network makes the first video pick ask about data use.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		open();
		clickGridItem(1);
		// The first dialog carries the cb_alert checkbox. Its confirm stores "false" under the
		// preference, and the source dialog follows.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.cb_alert));
		clickInDialog(R.id.confirm_btn);
		assertEquals("false", NetPhoneApplication.getPreference().getKeyValue(PrefType.NOT_WIFI_DATACONSUME_ALERT_4_NOTICE, ""));
		clickInDialog(R.id.button1);
		camera(MediaStore.ACTION_VIDEO_CAPTURE, "camera video".getBytes());
		JSONObject msg = awaitIm(1);
		assertEquals("netphone_videomessage2", msg.getString("type"));
		assertEquals("camera video", new String(uploaded(msg)));

		// not asked again
		clickGridItem(1);
		// With the preference stored, the latest dialog is the source dialog, which lacks
		// cb_alert.
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.cb_alert));
		clickInDialog(R.id.button2);
		album("video/*", "content://media/external/video/media/3", "album video".getBytes());
		msg = awaitIm(2);
		assertEquals("album video", new String(uploaded(msg)));
	}

	@Test
	public void aFileThatCannotBeUploadedIsMarkedNotSentAndNotSentByIm() throws Exception {
		// The server is stopped before the chat opens, so every upload fails.
		server.stop();
		open();
		clickGridItem(0);
		clickInDialog(R.id.button2);
		album("image/*", "content://media/external/images/media/8", "picture".getBytes());
		// Polls for up to 10 s of real time until the only row reads "[Picture]" followed by the
		// send-fail text. On timeout the assertion message shows the rows.
		long end = System.currentTimeMillis() + 10000;
		while (!shown().equals(Arrays.asList("Me: [Picture] " + chat.getString(R.string.chat_send_fail)))) {
			assertTrue(shown().toString(), System.currentTimeMillis() < end);
			idle();
			Thread.sleep(20);
		}
		// A failed upload must hand nothing to the engine.
		assertEquals(0, UCSipSdkJni.longMessages.size());
	}
}
