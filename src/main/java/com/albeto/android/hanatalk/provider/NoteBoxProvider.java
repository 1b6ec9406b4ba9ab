/*
 * Exposes the note_box table through a content provider on the com.albeto.android.hanatalk.notebox
 * authority, using the shared DatabaseHelper database. The bare authority addresses the whole
 * table, and a numeric segment addresses one row by _id. Insert behaves as an upsert keyed on
 * note_box_id and thread_id, so a repeated pair overwrites the existing row. Every write notifies
 * observers of the URI it touched, and query cursors are registered on the requested URI.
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

public class NoteBoxProvider extends ContentProvider {
    public static final String NOTE_BOX_TABLE = "note_box";

    private static final int NOTE_BOX = 0;
    private static final int NOTE_BOX_ID = 1;

    private static final String VND_DIR_NTS_NOTE_BOX = "vnd.android.cursor.dir/vnd.nts.notebox";
    private static final String VND_ITEM_NTS_NOTE_BOX = "vnd.android.cursor.item/vnd.nts.notebox";

    /**
     * An unregistered URI yields NO_MATCH, and every operation then throws
     * IllegalArgumentException.
     */
    private static final UriMatcher URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private SQLiteOpenHelper mOpenHelper;

    static {
        // '#' accepts one numeric segment, so /42 matches NOTE_BOX_ID and /abc matches nothing.
        URL_MATCHER.addURI("com.albeto.android.hanatalk.notebox",
                null, NOTE_BOX);
        URL_MATCHER.addURI("com.albeto.android.hanatalk.notebox",
                "#", NOTE_BOX_ID);
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = DatabaseHelper.getInstance(getContext());

        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (URL_MATCHER.match(uri)) {
            case NOTE_BOX:
                return VND_DIR_NTS_NOTE_BOX;
            case NOTE_BOX_ID:
                return VND_ITEM_NTS_NOTE_BOX;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri url, String[] projection, String where,
            String[] whereArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (URL_MATCHER.match(url)) {
            case NOTE_BOX:
                qb.setTables(NOTE_BOX_TABLE);
                break;
            case NOTE_BOX_ID:
                qb.setTables(NOTE_BOX_TABLE);
                // SQLiteQueryBuilder ANDs this id clause with the caller's where, so an item URI
                // can only narrow the result to that row.
                qb.appendWhere("(_id="
                        + url.getPathSegments().get(0) + ")");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + url);
        }

        Cursor ret = qb.query(mOpenHelper.getReadableDatabase(), projection,
                where, whereArgs, null, null, sortOrder);
        // Lets the cursor report a change when notifyChange fires for this URI.
        ret.setNotificationUri(getContext().getContentResolver(), url);

        return ret;
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        long rowId = -1;
        // Only the table URI accepts inserts; an item URI such as /3 throws
        // IllegalArgumentException.
        switch (URL_MATCHER.match(url)) {
            case NOTE_BOX:
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                // Both keys are unboxed from values, so each must be present and non-null, or a
                // NullPointerException is thrown before any write.
                String where = "note_box_id="
                        + values.getAsLong("note_box_id").longValue()
                        + " AND thread_id="
                        + values.getAsLong("thread_id").longValue();
                
                // A row that already holds this note_box_id and thread_id pair is overwritten, and
                // its existing _id is returned instead of adding a duplicate row.
                rowId = checkDuplication(db, where);
                if (rowId > 0) {
                	db.update(NOTE_BOX_TABLE, values, where, null);
                	url = ContentUris.withAppendedId(DatabaseConstants.NoteBox.CONTENT_URI, rowId);
                	getContext().getContentResolver().notifyChange(url, null);
                	return url;
                }
                
                // A -1 from insert skips the return, breaks out of the switch and reaches the
                // SQLException below.
                rowId = db.insert(NOTE_BOX_TABLE, null, values);
                if (rowId > 0) {
                    url = ContentUris.withAppendedId(DatabaseConstants.NoteBox.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(url, null);

                    return url;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + url);
        }

        throw new SQLException("Failed to insert row into " + url);
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        int count;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (URL_MATCHER.match(url)) {
            case NOTE_BOX:
                count = db.delete(NOTE_BOX_TABLE, where, whereArgs);
                break;
            case NOTE_BOX_ID:
                String segment = url.getPathSegments().get(0);
                // The caller's conditions are parenthesized before being ANDed with the _id, e.g.
                // /3 with where a=1 OR b=2 becomes _id=3 AND (a=1 OR b=2).
                count = db.delete(NOTE_BOX_TABLE,
                        "_id=" + segment
                                + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + url);
        }
        // Observers are notified even when nothing was deleted.
        getContext().getContentResolver().notifyChange(url, null);

        return count;
    }

    @Override
    public int update(Uri url, ContentValues values, String where,
            String[] whereArgs) {
        int count;

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (URL_MATCHER.match(url)) {
            case NOTE_BOX:
                count = db.update(NOTE_BOX_TABLE, values, where, whereArgs);
                break;
            case NOTE_BOX_ID:
                String segment = url.getPathSegments().get(0);
                // Follows the same id-plus-parenthesized-where pattern as delete, and whereArgs
                // bind to any '?' in where.
                count = db.update(NOTE_BOX_TABLE, values,
                        "_id=" + segment
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + url);
        }

        getContext().getContentResolver().notifyChange(url, null);

        return count;
    }
    
    /**
     * Returns the _id of the first note_box row matching the clause, or 0 if none match; the
     * cursor is closed on both paths.
     */
    private long checkDuplication(SQLiteDatabase db, String whereClause) {
        Cursor cursor = null;
        try {
            cursor = db.query(NOTE_BOX_TABLE, new String[] { "_id" },
                    whereClause, null, null, null, null);
            
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return (long) 0;
    }
}
