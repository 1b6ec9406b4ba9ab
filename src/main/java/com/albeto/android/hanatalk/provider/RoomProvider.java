/*
 * Serves chat rooms and room members from the shared database through content URIs, each mapped by
 * the URI matcher to a code that picks the table and whether one row id narrows the request.
 * Member queries left-join the employee table, so column names the two tables share are qualified
 * first. Inserts act as upserts: a row is looked up by its natural key and updated if found, or
 * inserted if not. A member insert also writes an employee row from the same values. Each
 * successful write notifies the content resolver so that cursors registered by query can reload.
 */
package com.albeto.android.hanatalk.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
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

/**
 * Content provider for chat rooms and their members.
 */
public class RoomProvider extends ContentProvider {
    /**
     * Filled once in the static block below and only read afterwards, so every provider instance
     * shares it.
     */
    private static final UriMatcher URL_MATCHER;
    public static final String ROOM_TABLE = "room";
    public static final String ROOM_MEMBER_TABLE = "room_member";
    
    /**
     * Match codes used as the switch cases in getType, query, insert, delete and update; the bare
     * codes mean the whole table and the ID codes mean one row.
     */
    private static final int ROOM = 0;
    private static final int ROOM_ID = 1;
    private static final int ROOM_MEMBER = 2;
    private static final int ROOM_MEMBER_ID = 3;
    
    /**
     * MIME types returned by getType: the dir types describe a whole table and the item types a
     * single row.
     */
    private static final String VND_DIR_NTS_ROOM = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.nts.room";
    private static final String VND_ITEM_NTS_ROOM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.nts.room";
    private static final String VND_DIR_NTS_ROOM_MEMBER = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.nts.room.member";
    private static final String VND_ITEM_NTS_ROOM_MEMBER = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.nts.room.member";
    
    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * Set in onCreate; every read and write below goes through this helper.
     */
    private SQLiteOpenHelper mOpenHelper;
    
