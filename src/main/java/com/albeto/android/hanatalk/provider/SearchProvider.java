/*
 * Serves search entries through content URIs and stores them in the search table of the shared
 * database, with an employee row written from the same insert. The URI matcher picks either the
 * whole table or one row by id. Queries left-join the employee table, qualifying the column names
 * the two tables share. An insert upserts the employee when name and other data are present, then
 * upserts the search row keyed on emp_id and thread_id. Each successful write notifies the content
 * resolver for the URIs that query registers.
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
 * Search provider.
 */
public class SearchProvider extends ContentProvider {
    /**
     * Built once in the static block and only read afterwards, so all instances share it.
     */
    private static final UriMatcher URL_MATCHER;
    public static final String SEARCH_TABLE = "search";
    
    /**
     * Match codes used in every switch below: the whole table or one row by id.
     */
    private static final int SEARCH = 0;
    private static final int SEARCH_ID = 1;
    
    /**
     * Returned by getType for the whole table and for a single row.
     */
    private static final String VND_DIR_NTS_SEARCH = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.nts.search";
    private static final String VND_ITEM_NTS_SEARCH = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.nts.search";
    
    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    private SQLiteOpenHelper mOpenHelper;
    
    static {
        // Unregistered URIs match NO_MATCH and reach the default branches, which throw
        // IllegalArgumentException.
        URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URL_MATCHER.addURI("com.albeto.android.hanatalk.search", null, SEARCH);
        URL_MATCHER.addURI("com.albeto.android.hanatalk.search", "#", SEARCH_ID);
    }

