/*
 * Serves two SQLite tables, chat and chat_result, through content URIs under the Chat authority.
 * URL_MATCHER turns each URI into one of four codes, and every operation switches on that code to
 * pick the table and, for item URIs, an _id filter. insert works as an upsert: it builds a where
 * clause from key columns, asks checkDuplication for an existing _id, and then updates that row or
 * inserts a new one. Query cursors watch the request URI, and insert, update and delete call
 * notifyChange so that watching cursors can requery. isOutgoingMessage is a static helper for
 * callers that already hold a database.
 */
package com.albeto.android.hanatalk.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class ChatProvider extends ContentProvider {

    public static final String CHAT_TABLE = "chat";
    public static final String CHAT_RESULT_TABLE = "chat_result";
    /**
     * Filled once in the static block below. Any URI that was never registered matches NO_MATCH
     * and ends in the throwing default branches.
     */
    private static final UriMatcher URL_MATCHER;

    /**
     * These codes only need to be distinct and to agree with the switch cases below.
     */
    private static final int CHAT = 0;
    private static final int CHAT_ID = 1;
    private static final int CHAT_RESULT = 2;
    private static final int CHAT_RESULT_ID = 3;

    private static final String VND_DIR_NTS_CHAT =
					"vnd.android.cursor.dir/vnd.nts.chat";
    private static final String VND_ITEM_NTS_CHAT =
			"vnd.android.cursor.item/vnd.nts.chat";
    private static final String VND_DIR_NTS_CHAT_RESULT =
					"vnd.android.cursor.dir/vnd.nts.chat.result";
    private static final String VND_ITEM_NTS_CHAT_RESULT =
			"vnd.android.cursor.item/vnd.nts.chat.result";

    static {
    	URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
       	URL_MATCHER.addURI(DatabaseConstants.Chat.AUTHORITY, null, CHAT);
    	URL_MATCHER.addURI(DatabaseConstants.Chat.AUTHORITY, "#", CHAT_ID);
    	URL_MATCHER.addURI(DatabaseConstants.Chat.AUTHORITY, "result",
															CHAT_RESULT);
    	URL_MATCHER.addURI(DatabaseConstants.Chat.AUTHORITY, "result/#",
													CHAT_RESULT_ID);
    }
    
    /**
     * Assigned in onCreate from DatabaseHelper.getInstance and used by every read and write below.
     */
    private SQLiteOpenHelper mOpenHelper;

    @Override
	public boolean onCreate() {
		mOpenHelper = DatabaseHelper.getInstance(getContext());
		return true;
	}
	
	@Override
	public String getType(Uri uri) {
		// Directory URIs report the dir MIME types and id URIs report the item types. Unknown URIs
		// throw rather than returning null.
		switch (URL_MATCHER.match(uri)) {
        case CHAT:
            return VND_DIR_NTS_CHAT;
        case CHAT_ID:
            return VND_ITEM_NTS_CHAT;
        case CHAT_RESULT:
            return VND_DIR_NTS_CHAT_RESULT;
        case CHAT_RESULT_ID:
            return VND_ITEM_NTS_CHAT_RESULT;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

    @Override
	public Cursor query(Uri url, String[] projectionIn, String selection,
								String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (URL_MATCHER.match(url)) {
    	case CHAT:
    		qb.setTables(CHAT_TABLE);
    		break;
	    case CHAT_ID:
	    	qb.setTables(CHAT_TABLE);
	    	// For chat/15 the id is path segment 0. For result/7, segment 0 is "result", so the id
	    	// is taken from segment 1.
	    	qb.appendWhere("(_id=" + url.getPathSegments().get(0) + ")");
	    	break;
	    case CHAT_RESULT:
	    	qb.setTables(CHAT_RESULT_TABLE);
	    	break;
    	case CHAT_RESULT_ID:
    		qb.setTables(CHAT_RESULT_TABLE);
    		qb.appendWhere("(_id=" + url.getPathSegments().get(1) + ")");
    		break;
    	default:
            throw new IllegalArgumentException("Unknown URI " + url);
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = qb.query(db, projectionIn, selection, selectionArgs,
        												null, null, sortOrder);
        // Registering the request URI means a later notifyChange on that URI from insert, update
        // or delete marks this cursor's data as changed.
        cursor.setNotificationUri(
        			getContext().getContentResolver(), url);

        return cursor;
    }

    @Override
	public Uri insert(Uri url, ContentValues initialValues) {

    	String tableName;
    	// Only directory URIs are accepted for insert. A URI that already carries an id falls to
    	// the default branch and throws.
    	switch (URL_MATCHER.match(url)) {
    	case CHAT:
    		tableName = CHAT_TABLE;
    		break;
    	case CHAT_RESULT:
    		tableName = CHAT_RESULT_TABLE;
    		break;
    	default:
    		throw new IllegalArgumentException("Unknown URI " + url);
    	}

    	SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    	// initialValues must carry all six of these keys, because each getAsLong or getAsInteger
    	// result is unboxed into a primitive.
    	if (CHAT_TABLE.equals(tableName)) {
    		long threadId = initialValues.getAsLong(DatabaseConstants.Chat.THREAD_ID);
    		long roomId = initialValues.getAsLong(DatabaseConstants.Chat.ROOM_ID);
    		long chatId = initialValues.getAsLong( DatabaseConstants.Chat.CHAT_ID);
    		long transactionKey
    			= initialValues.getAsLong(DatabaseConstants.Chat.TRANSACTION_KEY);
    		long sendDate = initialValues.getAsLong(DatabaseConstants.Chat.SEND_YMDT);
    		int osType = initialValues.getAsInteger(DatabaseConstants.Chat.OS_TYPE);

    		// Match by transaction key for sent messages or os type 2, otherwise by chat id
    		String args;
    		// Example: transactionKey 42 with sendDate 0 and osType 2 matches on thread, room and
    		// trx_key. transactionKey 0 always matches on chat_id, whatever the other two values
    		// are.
    		if((transactionKey != 0)
    			&& (sendDate > 0 || osType == 2)) {
    			args = DatabaseConstants.Chat.THREAD_ID + "=" + threadId
    				+ " AND " + DatabaseConstants.Chat.ROOM_ID +"=" + roomId
    				+ " AND " + DatabaseConstants.Chat.TRANSACTION_KEY
    				+ "=" + transactionKey;
    		} else {
    			args = DatabaseConstants.Chat.THREAD_ID + "=" + threadId
				+ " AND " + DatabaseConstants.Chat.ROOM_ID +"=" + roomId
				+ " AND " + DatabaseConstants.Chat.CHAT_ID + "=" + chatId;
    		}

    		// A positive id means a matching row exists. The update reuses the same where clause,
    		// so it changes every row that matches, while the returned URI carries only the first
    		// _id.
    		long id = checkDuplication(db, tableName, args);
    		if(id > 0) {
    			db.update(tableName, initialValues, args, null);
    			url = ContentUris.withAppendedId(DatabaseConstants.Chat.CONTENT_URI, id);
    			getContext().getContentResolver().notifyChange(url, null);
    			return url;
    		}

    		// SQLiteDatabase.insert returns -1 on failure. That skips this branch and reaches the
    		// SQLException at the end.
    		long rowId = db.insert(tableName, null, initialValues);
			if(rowId > 0) {
				url = ContentUris.withAppendedId(
						DatabaseConstants.Chat.CONTENT_URI, rowId);
    			getContext().getContentResolver().notifyChange(url, null);
    			return url;
    		}
    	} else if (CHAT_RESULT_TABLE.equals(tableName)) {

    		long threadId = initialValues.getAsLong(
    					DatabaseConstants.Chat.THREAD_ID);
    		long roomId = initialValues.getAsLong(DatabaseConstants.Chat.ROOM_ID);
    		long chatId = initialValues.getAsLong( DatabaseConstants.Chat.CHAT_ID);
    		String emplyeeId = initialValues.getAsString(
    						DatabaseConstants.Chat.EMPLOYEE_ID);
    		// The employee id is quoted through sqlEscapeString, while the numeric ids are
    		// concatenated as they are. String.valueOf turns a missing employee id into the text
    		// "null".
    		String args = DatabaseConstants.Chat.EMPLOYEE_ID + "="
    			+ DatabaseUtils.sqlEscapeString(String.valueOf(emplyeeId))
    			+ " AND " + DatabaseConstants.Chat.ROOM_ID + "=" + roomId
    			+ " AND " + DatabaseConstants.Chat.CHAT_ID + "=" + chatId
    			+ " AND " + DatabaseConstants.Chat.THREAD_ID + "=" + threadId;
    		long id = checkDuplication(db, tableName, args);
    		if(id > 0) {
    			db.update(tableName, initialValues, args, null);
    			url = ContentUris.withAppendedId(DatabaseConstants.Chat.RESULT_CONTENT_URI, id);
    			getContext().getContentResolver().notifyChange(url, null);
    			return url;
    		}

    		long rowId = db.insert(tableName, null, initialValues);
			if(rowId > 0) {
				url = ContentUris.withAppendedId(
						DatabaseConstants.Chat.RESULT_CONTENT_URI, rowId);
    			getContext().getContentResolver().notifyChange(url, null);
    			return url;
			}
    	}

    	// Reached when either table's insert yields no positive row id.
    	throw new SQLException("Failed to insert row into " + url);
    }

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;

        // For item URIs, the caller's where clause is wrapped in parentheses and joined with AND.
        // Example: chat/15 with where "state=1" deletes using "_id=15 AND (state=1)".
        switch (URL_MATCHER.match(url)) {
        case CHAT:
            count = db.delete(CHAT_TABLE, where, whereArgs);
            break;
        case CHAT_ID:
            count = db.delete(CHAT_TABLE, "_id=" + url.getPathSegments().get(0)
            		+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        case CHAT_RESULT:
        	count = db.delete(CHAT_RESULT_TABLE, where, whereArgs);
        	break;
        case CHAT_RESULT_ID:
        	count = db.delete(CHAT_RESULT_TABLE, "_id="
        		+ url.getPathSegments().get(1)
        		+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
        		whereArgs);
        	break;
        default:
            throw new IllegalArgumentException("Unknown URI " + url);
        }

        // Observers are notified on every delete, even when count is 0.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

	@Override
	public int update(Uri url, ContentValues values, String where,
												String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;

        // Follows the same URI-to-clause rules as delete. The count is the number of rows the
        // database reports as changed.
        switch (URL_MATCHER.match(url)) {
        case CHAT:
        	count = db.update(CHAT_TABLE, values, where, whereArgs);
        	break;
        case CHAT_ID:
        	count = db.update(CHAT_TABLE, values,
        					"_id=" + url.getPathSegments().get(0)
        					+ (!TextUtils.isEmpty(where) ? " AND (" + where
        					+ ')' : ""), whereArgs);
        	break;
        case CHAT_RESULT:
        	count = db.update(CHAT_RESULT_TABLE, values, where, whereArgs);
        	break;
        case CHAT_RESULT_ID:
        	count = db.update(CHAT_RESULT_TABLE, values,
        					"_id=" + url.getPathSegments().get(1)
        					+ (!TextUtils.isEmpty(where) ? " AND (" + where +
        					')' : ""), whereArgs);
        	break;
        default:
            throw new IllegalArgumentException("Unknown URI " + url);
        }

        getContext().getContentResolver().notifyChange(url, null);
        return count;
	}

	/**
	 * Returns the _id of the first row matching where, or 0 when none matches. Callers treat only
	 * id > 0 as a hit. The finally block closes the cursor even on the early return.
	 */
	private long checkDuplication(SQLiteDatabase db,
								String table, String where) {

		Cursor cursor = null;
		try {
			cursor = db.query(table,
					new String[]{DatabaseConstants.Chat._ID},
					where, null, null, null, null);
			if((cursor != null) && cursor.moveToFirst()) {
				return cursor.getLong(cursor.getColumnIndex(
						DatabaseConstants.Chat._ID));
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return 0;
	}
	
	/**
	 * Reads send_ymdt from the first chat row matching where. It is true only when that value is
	 * positive, and false when it is zero, negative, or no row matches. This is the same sendDate
	 * > 0 test that insert uses when choosing a match key.
	 */
	public static boolean isOutgoingMessage(SQLiteDatabase db, String where) {
		Cursor cursor = null;
		try {
			cursor = db.query(CHAT_TABLE,
					new String[]{DatabaseConstants.Chat.SEND_YMDT},
					where, null, null, null, null);
			if((cursor != null) && cursor.moveToFirst()) {
				if(cursor.getLong(cursor.getColumnIndex(
						DatabaseConstants.Chat.SEND_YMDT)) > 0) {
					return true;
				}
				return false;
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
}
