/*
 * Exercises ContactDetail, the contact card, against the rig's account-search server, which is
 * started in setUp and stopped in tearDown. Friends are written straight into the database through
 * NetPhoneDaoImpl before the card opens. Strangers are resolved by the server, so those tests poll
 * with await while the card loads. Taps go through click, which spaces them a second apart on the
 * main looper. started and dialogView read what the card launched or showed last.
 */
package com.valmezo.netphone.ui.activity.NubeContacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.ui.activity.ChatActivity;
import com.valmezo.netphone.ui.activity.OriginalContactIconActivity;
import com.valmezo.netphone.ui.activity.ipcall.IpCallActivity;
import com.valmezo.netphoneip.R;
import com.valmezo.testkit.CallRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Works on the application's database, the one the card reads, so tests both seed rows and
	 * read back the card's changes.
	 */
	private final NetPhoneDaoImpl dao = new NetPhoneDaoImpl(app);
	private StubServer server;
	private ContactDetail activity;

	@Before
	public void setUp() throws Exception {
		server = CallRig.accountSearchServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void open(String nube) {
		activity = Robolectric.buildActivity(ContactDetail.class,
				new Intent(app, ContactDetail.class).putExtra(ContactDetail.NUBE_NUMBER, nube)).setup().get();
	}

	private void addFriend(String nube, String nickname, String number) {
		ContactFriendPo friend = new ContactFriendPo();
		friend.setNubeNumber(nube);
		friend.setNickname(nickname);
		friend.setNumber(number);
		dao.insertLinkman(friend);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** a user's tap, a second after the last one */
	private static void click(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.performClick();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 100 rounds of 50 ms, about 5 s, idling the main looper each round. It
		// returns silently on timeout, so callers assert afterwards.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** the last dialog's button, by its id */
	private static View dialogView(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	@Test
	public void strangerLookedUpOnTheServer_addFriendStoresItAndShowsTheFriendCard() throws Exception {
		// An array, so the anonymous receiver can count SYNC_START_ACTION broadcasts.
		final int[] syncs = { 0 };
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				syncs[0]++;
			}
		}, new IntentFilter(BizConstant.SYNC_START_ACTION));
		// 60000002 is not in the database, so the server's answer fills the card: the stranger
		// layout, with a tip naming Bob.
		open("60000002");
		await(() -> "Bob".equals(text(R.id.contact_nickname)));
		assertEquals("Bob", text(R.id.contact_nickname));
		assertEquals(View.VISIBLE, view(R.id.empty_info_layouts).getVisibility());
		assertTrue(text(R.id.tip_txt).contains("Bob"));

		// Adding stores the friend with the server's number, switches to the friend layout (msg
		// visible), toasts and starts a sync.
		click(view(R.id.add_friend));
		await(() -> view(R.id.msg).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, view(R.id.msg).getVisibility());
		assertEquals(View.GONE, view(R.id.empty_info_layouts).getVisibility());
		assertEquals(app.getString(R.string.contact_user_add_success), ShadowToast.getTextOfLatestToast());
		ContactFriendPo stored = dao.queryFriendInfoByNube("60000002");
		assertEquals("13800000002", stored.getNumber());
		assertTrue(syncs[0] > 0);
	}

	@Test
	public void friendCard_renameHeartCallsMessageAvatarDelete() throws Exception {
		addFriend("60000003", "Carol", "13800000003");
		open("60000003");
		String id = dao.queryFriendInfoByNube("60000003").getContactId();
		assertEquals(View.VISIBLE, view(R.id.msg).getVisibility());

		// the rename dialog's keyboard comes 300 ms after it opens, on the UI thread
		final Thread[] keyboardOn = { null };
		// Records the thread that shows the keyboard, which must be the main thread after 300 ms
		// of looper time.
		shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
				.setSoftInputVisibilityHandler(visible -> keyboardOn[0] = Thread.currentThread());
		click(view(R.id.contact_nickname));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(Looper.getMainLooper().getThread(), keyboardOn[0]);
		EditText input = (EditText) dialogView(R.id.edtInput);
		// A blank name is refused with the empty-name toast and changes nothing.
		input.setText("  ");
		click(dialogView(R.id.confirm_btn));
		assertEquals(app.getString(R.string.contact_detail_empty_prompt), ShadowToast.getTextOfLatestToast());
		input.setText("Caz");
		click(dialogView(R.id.confirm_btn));
		assertEquals("Caz", text(R.id.contact_nickname));
		assertEquals("Caz", dao.queryFriendInfoByNube("60000003").getName());

		// Each tap toggles the selection, and the stored user type for the contact id goes between
		// "1" and "0".
		click(view(R.id.family_friend));
		assertTrue(view(R.id.family_friend).isSelected());
		assertEquals("1", dao.getUserTypeByNumber(id));
		click(view(R.id.family_friend));
		assertFalse(view(R.id.family_friend).isSelected());
		assertEquals("0", dao.getUserTypeByNumber(id));

		click(view(R.id.contact_voice));
		Intent call = started();
		assertEquals(IpCallActivity.class.getName(), call.getComponent().getClassName());
		// Voice and video calls differ only by the CALL_TYPE extra, 101 and 102.
		assertEquals(101, call.getIntExtra(IpCallActivity.CALL_TYPE, 0));
		click(view(R.id.contact_vedio));
		assertEquals(102, started().getIntExtra(IpCallActivity.CALL_TYPE, 0));
		click(view(R.id.contact_message));
		Intent chat = started();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent carries the nube number and the new name, not the old one.
		assertEquals("60000003", chat.getStringExtra("key_conversation_nubes"));
		assertEquals("Caz", chat.getStringExtra("key_conversation_shortname"));
		click(view(R.id.contact_image));
		assertEquals(OriginalContactIconActivity.class.getName(), started().getComponent().getClassName());

		// The second entry of the right-button menu asks first. The card finishes and the row is
		// deleted only after confirm.
		click(view(R.id.right_btn));
		LinearLayout menu = (LinearLayout) dialogView(R.id.menu_btn_list);
		click(menu.getChildAt(1));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertFalse(activity.isFinishing());
		click(dialogView(R.id.confirm_btn));
		assertNull(dao.queryFriendInfoByNube("60000003"));
		assertTrue(activity.isFinishing());
	}

	/** Over a friend's card, the card of an account found with no nube number is a stranger's. */
	@Test
	public void newCardWithoutNubeNumberDoesNotKeepThePreviousFriend() throws Exception {
		addFriend("60000004", "Dave", "13800000004");
		// The controller is kept so newIntent reaches this same card instance.
		ActivityController<ContactDetail> page = Robolectric.buildActivity(ContactDetail.class,
				new Intent(app, ContactDetail.class).putExtra(ContactDetail.NUBE_NUMBER, "60000004")).setup();
		activity = page.get();
		assertEquals(View.VISIBLE, view(R.id.msg).getVisibility());

		ContactFriendPo found = new ContactFriendPo();
		found.setNubeNumber("");
		found.setNickname("Erin");
		// An empty nube with FRIEND_INFO must switch the already-open friend card to the stranger
		// layout, dropping Dave.
		page.newIntent(new Intent(app, ContactDetail.class).putExtra(ContactDetail.NUBE_NUMBER, "")
				.putExtra(ContactDetail.FRIEND_INFO, found));
		assertEquals(View.VISIBLE, view(R.id.empty_info_layouts).getVisibility());
		assertFalse("Dave".equals(text(R.id.contact_nickname)));
	}
}
