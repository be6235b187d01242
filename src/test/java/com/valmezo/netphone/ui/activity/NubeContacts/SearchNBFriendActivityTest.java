/*
 * Checks SearchNBFriendActivity against the account-search server. A nube-number search lists the
 * matching account, whose row opens its contact card. A mobile number without an account shows the
 * empty layout, and its invite button opens an SMS draft and finishes the page. search types the
 * text, taps a second later and polls until the list or the empty layout becomes visible.
 */
package com.valmezo.netphone.ui.activity.NubeContacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valmezo.netphoneip.R;
import com.valmezo.testkit.CallRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchNBFriendActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;
	private SearchNBFriendActivity activity;

	@Before
	public void setUp() throws Exception {
		server = CallRig.accountSearchServer();
		// The page is built after the server starts, since every search goes to that server.
		activity = Robolectric.buildActivity(SearchNBFriendActivity.class, new Intent(app, SearchNBFriendActivity.class)).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	/** types the text, taps search and waits until the answer is shown */
	private void search(String text) throws InterruptedException {
		((EditText) view(R.id.search_text)).setText(text);
		// A second of looper time passes before the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view(R.id.search_icon).performClick();
		// Stops at whichever result view shows first, or after 100 rounds of 50 ms, without
		// failing.
		for (int i = 0; i < 100 && view(R.id.search_listview).getVisibility() != View.VISIBLE
				&& view(R.id.contact_empty_lay).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void searchListsAccountsAndOffersSmsInviteForUnknownMobile() throws Exception {
		search("60000002");
		ListView list = (ListView) view(R.id.search_listview);
		assertEquals(1, list.getAdapter().getCount());
		// The row view comes straight from the adapter and is clicked directly.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Bob", ((TextView) row.findViewById(R.id.search_contact_name)).getText().toString());
		row.performClick();
		Intent card = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactDetail.class.getName(), card.getComponent().getClassName());
		assertEquals("60000002", card.getStringExtra(ContactDetail.NUBE_NUMBER));

		search("13900000000");
		assertEquals(View.VISIBLE, view(R.id.contact_empty_lay).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.invite_register).getVisibility());
		// The SIM is set ready before the invite tap, which then opens an smsto draft for the
		// searched number.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view(R.id.invite_register).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000000", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("60000001"));
		assertTrue(activity.isFinishing());
	}
}
