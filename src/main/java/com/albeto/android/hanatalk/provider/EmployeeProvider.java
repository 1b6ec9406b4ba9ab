/*
 * Exposes the employee table through a content provider that accepts two URI shapes: the bare
 * authority for the whole table, and authority/# for a single row by _id. Every operation runs on
 * the database of the shared DatabaseHelper, and each write calls notifyChange so cursors returned
 * by query, which register on their URI, learn that the data changed. insert works as an upsert
 * keyed on emp_id: checkDuplication first looks for an existing row, and when one is found the
 * values are written into it instead of a second row being added.
 */
package com.albeto.android.hanatalk.provider;

import android.content.ContentProvider;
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

public class EmployeeProvider extends ContentProvider {

	public static final String EMPLOYEE_TABLE = "employee";
	
	private SQLiteOpenHelper mOpenHelper;
	
	private static final int EMPLOYEE = 0;
	private static final int EMPLOYEE_ID = 1;

	private static final UriMatcher URL_MATCHER;	
	
	private static final String VND_DIR_NTS_EMPLOYEE = "vnd.android.cursor.dir/vnd.nts.employee";	
	private static final String VND_ITEM_NTS_EMPLOYEE = "vnd.android.cursor.item/vnd.nts.employee";
	
	
	static {
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URL_MATCHER.addURI("com.albeto.android.hanatalk.employee", null, EMPLOYEE);		
		// # matches only a numeric path segment, so for EMPLOYEE_ID the segment later read with
		// getPathSegments().get(0) is all digits when it is concatenated into the _id clause.
		URL_MATCHER.addURI("com.albeto.android.hanatalk.employee", "#", EMPLOYEE_ID);
	}
	
	
	@Override
	public boolean onCreate() {
		// Only the helper is fetched here; the database itself is opened by the first
		// getReadableDatabase or getWritableDatabase call.
		mOpenHelper = DatabaseHelper.getInstance(getContext());
		
		return true;
	}

	@Override
	public String getType(Uri url) {
		int count = URL_MATCHER.match(url);
		
		switch (count) {
			case EMPLOYEE_ID:
				return VND_ITEM_NTS_EMPLOYEE;
			case EMPLOYEE:
				return VND_DIR_NTS_EMPLOYEE;
			default:
				throw new IllegalArgumentException("Unknown URI " + url);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection, String[] selectionArgs, String sort) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor ret;
		
		switch (URL_MATCHER.match(url)) {
			case EMPLOYEE_ID:
				qb.setTables(EMPLOYEE_TABLE);
				qb.appendWhere("(_id=" + url.getPathSegments().get(0) + ")");
				break;
	
			case EMPLOYEE:
				qb.setTables(EMPLOYEE_TABLE);
				break;
				
			default:
				throw new IllegalArgumentException("Unknown URI " + url);
		}
		
		// SQLiteQueryBuilder joins the appended _id condition to the caller's selection with AND,
		// so a single-row URI still honours the extra filter.
		ret = qb.query(mOpenHelper.getReadableDatabase(), projectionIn, selection, selectionArgs, null, null, sort);

		ret.setNotificationUri(getContext().getContentResolver(), url);
		
		return ret;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri url, ContentValues values) {
		int matchResult = URL_MATCHER.match(url);
		if (matchResult != EMPLOYEE) {
			throw new IllegalArgumentException("Unknown URI " + url);
		}

		SQLiteDatabase emp_db = mOpenHelper.getWritableDatabase();

		String where = "emp_id=?";
		// If values has no emp_id, getAsString returns null and String.valueOf turns it into the
		// text "null", which then becomes the lookup argument.
		String[] whereArgs = new String[] { String.valueOf(values.getAsString("emp_id")) };

		// A result above 0 means a row with this emp_id exists. The update then rewrites every row
		// with that emp_id, but the returned URI carries only the first _id found.
		long rowId = checkDuplication(emp_db, where, whereArgs);
		if (rowId > 0) {
			emp_db.update(EMPLOYEE_TABLE, values, where, whereArgs);
			
			Uri uri = ContentUris.withAppendedId(DatabaseConstants.Employee.CONTENT_URI, rowId);
			
			getContext().getContentResolver().notifyChange(uri, null);
			
			return uri;
		}

		// SQLiteDatabase.insert returns -1 on failure, which skips this branch and reaches the
		// SQLException below.
		rowId = emp_db.insert(EMPLOYEE_TABLE, null, values);
		if (rowId > 0) {
			Uri empUri = ContentUris.withAppendedId(DatabaseConstants.Employee.CONTENT_URI, rowId);
			
			getContext().getContentResolver().notifyChange(empUri, null);
			
			return empUri;
		}

		throw new SQLException("Failed to insert row into " + url);
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		int count;
		String rowId;

		SQLiteDatabase emp_db = mOpenHelper.getWritableDatabase();
		int matchResult = URL_MATCHER.match(url);

		switch (matchResult) {
			case EMPLOYEE:
				count = emp_db.delete(EMPLOYEE_TABLE, where, whereArgs);
				break;
				
			case EMPLOYEE_ID:
				rowId = url.getPathSegments().get(0);
				// The caller's clause is wrapped in parentheses so an OR inside it cannot escape
				// the _id limit: a URI ending in 5 with where "a=1 OR b=2" gives "_id=5 AND (a=1
				// OR b=2)".
				count = emp_db.delete(EMPLOYEE_TABLE, "_id=" + rowId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + url);
		}

		// The request URI is notified even when count is 0.
		getContext().getContentResolver().notifyChange(url, null);

		return count;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		int count;
		String rowId;

		SQLiteDatabase emp_db = mOpenHelper.getWritableDatabase();
		int matchResult = URL_MATCHER.match(url);

		switch (matchResult) {
			case EMPLOYEE:
				count = emp_db.update(EMPLOYEE_TABLE, values, where, whereArgs);
				break;
				
			case EMPLOYEE_ID:
				rowId = url.getPathSegments().get(0);
				count = emp_db.update(EMPLOYEE_TABLE, values, "_id=" + rowId + (!TextUtils.isEmpty(where) ? " AND ("+ where + ')' : ""), whereArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + url);
		}

		getContext().getContentResolver().notifyChange(url, null);

		return count;
	}
	
	/**
	 * 중복 데이터 확인
	 * 
	 * @param db	database instance
	 * @param where	where clause
	 * @param whereArgs	where clause arguments
	 * 
	 * @return	데이터가 존재할경우 _id 값
	 */
	private Long checkDuplication(SQLiteDatabase db, String where, String[] whereArgs) {
		Cursor c = null;
		try {
			c = db.query(EMPLOYEE_TABLE, new String[] {"_id"}, where, whereArgs, null, null, null);

			if( c != null && c.moveToNext() ) {
				int index = c.getColumnIndex("_id");

				return c.getLong(index);
			}
		} finally {
			// Closing in finally releases the cursor both when the return inside try runs and when
			// the query throws.
			if( c != null ) c.close();
		}

		return 0L;
	}	
}
