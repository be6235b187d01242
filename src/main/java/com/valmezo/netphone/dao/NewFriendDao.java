/*
 * Deletes and reads friend requests through the content resolver. Deletions go either through a
 * provider action that takes the number and status as path segments, or straight through the table
 * URI with a selection; the lookup returns only the number and status of the latest request.
 */
package com.valmezo.netphone.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.valmezo.netphone.bean.NewFriendBean;
import com.valmezo.netphone.column.NewFriendTable;
import com.valmezo.netphone.constant.ProviderConstant;

/**
 * The friend requests (t_newfriend) over NetPhoneIpProvider.
 */
public class NewFriendDao {

	private final ContentResolver resolver;

	public NewFriendDao(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * Deletes the requests of the nube number with this status; "-1" means every status but 5.
	 */
	public boolean deleteFriendStatusByNumber(String nubeNumber, String status) {
		// The selection is null because the number and status travel in the path, e.g.
		// uri("DELETE_FRIEND_ITEM", "123", "-1"); true when at least one row was deleted.
		return resolver.delete(NetPhoneDaoImpl.uri("DELETE_FRIEND_ITEM", nubeNumber, status), null, null) > 0;
	}

	public void deleteNewFriendByNubenumber(String nubeNumber) {
		// Unlike the method above, this removes every request of the number whatever its status.
		resolver.delete(ProviderConstant.NETPHONE_NEWFRIEND_URI,
				NewFriendTable.NEWFRIEND_COLUMN_NUBENUMBER + "=?", new String[] { nubeNumber });
	}

	/**
	 * The request of the nube number, or null.
	 */
	public NewFriendBean getNewFriendByNubeNumber(String nubeNumber) {
		NewFriendBean bean = null;
		// Sorting by id descending makes moveToFirst land on the newest request when the number
		// has several.
		Cursor cursor = resolver.query(NetPhoneDaoImpl.uri("QUERY_NEW_FRIEND_INFO"),
				new String[] { NewFriendTable.NEWFRIEND_COLUMN_NUBENUMBER, NewFriendTable.NEWFRIEND_COLUMN_STATUS },
				NewFriendTable.NEWFRIEND_COLUMN_NUBENUMBER + "=?", new String[] { nubeNumber },
				NewFriendTable.NEWFRIEND_COLUMN_ID + " desc");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				bean = new NewFriendBean();
				// Indexes 0 and 1 follow the projection order: number, then status.
				bean.setNubeNumber(cursor.getString(0));
				bean.setStatus(cursor.getInt(1));
			}
			cursor.close();
		}
		return bean;
	}
}
