/*
 * Exercises the NetPhone content provider under Robolectric, both through the app's
 * ContentResolver and through the DAO classes that use it. URIs are built by appending path
 * segments to NETPHONE_URI, and tests use the segment names to pick the query, insert, update or
 * delete that runs. Data is kept per account: setUp sets ME as the account whose login changed and
 * as the logged-in number, and login() switches the account used by the next access. The first()
 * and count() helpers read results back through provider queries, so every check runs through the
 * same provider paths the app uses.
 */
package com.valmezo.netphone.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.dao.FamilyNumberDao;
import com.valmezo.netphone.dao.NetPhoneDao;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.dao.NewFriendDao;
import com.valmezo.netphone.dao.NoticesDao;
import com.valmezo.netphone.preference.DaoPreference.PrefType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NetPhoneIpProviderTest {

	private static final String ME = "60000001";
	private Application app;
	private ContentResolver resolver;
	private NetPhoneDao dao;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
		// A new DAO for each test, built on the Robolectric application.
		dao = new NetPhoneDaoImpl(app);
		login(ME);
		// LOGIN_NUBENUMBER stays ME even when login() later switches to another account.
		NetPhoneApplication.getPreference().setKeyValue(PrefType.LOGIN_NUBENUMBER, ME);
	}

	private void login(String account) {
		// Sets the change flag to "1"; the next database access switches to this account and sets
		// it back to "0", as eachAccountSeesOnlyItsOwnDatabase checks.
		NetPhoneApplication.getPreference().setKeyValue(PrefType.BEFORE_LOGIN_NUMBER, account);
		NetPhoneApplication.getPreference().setKeyValue(PrefType.LOGIN_NUMBER_CHANGE, "1");
	}

	/**
	 * Each argument becomes one encoded path segment, so uri("t_notices", id) yields
	 * NETPHONE_URI/t_notices/id.
	 */
	private static Uri uri(String... path) {
		Uri.Builder b = ProviderConstant.NETPHONE_URI.buildUpon();
		for (String p : path) {
			b.appendPath(p);
		}
		return b.build();
	}

	/**
	 * Takes name/value pairs and stores each value as String.valueOf, so 5 goes in as "5"; an odd
	 * count throws on the last name.
	 */
	private static ContentValues values(Object... kv) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2) {
			v.put((String) kv[i], String.valueOf(kv[i + 1]));
		}
		return v;
	}

	/** The first row's column, or null when there is no row. */
	private String first(Uri uri, String column, String selection, String... args) {
		// With no args, null is passed instead of an empty array; finally closes the cursor even
		// if getColumnIndexOrThrow throws.
		Cursor c = resolver.query(uri, null, selection, args.length == 0 ? null : args, null);
		try {
			return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
		} finally {
			c.close();
		}
	}

	private int count(Uri uri, String selection, String... args) {
		Cursor c = resolver.query(uri, null, selection, args.length == 0 ? null : args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Nickname and uid are built from the nube number, so the check below expects "uid60001234".
	 */
	private ContactFriendPo friend(String nube, String phone, String name) {
		ContactFriendPo po = new ContactFriendPo();
		po.setNubeNumber(nube);
		po.setNumber(phone);
		po.setName(name);
		po.setNickname("nick" + nube);
		po.setUid("uid" + nube);
		return po;
	}

	@Test
	public void friendsAddFindRenameHeartDeleteAndUploadQueue() {
		// The first insert returns true and sends the sync-start broadcast; inserting the same
		// friend again returns false.
		assertTrue(dao.insertLinkman(friend("60001234", "13800000001", "张三")));
		boolean broadcast = false;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Any broadcast with the sync-start action counts; others sent during the insert are
			// ignored.
			broadcast |= BizConstant.SYNC_START_ACTION.equals(i.getAction());
		}
		assertTrue(broadcast);
		assertFalse(dao.insertLinkman(friend("60001234", "13800000001", "张三")));

		ContactFriendPo byNube = dao.queryFriendInfoByNube("60001234");
		ContactFriendPo byPhone = dao.queryFriendInfoByPhone("13800000001");
		assertEquals("张三", byPhone.getName());
		assertEquals(byNube.getContactId(), byPhone.getContactId());
		assertEquals("uid60001234", byNube.getUid());
		String id = byNube.getContactId();
		// The match query returns the name's pinyin, "zhangsan" for 张三.
		assertEquals("zhangsan", first(uri("MATCH_CONTACT_BYNUBENUMBER_ITEM"), "fullPym", "contactId=?", id));

		// the upload queue: rows with syncStat 0, cleared by the sync result
		assertEquals(1, count(uri("QUERY_NUBE_FRIENDS_LIST"), null));
		// Setting syncStat to 1 on the one row brings the upload count to "0".
		assertEquals(1, resolver.update(uri("UPDATE_SYNC_STATUS"), values("syncStat", 1), "contactId=?", new String[] { id }));
		assertEquals("0", first(uri("UPLOAD_GET_COUNT", "t_nubefriend"), "scount", null));

		dao.upDateNubeContactNameById(id, "李四", 0);
		assertEquals("李四", dao.queryFriendInfoByNube("60001234").getName());
		// The friends list still holds exactly one row after the rename.
		assertEquals(1, count(uri("QUERY_NUBE_FRIENDS_LIST"), null));

		// Called with the contact id, it returns the type as a string, "0" before the update.
		assertEquals("0", dao.getUserTypeByNumber(id));
		dao.upDateNubeContactUserTypeById(id, 1);
		assertEquals("1", dao.getUserTypeByNumber(id));

		assertTrue(dao.matchContactBynubenumber("60001234"));
		dao.deleteNubeContactById(id);
		assertNull(dao.queryFriendInfoByNube("60001234"));
		assertFalse(dao.isNubeFriend("60001234"));

		// a phone-book entry found locally (isMutualTrust 5) becomes a friend when added
		resolver.insert(uri("INSERT_LINKMAN_ITEM"), values("contactId", "c5", "nubeNumber", "60005555", "number",
				"13900000005", "name", "王五", "isMutualTrust", 5));
		assertEquals("王五", dao.getLocationLinkmanData().get(0).getName());
		// Before updateLinkmanStatus, the row shows only in the local list and does not match as a
		// nube contact.
		assertFalse(dao.matchContactBynubenumber("60005555"));
		dao.updateLinkmanStatus("60005555");
		assertTrue(dao.isNubeFriend("60005555"));
		assertEquals("13900000005", dao.getNumber("60005555"));
	}

	@Test
	public void eachAccountSeesOnlyItsOwnDatabase() {
		dao.insertLinkman(friend("60001111", "13800000011", "A"));
		login("60000002");
		// Reading under the other account finds no 60001111, and this first access sets the change
		// flag back to "0".
		assertFalse(dao.isNubeFriend("60001111"));
		assertEquals("0", NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUMBER_CHANGE, ""));
		dao.insertLinkman(friend("60002222", "13800000022", "B"));
		login(ME);
		// Back under ME, the first friend returns and the other account's friend does not.
		assertTrue(dao.isNubeFriend("60001111"));
		assertFalse(dao.isNubeFriend("60002222"));
	}

	@Test
	public void newFriendRequests() {
		Uri list = ProviderConstant.NETPHONE_NEWFRIEND_URI;
		// The returned row URI is kept so the update below changes only the first request.
		Uri first = resolver.insert(list, values("nubeNumber", "60003333", "status", 1, "isNews", 1, "visible", 0));
		resolver.insert(list, values("nubeNumber", "60003333", "status", 5, "isNews", 1, "visible", 0));
		assertEquals(2, count(uri("QUERY_NEW_FRIEND_INFO"), "nubeNumber=?", "60003333"));
		assertEquals("2", first(uri("QUERY_NEW_FRIEND_COUNT_INFO"), "count", null));

		assertEquals(1, resolver.update(first, values("isNews", 0), null, null));
		// Clearing isNews on one row takes the count from 2 to 1.
		assertEquals("1", first(uri("QUERY_NEW_FRIEND_COUNT_INFO"), "count", null));
		// With a status-1 and a status-5 row for the number, the DAO returns the status-5 one.
		assertEquals(5, new NewFriendDao(app).getNewFriendByNubeNumber("60003333").getStatus());

		// "-1": every status but 5
		assertTrue(new NewFriendDao(app).deleteFriendStatusByNumber("60003333", "-1"));
		assertEquals("5", first(list, "status", "nubeNumber=?", "60003333"));
		// Only the status-5 row is left, so deleting status 1 finds nothing and returns false.
		assertFalse(new NewFriendDao(app).deleteFriendStatusByNumber("60003333", "1"));
		new NewFriendDao(app).deleteNewFriendByNubenumber("60003333");
		assertNull(new NewFriendDao(app).getNewFriendByNubeNumber("60003333"));
	}

	@Test
	public void familyNumbers() {
		FamilyNumberDao family = new FamilyNumberDao(app);
		// Adding the same family number twice: the first insert returns a row URI, the second
		// returns null.
		assertNotNull(resolver.insert(uri("ADD_FAMILY_NUMBER", "60004444"), values("nubeNumber", "60004444", "isNews", 0)));
		assertNull(resolver.insert(uri("ADD_FAMILY_NUMBER", "60004444"), values("nubeNumber", "60004444", "isNews", 0)));
		assertTrue(family.existFamilyNumber("60004444"));

		family.updateRead("60004444");
		assertEquals("1", first(uri("QUERY_FAMILY_NUMBER"), "isNews", "nubeNumber=?", "60004444"));
		family.updateOperateTime("60004444");
		assertNotNull(first(uri("QUERY_FAMILY_NUMBER"), "timePoint", "nubeNumber=?", "60004444"));

		// a friend known only by phone has no nube number; family numbers that are not friends still list
		resolver.insert(uri("INSERT_LINKMAN_ITEM"), values("contactId", "c6", "number", "13900000006", "isMutualTrust", 1));
		// The phone-only friend has no nube number, so it does not keep 60004444 out of the
		// not-a-contact list.
		assertEquals("60004444", first(uri("QUERY_NO_CONTACT_FAMILY_NUMBER"), "nubeNumber", null));

		family.deleteFamilyNumbers(new ArrayList<String>(Arrays.asList("60004444")));
		assertFalse(family.existFamilyNumber("60004444"));
	}

	@Test
	public void noticesThreadsPagesAndUnreadCounts() throws Exception {
		NoticesDao notices = new NoticesDao(app);
		String id1 = notices.createSendFileNotice(ME, "60001234", null, "", 8, "hello", null, null);
		// The 5 ms sleep keeps the two send times apart, so the notices sort in a fixed order;
		// both go into one thread for the recipient.
		Thread.sleep(5);
		notices.createSendFileNotice(ME, "60001234", null, "", 8, "world", null, null);
		assertNotNull(id1);
		assertEquals(1, count(ProviderConstant.NETPHONE_THREADS_URI, null));
		String thread = first(ProviderConstant.NETPHONE_THREADS_URI, "id", "recipientIds=?", "60001234");
		// The notice read by its id under t_notices carries that thread's id.
		assertEquals(thread, first(uri("t_notices", id1), "threadsId", null));

		// With segments "0" and "1" the page query returns the newer "world", while the full list
		// starts with the older "hello".
		assertEquals("world", first(uri("QUERY_PAGE_NOTICES", thread, "0", "1"), "body", null));
		assertEquals("hello", first(uri("QUERY_ALL_NOTICES", thread), "body", null));

		// a received unread notice counts until all are marked read
		resolver.insert(ProviderConstant.NETPHONE_NOTICE_URI, values("id", "r1", "type", 2, "isNews", 1, "body", "new",
				"sender", "60001234", "threadsId", thread, "sendTime", System.currentTimeMillis() + 1000));
		// The notice's sendTime is 1 s ahead, so it is the thread's latest: the thread list shows
		// its body and unread flag until the update marks everything read.
		assertEquals("1", first(uri("COUNT_NEW_NOTICES"), "newNoticeCnt", null));
		assertEquals("new", first(uri("NETPHONE_THREADS_GETALL"), "body", null));
		assertEquals("1", first(uri("NETPHONE_THREADS_GETALL"), "isNews", null));
		// Empty values are enough; the update reports one row changed.
		assertEquals(1, resolver.update(uri("UPDATE_NEW_NOTICES_READ"), new ContentValues(), null, null));
		assertEquals("0", first(uri("COUNT_NEW_NOTICES"), "newNoticeCnt", null));
	}

	/** Inserts, reads, updates and deletes one row through a table's URI. */
	private void crud(Uri uri, String column, Object... kv) {
		// kv[1] is the expected read-back, so the checked column must be the first name in kv; the
		// update and delete have no selection, so the counts of 1 require the table to hold only
		// this row.
		assertNotNull(uri.toString(), resolver.insert(uri, values(kv)));
		assertEquals(uri.toString(), String.valueOf(kv[1]), first(uri, column, null));
		assertEquals(uri.toString(), 1, resolver.update(uri, values(column, "changed"), null, null));
		assertEquals(uri.toString(), "changed", first(uri, column, null));
		assertEquals(uri.toString(), 1, resolver.delete(uri, null, null));
		assertEquals(uri.toString(), 0, count(uri, null));
	}

	@Test
	public void otherTables() {
		crud(ProviderConstant.NETPHONE_CALLRECORDS_URI, "headUrl", "headUrl", "h", "nubeNumber", "60001234");
		crud(ProviderConstant.NETPHONE_DEVICE_URI, "nickName", "nickName", "tv", "nubeNum", "70000001", "status", 1);
		crud(ProviderConstant.NETPHONE_GROUP_URI, "gName", "gName", "g", "gid", "g1");
		crud(ProviderConstant.NETPHONE_GROUP_MEMBER_URI, "nickName", "nickName", "m", "gid", "g1");
		crud(ProviderConstant.NETPHONE_NUMBERCACHE_URI, "name", "name", "n", "number", "13800000001");
		crud(ProviderConstant.NETPHONE_ALARM_URI, "body", "body", "b", "nubeNum", "70000001");
		crud(ProviderConstant.NETPHONE_PUBLIC_NO_HISTORY_URI, "name", "name", "p", "publicNo", "1");
		crud(ProviderConstant.NETPHONE_PUBLIC_NO_CACHE_URI, "body", "body", "p", "publicNo", "1");
		crud(ProviderConstant.NETPHONE_SEARCH_HIS_URI, "keyword", "keyword", "k");
		crud(ProviderConstant.NETPHONE_MEET_HIS_URI, "name", "name", "m", "nubeNumber", "60001234");
		crud(ProviderConstant.NETPHONE_COLLECT_URI, "body", "body", "c", "operatorNube", "60001234");

		// the ones reached through their own paths
		assertNotNull(resolver.insert(uri("ADD_REPLYMSG"), values("body", "busy")));
		assertEquals("busy", first(uri("QUERY_REPLYMSG"), "body", null));
		assertEquals(1, resolver.delete(uri("DELETE_REPLYMSG"), "body=?", new String[] { "busy" }));
		// The first call inserts the member and the second updates the same gid and number, so the
		// nickname read back is "b".
		resolver.update(uri("GROUP_MEMBER_ADD_UPDATE"), values("gid", "g2", "nubeNumber", "60001234", "nickName", "a"), null, null);
		resolver.update(uri("GROUP_MEMBER_ADD_UPDATE"), values("gid", "g2", "nubeNumber", "60001234", "nickName", "b"), null, null);
		assertEquals("b", first(uri("QUERY_GROUP_MEMBER_ITEM", "g2", "60001234"), "nickName", null));
		dao.insertLinkman(friend("60001234", "13800000001", "张三"));
		resolver.insert(ProviderConstant.NETPHONE_COLLECT_URI, values("body", "c", "operatorNube", "60001234"));
		// With the friend present, the collection and call-record queries return the friend's name
		// for rows with its nube number; crud left both tables empty, so first() reads the new
		// row.
		assertEquals("张三", first(NetPhoneIpProvider.URI_QUERY_ALL_COLLECTION_RECORD, "name", null));
		resolver.insert(ProviderConstant.NETPHONE_CALLRECORDS_URI, values("nubeNumber", "60001234", "time", 1));
		assertEquals("张三", first(ProviderConstant.NETPHONE_CALLRECORDS_URI, "name", null));
	}

	@Test
	public void batchRunsInOneTransactionAndFriendsHaveTypes() throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(uri("INSERT_LINKMAN_ITEM"))
				.withValues(values("contactId", "b1", "nubeNumber", "60007777", "isMutualTrust", 1)).build());
		ops.add(ContentProviderOperation.newUpdate(uri("UPDATE_LINKMAN_ITEM")).withValue("name", "x")
				.withSelection("contactId=?", new String[] { "none" }).withExpectedCount(1).build());
		try {
			resolver.applyBatch(NetPhoneIpProvider.AUTHORITY, ops);
			// The update expects one row but matches none, so applyBatch must throw.
			fail();
		} catch (OperationApplicationException e) {
			// the update matched no row
		}
		// The insert ran before the failed update, yet no friend exists: the whole batch was
		// rolled back.
		assertFalse(dao.isNubeFriend("60007777"));
		ops.remove(1);
		resolver.applyBatch(NetPhoneIpProvider.AUTHORITY, ops);
		assertTrue(dao.isNubeFriend("60007777"));

		// The list path maps to the dir MIME type and the item path to the item type, both for
		// t_nubefriend.
		assertEquals("vnd.android.cursor.dir/t_nubefriend", resolver.getType(uri("NET_PHONE_LINKMANS_LIST")));
		assertEquals("vnd.android.cursor.item/t_nubefriend", resolver.getType(uri("NET_PHONE_LINKMANS_ITEM")));
	}

	@Test
	public void sharedPathsReachTheirOwnTables() {
		// the friends table: an update on its bare path changes nothing
		dao.insertLinkman(friend("60001234", "13800000001", "张三"));
		// An update on the bare table path returns -1 and leaves the name unchanged.
		assertEquals(-1, resolver.update(uri("t_nubefriend"), values("name", "x"), null, null));
		assertEquals("张三", first(uri("t_nubefriend"), "name", null));
		// new friends by status and number: no friend rows come back
		assertNull(resolver.query(uri("t_newfriend", "1", "60001234"), null, null, null, null));
		resolver.insert(ProviderConstant.NETPHONE_NEWFRIEND_URI, values("nubeNumber", "60001234", "status", 1));
		resolver.insert(ProviderConstant.NETPHONE_NEWFRIEND_URI, values("nubeNumber", "60001234", "status", 2));
		resolver.update(uri("t_newfriend", "1", "60001234"), values("isNews", 0), "nubeNumber=?", new String[] { "60001234" });
		// After the update on the status-1 path, one row is left for the number, with status 2 and
		// isNews 0.
		assertEquals("2", first(ProviderConstant.NETPHONE_NEWFRIEND_URI, "status", "nubeNumber=? and isNews=0", "60001234"));
		assertEquals(1, count(ProviderConstant.NETPHONE_NEWFRIEND_URI, null));

		// a saved collection is announced on the collection URI
		ShadowContentResolver shadow = shadowOf(resolver);
		// Cleared first, so the insert's own notification is the first entry.
		shadow.getNotifiedUris().clear();
		Uri row = resolver.insert(ProviderConstant.NETPHONE_COLLECT_URI, values("body", "c"));
		// Stripping the trailing numeric id from the row URI gives the collection URI's path.
		assertEquals(ProviderConstant.NETPHONE_COLLECT_URI.getPath(), row.getPath().replaceAll("/\\d+$", ""));
		assertEquals(row, shadow.getNotifiedUris().get(0).uri);
	}
}
