/*
 * Implements NetPhoneDao through the content resolver; each call names a provider action with
 * uri(), sometimes followed by a number as an extra segment. Lookups go through queryList, which
 * turns each cursor row into a ContactFriendPo, and the single-friend lookups take its first
 * element. Most writes also set syncStat to 0 so the row waits for upload.
 */
package com.valmezo.netphone.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * NetPhoneDao over NetPhoneIpProvider.
 */
public class NetPhoneDaoImpl implements NetPhoneDao {

	private final ContentResolver resolver;

	public NetPhoneDaoImpl(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * Appends each segment as its own encoded path element, e.g.
	 * uri("QUERY_LINKMAN_BY_NUBENUMBER", "123") gives the provider root followed by
	 * /QUERY_LINKMAN_BY_NUBENUMBER/123; package-private so the other DAOs here share it.
	 */
	static Uri uri(String... segments) {
		Uri.Builder builder = ProviderConstant.NETPHONE_URI.buildUpon();
		for (String segment : segments) {
			builder.appendPath(segment);
		}
		return builder.build();
	}

	@Override
	public ContactFriendPo queryFriendInfoByNube(String nubeNumber) {
		// A null or empty number returns null without a query.
		if (TextUtils.isEmpty(nubeNumber)) {
			return null;
		}
		List<ContactFriendPo> list = queryList(uri("QUERY_LINKMAN_BY_NUBENUMBER", nubeNumber));
		// When the provider returns several rows, only the first is kept.
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public ContactFriendPo queryFriendInfoByPhone(String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber)) {
			return null;
		}
		// The lookup by phone gives only a few columns; the whole row comes by its nube number.
		List<ContactFriendPo> list = queryList(uri("QUERY_LINKMAN_BY_PHONENUMBER", phoneNumber));
		// The second lookup can still yield null if no row is found by that nube number.
		return list.isEmpty() ? null : queryFriendInfoByNube(list.get(0).getNubeNumber());
	}

	@Override
	public void upDateNubeContactNameById(String contactId, String name, int syncFlag) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		// syncFlag is written as given, with no range check.
		values.put("syncStat", syncFlag);
		resolver.update(uri("UPDATE_CONTACT_INFO"), values, "contactId=?", new String[] { contactId });
	}

	@Override
	public void upDateNubeContactUserTypeById(String contactId, int userType) {
		ContentValues values = new ContentValues();
		values.put("userType", userType);
		values.put("syncStat", 0);
		resolver.update(uri("UPDATE_CONTACT_INFO"), values, "contactId=?", new String[] { contactId });
	}

	@Override
	public String getUserTypeByNumber(String contactId) {
		String userType = "";
		Cursor cursor = resolver.query(uri("QUERY_LINKMAN_ID"), new String[] { "userType" }, "contactId=?",
				new String[] { contactId }, null);
		if (cursor != null) {
			// moveToFirst is false when no row matches, and the isNull check keeps "" for a row
			// whose userType is null.
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				userType = cursor.getString(0);
			}
			cursor.close();
		}
		return userType;
	}

	@Override
	public void deleteNubeContactById(String contactId) {
		ContentValues values = new ContentValues();
		// The row stays in the table and is only flagged, so later reads must filter on isDeleted.
		values.put("isDeleted", 1);
		values.put("syncStat", 0);
		resolver.update(uri("DEL_NUBE_CONTACT_BY_ID"), values, "contactId=?", new String[] { contactId });
	}

	@Override
	public boolean matchContactBynubenumber(String nubeNumber) {
		boolean match = false;
		Cursor cursor = resolver.query(uri("MATCH_CONTACT_BYNUBENUMBER_ITEM"), new String[] { "contactId" },
				"nubeNumber=? and isMutualTrust in(0,1) and isDeleted=0", new String[] { nubeNumber }, null);
		if (cursor != null) {
			match = cursor.getCount() > 0;
			cursor.close();
		}
		return match;
	}

	@Override
	public void deleteLinkman(String nubeNumber) {
		resolver.delete(uri("DELETE_LINKMAN"), "nubeNumber=? and isMutualTrust=5", new String[] { nubeNumber });
	}

	@Override
	public void updateLinkmanStatus(String nubeNumber) {
		ContentValues values = new ContentValues();
		// Moving 5 to 1 makes the row count as a friend in matchContactBynubenumber.
		values.put("isMutualTrust", 1);
		values.put("syncStat", 0);
		resolver.update(uri("UPDATE_LINKMAN_STATUS_ITEM"), values, "nubeNumber=? and isMutualTrust=5",
				new String[] { nubeNumber });
	}

	@Override
	public boolean insertLinkman(ContactFriendPo po) {
		ContentValues values = new ContentValues();
		values.put("name", po.getName());
		values.put("nickname", po.getNickname());
		values.put("number", po.getNumber());
		values.put("nubeNumber", po.getNubeNumber());
		values.put("headUrl", po.getHeadUrl());
		values.put("sex", po.getSex());
		values.put("contactUserId", po.getUid());
		Uri result = resolver.insert(uri("INSERT_GALNEFEN_LINKMAN"), values);
		LogUtil.d("insertLinkman " + po.getNubeNumber() + " " + result);
		// A null result from insert is reported as false.
		return result != null;
	}

	@Override
	public List<ContactFriendPo> getLocationLinkmanData() {
		return queryList(uri("GET_APP_LINKMAN_LOCAL_FIND_DATA_NEW"));
	}

	@Override
	public String getNumber(String nubeNumber) {
		ContactFriendPo po = queryFriendInfoByNube(nubeNumber);
		return po == null ? null : po.getNumber();
	}

	@Override
	public boolean isNubeFriend(String nubeNumber) {
		// Runs the full row query just to test for existence.
		return queryFriendInfoByNube(nubeNumber) != null;
	}

	private List<ContactFriendPo> queryList(Uri uri) {
		List<ContactFriendPo> list = new ArrayList<ContactFriendPo>();
		// A null projection takes whatever columns the provider returns for this action, so any
		// field may be missing.
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			ContactFriendPo po = new ContactFriendPo();
			// The id is read from _id when the cursor has it, otherwise from contactId.
			po.setContactId(getString(cursor, cursor.getColumnIndex("_id") >= 0 ? "_id" : "contactId"));
			po.setName(getString(cursor, "name"));
			po.setNickname(getString(cursor, "nickname"));
			po.setNumber(getString(cursor, "number"));
			po.setNubeNumber(getString(cursor, "nubeNumber"));
			po.setHeadUrl(getString(cursor, "headUrl"));
			po.setSex(getString(cursor, "sex"));
			po.setUid(getString(cursor, "contactUserId"));
			list.add(po);
		}
		cursor.close();
		return list;
	}

	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		// An absent column gives null instead of calling getString with index -1.
		return index < 0 ? null : cursor.getString(index);
	}
}
