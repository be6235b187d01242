/*
 * Exposes two tables of one SQLite database through content URIs. The static UriMatcher maps each
 * path to a code, table() maps that code back to a table name, and each query, insert, update and
 * delete passes the caller's arguments straight to that table. Any other path makes table() throw
 * IllegalArgumentException.
 */
package com.cyleTro.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.cyleTro.bean.IMReceivedTable;
import com.cyleTro.bean.IMSendTable;

/**
 * im客户端消息表的ContentProvider：content://AUTHORITY/s_notices 为发送表，/r_notices 为接收表，
 * 数据库为IMNoticesDBHelper的imclient.sqlite。
 */
public class IMNoticesProvider extends ContentProvider {

	private static final int SEND = 1;
	private static final int RECEIVED = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// Only the bare table paths match. A URI with an appended segment, such as
		// .../s_notices/5, gets NO_MATCH and is rejected.
		MATCHER.addURI(IMNoticesDBHelper.AUTHORITY, IMSendTable.TABLENAME, SEND);
		MATCHER.addURI(IMNoticesDBHelper.AUTHORITY, IMReceivedTable.TABLENAME, RECEIVED);
	}

	private IMNoticesDBHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new IMNoticesDBHelper(getContext());
		return true;
	}

	private String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case SEND:
			return IMSendTable.TABLENAME;
		case RECEIVED:
			return IMReceivedTable.TABLENAME;
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return dbHelper.getdatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long row = dbHelper.getdatabase().insert(table(uri), null, values);
		// SQLite's insert returns -1 on failure, which is mapped to null here. On success, the
		// returned URI ends with the _id value taken from the inserted values, not with the SQLite
		// row number.
		return row < 0 ? null : Uri.withAppendedPath(uri, values.getAsString("_id"));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return dbHelper.getdatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return dbHelper.getdatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Every matched URI is reported with a directory MIME type, since no single-row URI is
		// registered.
		return "vnd.android.cursor.dir/" + table(uri);
	}
}
