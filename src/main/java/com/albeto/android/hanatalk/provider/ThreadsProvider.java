/*
 * Exposes one SQLite table, "threads", through two URI shapes: the bare authority for all rows and
 * authority/# for one row by _id. onCreate keeps the shared DatabaseHelper, and each call opens a
 * readable or writable database from it. Inserts are deduplicated on emp_id, so a second insert
 * for the same employee updates the existing row. Every write notifies observers, and query
 * cursors register on the requested URI so they see those notifications.
 */
package com.albeto.android.hanatalk.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.albeto.android.hanatalk.provider.DatabaseConstants.Threads;

public class ThreadsProvider extends ContentProvider {
	public static final String THREADS_TABLE = "threads";
	
	/**
	 * Built once in the static block at the end of the class; each operation rejects a URI it does
	 * not match with IllegalArgumentException.
	 */
	private static final UriMatcher URL_MATCHER;

	private static final String VND_ITEM_NTS_THREADS =
		ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.nts.threads";

	private static final String VND_DIR_NTS_THREADS =
		ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.nts.threads";

	private static final int THREADS_ID = 1;
	private static final int THREADS = 0;
	
	private SQLiteOpenHelper mOpenHelper;
	
	@Override
	public boolean onCreate() {
		// Only keeps the shared helper; no database is opened here, and returning true reports a
		// successful start.
		mOpenHelper = DatabaseHelper.getInstance(getContext());
		
		return true;
	}
	
	@Override
	public String getType(Uri url) {
		switch (URL_MATCHER.match(url)) {
		case THREADS:
			return VND_DIR_NTS_THREADS;
		case THREADS_ID:
			return VND_ITEM_NTS_THREADS;
		default:
			throw new IllegalArgumentException("Unknown URI " + url);
		}
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
	                    String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		switch (URL_MATCHER.match(uri)) {
		case THREADS:
			qb.setTables(THREADS_TABLE);
			break;
			
		case THREADS_ID:
			qb.setTables(THREADS_TABLE);
			
			// For the single-row URI the only path segment is the row id, e.g. .../threads/42 adds
			// (_id=42), which the builder ANDs with any caller selection.
			qb.appendWhere("(_id=" + uri.getPathSegments().get(0) + ")");
			
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		
		// Registers the cursor on the requested URI, so later notifyChange calls from insert,
		// update or delete make observers of it refresh.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		
		return c;
	}
	
	@Override
	public Uri insert(Uri url, ContentValues values) {
		// Only the table URI accepts inserts; a single-row URI is rejected.
		if (URL_MATCHER.match(url) != THREADS) {
			throw new IllegalArgumentException("Unknown URI " + url);
		}
		
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		String empId = "emp_id=?";
		String[] empIdArgs = new String[] {String.valueOf((String) values.get("emp_id"))};
		// An existing thread for the same employee is updated instead of duplicated
		long duplicateRowId = checkDuplication(db, empId, empIdArgs); 
		// checkDuplication returns the _id of the first row with the same emp_id, or 0 when there
		// is none; e.g. if row 7 already holds that emp_id, the values overwrite it and the
		// returned URI ends in /7.
		if (duplicateRowId > 0) {
			db.update(THREADS_TABLE, values, empId, empIdArgs);
			Uri threadUri = ContentUris.withAppendedId(Threads.CONTENT_URI, duplicateRowId);
			
			getContext().getContentResolver().notifyChange(threadUri, null);
			
			return threadUri;
		}
		
		// SQLiteDatabase.insert returns -1 on failure, so any result that is not positive falls
		// through to the SQLException below.
		long rowId = db.insert(THREADS_TABLE, null, values);
		
		if (rowId > 0) {
			Uri threadUrl = ContentUris.withAppendedId(Threads.CONTENT_URI, rowId);
			
			getContext().getContentResolver().notifyChange(threadUrl, null);
			
			return threadUrl;
		}
		
		throw new SQLException("Failed to insert a row into " + url);
	}
	
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		int count = -1;
		
		switch (URL_MATCHER.match(url)) {
		case THREADS:
			count = db.delete(THREADS_TABLE, where, whereArgs);
			
			break;
			
		case THREADS_ID:
			String threadId = url.getPathSegments().get(0);
			
			// The id from the path is always required; a caller clause is appended in parentheses
			// so its OR terms stay inside the id filter, e.g. where "read=0" becomes _id=42 AND
			// (read=0).
			count = db.delete(THREADS_TABLE, "_id=" + threadId
			                  + (!TextUtils.isEmpty(where) ?
			                     " AND (" + where + ")" : ""),
			                  whereArgs);
			
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URI " + url);
		}
		
		// Observers are notified on the request URI even when no row was deleted.
		getContext().getContentResolver().notifyChange(url, null);
		
		return count;
	}
	
	@Override
	public int update(Uri url, ContentValues values, String where,
	                  String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		int count = -1;
		
		switch (URL_MATCHER.match(url)) {
		case THREADS:
			count = db.update(THREADS_TABLE, values, where, whereArgs);
			
			break;
			
		case THREADS_ID:
			String threadId = url.getPathSegments().get(0);
			
			// Same id-plus-optional-clause rule as delete, so a caller clause can only narrow the
			// single row.
			count = db.update(THREADS_TABLE, values, "_id=" + threadId
			                  + (!TextUtils.isEmpty(where) ?
			                     " AND (" + where + ")" : ""),
			                  whereArgs);
			
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URI " + url);
		}
		
		getContext().getContentResolver().notifyChange(url, null);
		
		return count;
	}
	
	/**
	 * Queries only the _id column and returns the first match, or 0 when no row matches; the
	 * finally block closes the cursor on every path, including the early return.
	 */
	private Long checkDuplication(SQLiteDatabase db, String where, String[] whereArgs) { 
		Cursor cursor = null; 
		try { 
			cursor = db.query(THREADS_TABLE, new String[] {"_id"}, 
					where, whereArgs, null, null, null); 
			if (cursor != null) { 
				if (cursor.moveToNext()) {
					return cursor.getLong(cursor.getColumnIndex("_id"));
				}
			}
			return (long) 0;
		} finally { 
			if (cursor != null)
				cursor.close(); 
		} 
	}
	
	static {
		// NO_MATCH is the code match returns for unregistered URIs; the null path registers the
		// bare authority for the whole table, and "#" registers one numeric segment for a single
		// row.
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		
		URL_MATCHER.addURI("com.albeto.android.hanatalk.threads",
		                   null, THREADS);
		URL_MATCHER.addURI("com.albeto.android.hanatalk.threads",
		                   "#", THREADS_ID);
	}
}
