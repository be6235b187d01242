/*
 * Reads and changes the family numbers through the content resolver, each row picked by its
 * nubeNumber. Every call names a provider action as a path segment through NetPhoneDaoImpl.uri and
 * passes the number as a selection argument rather than in the SQL text.
 */
package com.valmezo.netphone.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

/**
 * The family numbers (t_family) over NetPhoneIpProvider.
 */
public class FamilyNumberDao {

	private final ContentResolver resolver;

	public FamilyNumberDao(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * Marks the family number read (isNews 1 means not new in t_family).
	 */
	public void updateRead(String nubeNumber) {
		ContentValues values = new ContentValues();
		values.put("isNews", 1);
		// The update hits every row with this nubeNumber; with no such row nothing changes and no
		// error is raised.
		resolver.update(NetPhoneDaoImpl.uri("UPDATE_FAMILY_ISNEW"), values, "nubeNumber=?", new String[] { nubeNumber });
	}

	/**
	 * Stores the time of the last call to the family number.
	 */
	public void updateOperateTime(String nubeNumber) {
		ContentValues values = new ContentValues();
		// timePoint is stored as epoch milliseconds from the device clock.
		values.put("timePoint", System.currentTimeMillis());
		resolver.update(NetPhoneDaoImpl.uri("UPDATE_FAMILY_NUMBER"), values, "nubeNumber=?", new String[] { nubeNumber });
	}

	public boolean existFamilyNumber(String nubeNumber) {
		boolean exist = false;
		// Only the row count is used, so a single column is asked for.
		Cursor cursor = resolver.query(NetPhoneDaoImpl.uri("QUERY_FAMILY_INFO_BY_NUBENUMBER"), new String[] { "id" },
				"nubeNumber=?", new String[] { nubeNumber }, null);
		// A null cursor is treated as not found.
		if (cursor != null) {
			exist = cursor.getCount() > 0;
			cursor.close();
		}
		return exist;
	}

	public void deleteFamilyNumber(String nubeNumber) {
		resolver.delete(NetPhoneDaoImpl.uri("DELETE_FAMILY_NUMBER"), "nubeNumber=?", new String[] { nubeNumber });
	}

	public void deleteFamilyNumbers(List<String> nubeNumbers) {
		// A null or empty list returns before any delete is sent.
		if (nubeNumbers == null || nubeNumbers.isEmpty()) {
			return;
		}
		// Builds one placeholder per number, e.g. three numbers give "nubeNumber in (?,?,?)", so
		// the placeholder count always equals the length of the argument array below.
		StringBuilder where = new StringBuilder("nubeNumber in (?");
		for (int i = 1; i < nubeNumbers.size(); i++) {
			where.append(",?");
		}
		where.append(")");
		resolver.delete(NetPhoneDaoImpl.uri("DELETE_FAMILY_NUMBER"), where.toString(),
				nubeNumbers.toArray(new String[nubeNumbers.size()]));
	}
}