    @Override
    public boolean onCreate() {
        // Uses the same DatabaseHelper.getInstance as RoomProvider, so the employee table written
        // here is the one RoomProvider joins.
        mOpenHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (URL_MATCHER.match(uri)) {
        case SEARCH:
            return VND_DIR_NTS_SEARCH;
        case SEARCH_ID:
            return VND_ITEM_NTS_SEARCH;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = null;
        switch(URL_MATCHER.match(uri)) {
        case SEARCH:
            c = getSearchMember(projection, selection, selectionArgs, sortOrder, null);
            break;
        case SEARCH_ID:
            // The id URI has a single path segment, so the id is at index 0.
            c = getSearchMember(projection, selection, selectionArgs, sortOrder,
                    uri.getPathSegments().get(0));
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        // Ties the cursor to the notifyChange calls made by insert, delete and update.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table;
        switch (URL_MATCHER.match(uri)) {
        // Only the collection URI accepts inserts; an id URI throws.
        case SEARCH:
            table = SEARCH_TABLE;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        // Missing emp_id or thread_id throws SQLException before anything is written.
        checkColumns(values);
        
        ContentValues tempValues;
        String selection;
        String empId;
        long threadId;
        long duplication = 0;
        
        // Read from the caller's values before the employee and search copies are split off.
        empId = values.getAsString("emp_id");
        threadId = values.getAsLong("thread_id");
        tempValues = getEmployeeValues(values);
        
        // The employee row is written only when the copy has more than one key and includes name;
        // otherwise existing employee data is left alone.
        if(tempValues.size() > 1 && tempValues.containsKey("name")) {
            selection = "emp_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(empId));
            duplication = checkDuplication(database, "employee", selection);
            if(duplication > 0) {
                database.update("employee", tempValues, selection, null);
            } else {
                database.insert("employee", null, tempValues);
            }
        }
        
        tempValues = getSearchMemberValues(values);
        // The search key is emp_id plus thread_id; for emp_id ab'c and thread_id 4 the selection
        // is "emp_id='ab''c' AND thread_id=4".
        selection = "emp_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(empId)) + " AND " + 
                "thread_id=" + threadId;

        duplication = checkDuplication(database, table, selection);
        // An existing match is updated and its _id appended to Search.CONTENT_URI, so repeated
        // inserts do not create duplicates.
        if(duplication > 0) {
            // update
            database.update(table, tempValues, selection, null);
            Uri newUri = ContentUris.withAppendedId(DatabaseConstants.Search.CONTENT_URI, duplication);
            getContext().getContentResolver().notifyChange(newUri, null);
            return newUri;
        }
        
        // Only a positive row id counts as success, because insert returns -1 on failure.
        long rowId = database.insert(table, null, tempValues);
        if (rowId > 0) {
            Uri newUri = ContentUris.withAppendedId(DatabaseConstants.Search.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(newUri, null);
            return newUri;
        }
        
        // Reached only when the insert returned a non-positive row id.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count;
        String finalWhere = "";
        
        SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        
        switch (URL_MATCHER.match(uri)) {
        case SEARCH:
            count = database.delete(SEARCH_TABLE, where, whereArgs);
            break;
        case SEARCH_ID:
            String memberId = uri.getPathSegments().get(0);
            // For search/8 with where "name=?" the clause becomes "_id=8 AND (name=?)", with the
            // caller's clause parenthesized.
            finalWhere = "_id=" + memberId 
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

            count = database.delete(SEARCH_TABLE, finalWhere, whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies the requested URI even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count;
        String finalWhere = "";

        SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        
        switch (URL_MATCHER.match(uri)) {
        case SEARCH:
            // Unlike insert, update writes the values as given, without splitting off the employee
            // columns.
            count = database.update(SEARCH_TABLE, values, where, whereArgs);
            break;
        case SEARCH_ID:
            String id = uri.getPathSegments().get(0);
            finalWhere = "_id=" + id 
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

            count = database.update(SEARCH_TABLE, values, finalWhere, whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * A null projection means the default list SEARCH_MEMBER_COLUMNS.
     */
    private String[] handleNullSearchMemberProjection(String[] projection) {
        return (projection == null) ? DatabaseConstants.Search.SEARCH_MEMBER_COLUMNS : projection;
    }
    
    /**
     * Qualifies _id and emp_id with the search table because the joined employee table has both
     * columns; for example ["emp_id", "name"] becomes ["search.emp_id", "name"].
     */
    private String[] createSearchMemberProjection(String[] projection) {
        String[] columns = new String[projection.length];
        for(int index = 0; index < projection.length; index ++) {
            if("_id".equals(projection[index])) {
                columns[index] = SEARCH_TABLE + "._id";
            } else if("emp_id".equals(projection[index])) {
                columns[index] = SEARCH_TABLE + ".emp_id";
            } else {
                columns[index] = projection[index];
            }
        }
        
        return columns;
    }
    
    /**
     * An id is ANDed with the caller's selection through appendWhere, and the selection arguments
     * are bound by rawQuery; the left join keeps search rows with no employee.
     */
    private Cursor getSearchMember(String[] projection,
            String selection, String[] selectionArgs, String sortOrder, String id) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(joinSearchMemberTable());
        if (id != null) {
            qb.appendWhere("(" + SEARCH_TABLE + "._id=" + id + ")");
        }
          
        final String limit = null;
        final String groupBy = null;
        final String having = null;
        final String queryString = qb.buildQuery(
                createSearchMemberProjection(handleNullSearchMemberProjection(projection)),
                selection, selectionArgs, groupBy, having, sortOrder, limit);
        
        return mOpenHelper.getReadableDatabase().rawQuery(queryString, selectionArgs);
    }// end getSearchMember()

    /**
     * Works on a copy, drops the employee-only keys and removes empty search-only values so an
     * update cannot blank stored columns.
     */
    private ContentValues getSearchMemberValues(final ContentValues values) {
        ContentValues results = new ContentValues(values);
        
        for(String key : DatabaseConstants.Employee.EMPLOYEE_ONLY_COLUMNS) {
            if(results.containsKey(key)) {
                results.remove(key);
            }
        }

        for(String key : DatabaseConstants.Search.SEARCH_MEMBER_ONLY_COLUMNS) {
            if(results.containsKey(key)) {
                if(TextUtils.isEmpty(results.getAsString(key))) {
                    results.remove(key);
                }
            }
        }

        return results;
    }// end getSearchMemberValues()
    
    /**
     * Mirror of getSearchMemberValues: drops the search-only keys and removes empty employee-only
     * values.
     */
    private ContentValues getEmployeeValues(final ContentValues values) {
        ContentValues results = new ContentValues(values);
        
        for(String key : DatabaseConstants.Search.SEARCH_MEMBER_ONLY_COLUMNS) {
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
    
    private void checkColumns(ContentValues values) {
        if(!values.containsKey("emp_id")) {
            throw new SQLException("This table needs emp_id column.");
        }
        if(!values.containsKey("thread_id")) {
            throw new SQLException("This table needs thread_id column.");
        }
    }// end checkColumns()
    
    /**
     * Returns the first matching row's _id, or 0 when none matches; the cursor is closed in
     * finally on both paths.
     */
    private long checkDuplication(SQLiteDatabase db, String table, String selection) {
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
     * Produces "search LEFT JOIN employee ON search.emp_id=employee.emp_id" and is public so other
     * code can reuse the join.
     */
    public static String joinSearchMemberTable() {
        return SearchProvider.SEARCH_TABLE
                + " LEFT JOIN "
                + "employee"
                + " ON "
                + SEARCH_TABLE + ".emp_id"
                + "="
                + "employee.emp_id";
    }
}// end class SearchProvider