    static {
        // With NO_MATCH, an unregistered URI falls to the default branch of each switch, which
        // throws IllegalArgumentException.
        URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // A null path matches the bare authority, "#" matches one numeric segment, and "member/#"
        // puts the member id in the second segment.
        URL_MATCHER.addURI("com.albeto.android.hanatalk.room", null, ROOM);
        URL_MATCHER.addURI("com.albeto.android.hanatalk.room", "#", ROOM_ID);
        URL_MATCHER.addURI("com.albeto.android.hanatalk.room", "member", ROOM_MEMBER);
        URL_MATCHER.addURI("com.albeto.android.hanatalk.room", "member/#", ROOM_MEMBER_ID);
    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider started; the helper comes from
        // DatabaseHelper.getInstance, which SearchProvider also uses.
        mOpenHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (URL_MATCHER.match(uri)) {
        case ROOM:
            return VND_DIR_NTS_ROOM;
        case ROOM_ID:
            return VND_ITEM_NTS_ROOM;
        case ROOM_MEMBER:
            return VND_DIR_NTS_ROOM_MEMBER;
        case ROOM_MEMBER_ID:
            return VND_ITEM_NTS_ROOM_MEMBER;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = null;
        switch(URL_MATCHER.match(uri)) {
        case ROOM:
            c = getRoom(projection, selection, selectionArgs, sortOrder, null);
            break;
        case ROOM_ID:
            // For room/5 the path segments are ["5"], so the id is at index 0; for member/7 they
            // are ["member", "7"], so the member branch reads index 1.
            c = getRoom(projection, selection, selectionArgs, sortOrder,
                    uri.getPathSegments().get(0));
            break;
        case ROOM_MEMBER:
            c = getRoomMember(projection, selection, selectionArgs, sortOrder, null);
            break;
        case ROOM_MEMBER_ID:
            c = getRoomMember(projection, selection, selectionArgs, sortOrder,
                    uri.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        // Registering the requested URI ties this cursor to the notifyChange calls made by insert,
        // delete and update.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table;
        // Only the collection URIs can be inserted into; an id URI falls to the default branch and
        // throws.
        switch (URL_MATCHER.match(uri)) {
        case ROOM:
            table = ROOM_TABLE;
            break;
        case ROOM_MEMBER:
            table = ROOM_MEMBER_TABLE;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        // Runs before any write, so a request missing a key column throws SQLException and leaves
        // both tables unchanged.
        checkColumns(table, values);
        
        ContentValues tempValues;
        String selection;
        long duplication = 0;
        
        // A room's natural key is room_id plus thread_id; for room_id 3 and thread_id 9 the
        // selection is "room_id=3 AND thread_id=9".
        if(ROOM_TABLE.equals(table)) {
            selection 
                    = "room_id=" 
                        + values.getAsLong("room_id").longValue()
                        + " AND " 
                        + "thread_id=" 
                        + values.getAsLong("thread_id").longValue();
            
            duplication = checkDuplication(database, table, selection);
            // If a row matches, say _id 12, every matching row is updated and the URI
            // Room.CONTENT_URI with 12 appended is returned instead of inserting a second row.
            if(duplication > 0) {
                // update
                database.update(table, values, selection, null);
                Uri newUri = ContentUris.withAppendedId(DatabaseConstants.Room.CONTENT_URI, duplication);
                getContext().getContentResolver().notifyChange(newUri, null);
                return newUri;
            }
            
            // SQLiteDatabase.insert returns -1 on failure, so only a positive id counts as
            // success; otherwise control reaches the SQLException at the end.
            long rowId = database.insert(table, null, values);
            if (rowId > 0) {
                Uri newUri = ContentUris.withAppendedId(DatabaseConstants.Room.CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(newUri, null);
                return newUri;
            }
        } else if(ROOM_MEMBER_TABLE.equals(table)) {
            // Read from the caller's values, which still hold every key, before they are split
            // into employee and member copies.
            String empId = values.getAsString("emp_id");
            long roomId = values.getAsLong("room_id");
            long threadId = values.getAsLong("thread_id");
            
            // The employee copy has the member-only keys removed and any employee-only key whose
            // value is empty dropped.
            tempValues = getEmployeeValues(values);
            // The employee row is written only when the copy has more than one key and includes
            // name; the emp_id is quoted with sqlEscapeString, so ab'c becomes 'ab''c'.
            if(tempValues.size() > 1 && tempValues.containsKey("name")) {
                selection = "emp_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(empId));
                // Upserts the employee by emp_id; the insert result is not checked, so the member
                // write below runs either way.
                duplication = checkDuplication(database, "employee", selection);
                if(duplication > 0) {
                    database.update("employee", tempValues, selection, null);
                } else {
                    database.insert("employee", null, tempValues);
                }
            }
            
            // Dropping empty member-only values keeps an update from overwriting stored columns
            // with empty strings, because update leaves absent keys unchanged.
            tempValues = getRoomMemberValues(values);
            // The member key is room_id, emp_id and thread_id together, so the same employee in
            // two threads of one room gets two rows.
            selection = "room_id=" + roomId + " AND " + 
                    "emp_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(empId)) + " AND " + 
                    "thread_id=" + threadId;

            duplication = checkDuplication(database, table, selection);
            if(duplication > 0) {
                // update
                database.update(table, tempValues, selection, null);
                // Member URIs are built on MEMBER_CONTENT_URI using the member row's own _id.
                Uri newUri = ContentUris.withAppendedId(DatabaseConstants.Room.MEMBER_CONTENT_URI, duplication);
                getContext().getContentResolver().notifyChange(newUri, null);
                return newUri;
            }
            
            long rowId = database.insert(table, null, tempValues);
            if (rowId > 0) {
                Uri newUri = ContentUris.withAppendedId(DatabaseConstants.Room.MEMBER_CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(newUri, null);
                return newUri;
            }
        }
        
        // Reached only when insert returned a non-positive row id for either table.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count;
        String finalWhere = "";
        
        SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        
        switch (URL_MATCHER.match(uri)) {
        case ROOM:
            count = database.delete(ROOM_TABLE, where, whereArgs);
            break;
        case ROOM_ID:
            String roomId = uri.getPathSegments().get(0);
            // For room/5 with where "thread_id=?" the clause becomes "_id=5 AND (thread_id=?)";
            // the parentheses keep an OR inside the caller's clause from escaping the id check.
            finalWhere = "_id=" + roomId 
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
            
            count = database.delete(ROOM_TABLE, finalWhere, whereArgs);
            break;
        case ROOM_MEMBER:
            count = database.delete(ROOM_MEMBER_TABLE, where, whereArgs);
            break;
        case ROOM_MEMBER_ID:
            String memberId = uri.getPathSegments().get(1);
            finalWhere = "_id=" + memberId 
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

            count = database.delete(ROOM_MEMBER_TABLE, finalWhere, whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers of the requested URI are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count;
        String finalWhere = "";

        SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        
        switch (URL_MATCHER.match(uri)) {
        case ROOM:
            count = database.update(ROOM_TABLE, values, where, whereArgs);
            break;
        case ROOM_ID:
            String roomId = uri.getPathSegments().get(0);
            finalWhere = "_id=" + roomId 
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

            count = database.update(ROOM_TABLE, values, finalWhere, whereArgs);
            break;
        case ROOM_MEMBER:
            // Member rows cannot be changed through update; the upsert path in insert is the only
            // way to rewrite them.
            throw new UnsupportedOperationException("Update is not available in room_member table.");
        case ROOM_MEMBER_ID:
            throw new UnsupportedOperationException("Update is not available in room_member table.");
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * A null projection means the default column list ROOM_COLUMNS rather than every column.
     */
    private String[] handleNullRoomProjection(String[] projection) {
        return (projection == null) ? DatabaseConstants.Room.ROOM_COLUMNS : projection;
    }
    
    private String[] handleNullRoomMemberProjection(String[] projection) {
        return (projection == null) ? DatabaseConstants.Room.ROOM_MEMBERS_COLUMNS : projection;
    }
    
    /**
     * Qualifies _id and emp_id with the room_member table because the joined employee table has
     * both columns too; for example ["_id", "name"] becomes ["room_member._id", "name"]. Other
     * names pass through unchanged.
     */
    private String[] createRoomMemberProjection(String[] projection) {
        String[] columns = new String[projection.length];
        for(int index = 0; index < projection.length; index ++) {
            if("_id".equals(projection[index])) {
                columns[index] = ROOM_MEMBER_TABLE + "._id";
            } else if("emp_id".equals(projection[index])) {
                columns[index] = ROOM_MEMBER_TABLE + ".emp_id";
            } else {
                columns[index] = projection[index];
            }
        }
        
        return columns;
    }
    
    /**
     * When an id is given, appendWhere restricts the query to that row and buildQuery ANDs it with
     * the caller's selection; the selection arguments are bound by rawQuery.
     */
    private Cursor getRoom(String[] projection,
            String selection, String[] selectionArgs, String sortOrder, String id) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(ROOM_TABLE);
        if (id != null) {
            qb.appendWhere("(_id=" + id + ")");
        }
          
        final String limit = null;
        final String groupBy = null;
        final String having = null;
        final String queryString = qb.buildQuery(handleNullRoomProjection(projection),
                selection, selectionArgs, groupBy, having, sortOrder, limit);
        
        // The caller owns the returned cursor and must close it.
        return mOpenHelper.getReadableDatabase().rawQuery(queryString, selectionArgs);
    }// end getRoom()
    
    private Cursor getRoomMember(String[] projection,
            String selection, String[] selectionArgs, String sortOrder, String id) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The left join keeps members with no employee row; their employee columns come back null.
        qb.setTables(joinRoomMemberTable());
        if (id != null) {
            // Qualified because both joined tables have an _id column.
            qb.appendWhere("(" + ROOM_MEMBER_TABLE + "._id=" + id + ")");
        }
          
        final String limit = null;
        final String groupBy = null;
        final String having = null;
        final String queryString = qb.buildQuery(
                createRoomMemberProjection(handleNullRoomMemberProjection(projection)),
                selection, selectionArgs, groupBy, having, sortOrder, limit);
        
        return mOpenHelper.getReadableDatabase().rawQuery(queryString, selectionArgs);
    }// end getRoomMember()

    /**
     * Works on a copy so the caller's values, still needed for the employee copy, stay intact;
     * keys in neither column list stay in both copies.
     */
    private ContentValues getRoomMemberValues(final ContentValues values) {
        ContentValues results = new ContentValues(values);
        
        for(String key : DatabaseConstants.Employee.EMPLOYEE_ONLY_COLUMNS) {
            if(results.containsKey(key)) {
                results.remove(key);
            }
        }

        for(String key : DatabaseConstants.Room.ROOM_MEMBER_ONLY_COLUMNS) {
            if(results.containsKey(key)) {
                if(TextUtils.isEmpty(results.getAsString(key))) {
                    results.remove(key);
                }
            }
        }

        return results;
    }// end getRoomMemberValues()
    
    /**
     * Mirror of getRoomMemberValues with the two column lists swapped, so the employee copy never
     * carries member-only keys.
     */
    private ContentValues getEmployeeValues(final ContentValues values) {
        ContentValues results = new ContentValues(values);
        
        for(String key : DatabaseConstants.Room.ROOM_MEMBER_ONLY_COLUMNS) {
            if(results.containsKey(key)) {
                results.remove(key);
            }
        }

        for(String key : DatabaseConstants.Employee.EMPLOYEE_ONLY_COLUMNS) {
            if(results.containsKey(key)) {
                if(TextUtils.isEmpty(results.getAsString(key))) {
                    results.remove(key);
                }
            }
        }

        return results;
    }// end getEmployeeValues()
    
    /**
     * Checks only that the keys are present; any other table name passes without checks.
     */
    private void checkColumns(String table, ContentValues values) {
        if(ROOM_TABLE.equals(table)) {
            if(!values.containsKey("room_id")) {
                throw new SQLException("This table needs room_id column.");
            }
            if(!values.containsKey("thread_id")) {
                throw new SQLException("This table needs thread_id column.");
            }
        } else if(ROOM_MEMBER_TABLE.equals(table)) {
            if(!values.containsKey("room_id")) {
                throw new SQLException("This table needs room_id column.");
            }
            if(!values.containsKey("emp_id")) {
                throw new SQLException("This table needs emp_id column.");
            }
            if(!values.containsKey("thread_id")) {
                throw new SQLException("This table needs thread_id column.");
            }
        }
    }// end checkColumns()
    
    /**
     * Returns the _id of the first row matching the selection, or 0 when none does, and callers
     * treat 0 as no match; the finally block closes the cursor on both paths.
     */
    private Long checkDuplication(SQLiteDatabase db, String table, String selection) {
        Cursor result = null;
        
        try {
            result = db.query(table, new String[] { "_id" },
                    selection, null, null, null, null);
            
            if(result != null && result.moveToNext()) {
                return result.getLong(result.getColumnIndex("_id"));
            }
        } finally {
            if(result != null) {
                result.close();
            }
        }
        
        return 0L;
    }// end checkDuplication()
    
    /**
     * Produces "room_member LEFT JOIN employee ON room_member.emp_id=employee.emp_id"; it is
     * public and static so other code can build the same join.
     */
    public static String joinRoomMemberTable() {
        return RoomProvider.ROOM_MEMBER_TABLE
                + " LEFT JOIN "
                + "employee"
                + " ON "
                + RoomProvider.ROOM_MEMBER_TABLE + ".emp_id"
                + "="
                + "employee.emp_id";
    }
}// end class RoomProvider
