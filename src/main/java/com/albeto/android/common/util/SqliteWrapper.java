/*
 * Wraps ContentResolver query, insert, update and delete so that an SQLiteException is logged with
 * the operation name and URI, and the caller gets null or -1 back instead of the exception. A
 * separate helper does an update-then-insert directly on an SQLiteDatabase that the caller already
 * holds. Callers have to test each return value rather than catch.
 */
package com.albeto.android.common.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.albeto.android.common.util.log.Logger;

/**
 * ContentResolver calls that log an SQLiteException and return null / -1 instead of throwing.
 */
public class SqliteWrapper {
    private static final String TAG = "SqliteWrapper";

    public static Cursor query(Context context, ContentResolver resolver, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        try {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SQLiteException e) {
            Logger.e(TAG, "query " + uri + " : " + e.getMessage());
            // Null is the only sign of a failed query, so a caller must check it before touching
            // the cursor; exceptions of other types still reach the caller.
            return null;
        }
    }

    public static Uri insert(Context context, ContentResolver resolver, Uri uri, ContentValues values) {
        try {
            return resolver.insert(uri, values);
        } catch (SQLiteException e) {
            Logger.e(TAG, "insert " + uri + " : " + e.getMessage());
            return null;
        }
    }

    public static int update(Context context, ContentResolver resolver, Uri uri, ContentValues values,
            String where, String[] selectionArgs) {
        try {
            return resolver.update(uri, values, where, selectionArgs);
        } catch (SQLiteException e) {
            Logger.e(TAG, "update " + uri + " : " + e.getMessage());
            // -1 cannot be mistaken for a real row count, which is always zero or more.
            return -1;
        }
    }

    public static int delete(Context context, ContentResolver resolver, Uri uri, String where,
            String[] selectionArgs) {
        try {
            return resolver.delete(uri, where, selectionArgs);
        } catch (SQLiteException e) {
            Logger.e(TAG, "delete " + uri + " : " + e.getMessage());
            return -1;
        }
    }

    // 갱신된 행이 없으면 추가 (호출하는 쪽의 트랜잭션 안에서 실행됨)
    public static void insertOrUpdate(SQLiteDatabase db, String table, ContentValues values, String where) {
        // update returns the number of rows it changed, and only zero leads to the insert; e.g. a
        // where that matches no row adds one new row built from the same values.
        if (db.update(table, values, where, null) == 0) {
            db.insert(table, null, values);
        }
    }
}
