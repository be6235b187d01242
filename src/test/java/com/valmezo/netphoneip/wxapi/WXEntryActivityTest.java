/*
 * Exercises the add-friend screen under Robolectric against a stub account-search server. The
 * fixture signs the screen in as nube 60000001 with mobile 13800000001 and drives it only as a
 * user would: typing, tapping buttons and returning a scan result. Small helpers wait for work
 * that finishes off the main thread before reading the outcome. The tests cover rejected and
 * accepted searches, scans of a stranger and of a friend with the visit messages they send, and
 * the invite buttons.
 */
package com.valmezo.netphoneip.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cyleTro.bean.ImMessage;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.NubeContacts.ContactDetail;
import com.valmezo.netphone.ui.activity.SendVcardActivity;
import com.valmezo.netphone.ui.activity.publicno.SeekPublicNoActivity;
import com.valmezo.netphoneip.R;
import com.valmezo.sip.constant.CallManageConstant;
import com.valmezo.testkit.CallRig;
import com.zbar.lib.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	/**
	 * The running test's Robolectric application; intents are built against it and all expected
	 * strings are read from its resources.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;
	private WXEntryActivity activity;

	@Before
	public void setUp() throws Exception {
		// This server's account search knows 60000002 (mobile 13800000002), and the helper points
		// the unified-service URL at it and sets the own nube number to 60000001.
		server = CallRig.accountSearchServer();
		DaoPreference pref = NetPhoneApplication.getPreference();
		// The own mobile number, so that a search for 13800000001 is refused as the user's own
		// phone.
		pref.setKeyValue(PrefType.LOGIN_MOBILE, "13800000001");
		// setup() runs create, start, postCreate, resume and visible, so the buttons can be found
		// and clicked.
		activity = Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)).setup().get();
	}

	@After
	public void tearDown() {
		// Each test starts its own server in setUp, so each one is stopped here.
		server.stop();
	}

	/** a user's tap, a second after the last one */
	private void click(int id) {
		// Advancing the paused main looper by a second also runs any delayed task due in that
		// time, before the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.findViewById(id).performClick();
	}

	private void search(String text) {
		((EditText) activity.findViewById(R.id.search_text)).setText(text);
		click(R.id.search_icon);
	}

	/** lets the worker threads' results reach the main looper until the condition holds */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of 50 ms, about 5 s. On time-out it returns without failing, and the
		// caller's next assertion reports the problem.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private Intent started() throws InterruptedException {
		// Peeking leaves the intent queued. getNextStartedActivity then removes it, so each
		// started screen is returned only once.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private String startedClass() {
		// Takes the next started screen without waiting, so it suits only screens the tap starts
		// synchronously; with none queued this throws.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private String toast() {
		// Only the newest toast is returned. Earlier ones stay recorded, so each check must
		// directly follow the action that shows its toast.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void searchRefusesBadInputAndOpensTheCardOfTheAccountFound() throws Exception {
		// Each bad input is expected to be refused with its own toast: empty text, a number the
		// format check rejects, the own mobile set in setUp, and the own nube number set by the
		// search server helper.
		search("");
		assertEquals(app.getString(R.string.add_friend_search_content_input), toast());
		search("1234");
		assertEquals(app.getString(R.string.add_friend_search_content_format_error), toast());
		search("13800000001");
		assertEquals(app.getString(R.string.add_friend_not_search_own_phonenumber), toast());
		search("60000001");
		assertEquals(app.getString(R.string.add_friend_not_search_own_nubenumber), toast());

		// The lookup finishes off the main thread, so started() waits for the contact card. Its
		// extras carry the nube number and the nickname and mobile of the found record.
		search("60000002");
		Intent card = started();
		assertEquals(ContactDetail.class.getName(), card.getComponent().getClassName());
		assertEquals("60000002", card.getStringExtra(ContactDetail.NUBE_NUMBER));
		ContactFriendPo info = (ContactFriendPo) card.getSerializableExtra(ContactDetail.FRIEND_INFO);
		assertEquals("Bob", info.getNickname());
		assertEquals("13800000002", info.getNumber());
		// The mobile number of the same record leads to the same account.
		search("13800000002");
		assertEquals("60000002", started().getStringExtra(ContactDetail.NUBE_NUMBER));

		search("60000009");
		// The wait also checks for the message view, because the assertion below reads its text.
		await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.contact_user_not_exist),
				((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		// No card is opened for an account that was not found.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void scannedNubeOpensStrangerOrTellsFriend_oneKeyVisitGoesOut() throws Exception {
		final List<ImMessage> sent = new ArrayList<ImMessage>();
		// Collects every message the screen hands over by IM_SEND broadcast, read from the
		// action.SEND.msgbean extra.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent.add((ImMessage) intent.getSerializableExtra("action.SEND.msgbean"));
			}
		}, new IntentFilter(CallManageConstant.IM_SEND));
		ContactFriendPo friend = new ContactFriendPo();
		friend.setNubeNumber("60000003");
		friend.setNickname("Carol");
		// Stored as a local contact, so a scan of 60000003 counts as a scan of a friend.
		new NetPhoneDaoImpl(app).insertLinkman(friend);

		click(R.id.invite_for_onekey);
		Intent scan = shadowOf(activity).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("add_nubeFriend", scan.getStringExtra(CaptureActivity.CAPTURESTYLE));

		// The scanner's reply is fed back as the activity result. A stranger's number opens the
		// contact card.
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("INTENT_TAG_CODE_RESULT_DATA", "60000002"));
		Intent card = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactDetail.class.getName(), card.getComponent().getClassName());
		assertEquals("60000002", card.getStringExtra(ContactDetail.NUBE_NUMBER));

		// A friend's number only shows a toast naming it, and no screen opens.
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("INTENT_TAG_CODE_RESULT_DATA", "60000003"));
		assertEquals("60000003已添加为好友", toast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Each scan is expected to send one onekeyvisit message carrying the own nube number.
		// Their order is not assumed, so receivers are checked by containment.
		await(() -> sent.size() == 2);
		List<String> to = new ArrayList<String>();
		for (ImMessage m : sent) {
			assertTrue(m.getBody().contains("60000001"));
			assertEquals("onekeyvisit", m.getType());
			to.add(m.getReceivers()[0]);
		}
		assertTrue(to.contains("60000002") && to.contains("60000003"));
	}

	@Test
	public void invites() throws Exception {
		// No package for the invite_for_weixin client is installed in the shadow package manager,
		// so the tap only shows a toast.
		click(R.id.invite_for_weixin);
		assertEquals(app.getString(R.string.add_friend_install_weixin_client), toast());

		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		// Once this package is installed, the share intent is aimed at it and its text carries the
		// own nube number.
		shadowOf(app.getPackageManager()).installPackage(qq);
		click(R.id.invite_for_qq);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mobileqq", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("60000001"));

		click(R.id.invite_for_contact);
		Intent contacts = shadowOf(activity).getNextStartedActivity();
		assertEquals(SendVcardActivity.class.getName(), contacts.getComponent().getClassName());
		assertEquals(SendVcardActivity.JOIN_FRIEND_ACTIVITY, contacts.getStringExtra(SendVcardActivity.ACTIVITY_FLAG));
		click(R.id.invite_for_public);
		assertEquals(SeekPublicNoActivity.class.getName(), startedClass());

		// Clearing the active network makes the nearby invite refuse with a no-network toast and
		// start nothing.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		click(R.id.invite_for_near);
		assertEquals(app.getString(R.string.no_network_connect), toast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
