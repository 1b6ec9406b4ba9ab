/*
 * Serves favorite threads and favorite members through a content provider backed by the shared
 * DatabaseHelper database. URIs under the com.albeto.android.hanatalk.favorite authority map to
 * four codes: the favorite table, one favorite row, the favorite_member table and one member row.
 * Member queries read favorite_member LEFT JOINed to employee, with shared column names qualified.
 * Inserts act as upserts keyed on group_id and thread_id (plus emp_id for members), and a member
 * insert may first write the member's employee row. Each write notifies observers of the URI it
 * touched, and each query cursor is registered on the requested URI.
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

public class FavoriteProvider extends ContentProvider {
    public static final String FAVORITE_TABLE = "favorite";
    public static final String FAVORITE_MEMBER_TABLE = "favorite_member";
    private static final int FAVORITE = 0;
    private static final int FAVORITE_ID = 1;
    private static final int FAVORITE_MEMBER = 2;
    private static final int FAVORITE_MEMBER_ID = 3;
    private static final String VND_DIR_NTS_FAVORITE = "vnd.android.cursor.dir/vnd.nts.favorite";
    private static final String VND_DIR_NTS_FAVORITE_MEMBER = "vnd.android.cursor.dir/vnd.nts.favorite.member";
    private static final String VND_ITEM_NTS_FAVORITE = "vnd.android.cursor.item/vnd.nts.favorite";
    private static final String VND_ITEM_NTS_FAVORITE_MEMBER = "vnd.android.cursor.item/vnd.nts.favorite.member";
    /**
     * Maps incoming URIs to the four codes above; an unregistered URI yields NO_MATCH, which every
     * operation turns into IllegalArgumentException.
     */
    private static final UriMatcher URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String[] EMPTY_STRING_ARRAY = new String[0];
    /**
     * Set once in onCreate and shared by all operations; each method asks it for a readable or
     * writable database per call.
     */
    private SQLiteOpenHelper mOpenHelper;

    static {
        // A null path matches the bare authority and '#' matches one numeric segment, so
        // /member/12 hits FAVORITE_MEMBER_ID while /member/abc matches nothing.
        URL_MATCHER.addURI("com.albeto.android.hanatalk.favorite", null, FAVORITE);
        URL_MATCHER.addURI("com.albeto.android.hanatalk.favorite", "#", FAVORITE_ID);
        URL_MATCHER.addURI("com.albeto.android.hanatalk.favorite", "member", FAVORITE_MEMBER);
        URL_MATCHER.addURI("com.albeto.android.hanatalk.favorite", "member/#", FAVORITE_MEMBER_ID);
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (URL_MATCHER.match(uri)) {
            case FAVORITE:
                return VND_DIR_NTS_FAVORITE;
            case FAVORITE_ID:
                return VND_ITEM_NTS_FAVORITE;
            case FAVORITE_MEMBER:
                return VND_DIR_NTS_FAVORITE_MEMBER;
            case FAVORITE_MEMBER_ID:
                return VND_ITEM_NTS_FAVORITE_MEMBER;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor;
        switch (URL_MATCHER.match(uri)) {
            case FAVORITE:
                cursor = getFavorite(projection, selection, selectionArgs, sortOrder, null);
                break;
            case FAVORITE_ID:
                // For /<id> the id is path segment 0.
                cursor = getFavorite(projection, selection, selectionArgs, sortOrder, uri.getPathSegments().get(0));
                break;
            case FAVORITE_MEMBER:
                cursor = getFavoriteMember(projection, selection, selectionArgs, sortOrder, null);
                break;
            case FAVORITE_MEMBER_ID:
                // For /member/<id> the id is segment 1, e.g. .../member/7 gives segments [member,
                // 7] and id 7.
                cursor = getFavoriteMember(projection, selection, selectionArgs, sortOrder, uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Registering the cursor on the requested URI lets a later notifyChange on that URI make
        // the cursor report a change.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the two directory URIs accept inserts; an item URI such as /5 falls to the default
        // case and throws IllegalArgumentException.
        boolean isFavorite = false;
        switch (URL_MATCHER.match(uri)) {
            case FAVORITE:
                isFavorite = true;
                break;
            case FAVORITE_MEMBER:
                isFavorite = false;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String whereClause;
        String employeeWhereClause;
        String employeeTable = "employee";
        String table = isFavorite ? FAVORITE_TABLE : FAVORITE_MEMBER_TABLE;

        // Rejects values lacking the key columns with SQLException before any write; the favorite
        // table needs group_id and thread_id, and the member table also needs emp_id.
        checkColumns(table, values);

        long rowId = -1;
        if (isFavorite) {
            // Both ids are unboxed into the SQL text, so each key must hold a non-null number;
            // checkColumns only checks that the keys exist.
            whereClause = "group_id=" + values.getAsLong("group_id").longValue()
                + " AND thread_id=" + values.getAsLong("thread_id").longValue();
            // Upsert: if a favorite with this group_id and thread_id already exists, that row is
            // overwritten with the new values and its existing _id is returned instead of adding a
            // second row.
            if ((rowId = checkDuplication(db, table, whereClause, null)) > 0) {
                db.update(table, values, whereClause, null);
                uri = ContentUris.withAppendedId(DatabaseConstants.Favorite.CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(uri, null);
                return uri;
            }

            // insert returns -1 on failure, which skips the return and reaches the SQLException at
            // the end.
            rowId = db.insert(table, null, values);
            if (rowId > 0) {
                uri = ContentUris.withAppendedId(DatabaseConstants.Favorite.CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(uri, null);
                return uri;
            }
        } else {
            // group_id and thread_id are unboxed to long, so both must be present and non-null
            // here.
            String empId = values.getAsString("emp_id");
            long groupId = values.getAsLong("group_id");
            long threadId = values.getAsLong("thread_id");
            // emp_id is bound as an argument instead of being quoted into the SQL
            String[] empIdArgs = new String[] { String.valueOf(empId) };

            ContentValues employeeValues = getEmployeeValues(values);
            // The employee row is upserted by emp_id only when the filtered values still hold name
            // plus at least one other column; otherwise the employee table is left untouched.
            if (employeeValues.size() > 1 && employeeValues.containsKey("name")) {
                employeeWhereClause = "emp_id=?";
                if ((rowId = checkDuplication(db, employeeTable, employeeWhereClause, empIdArgs)) > 0) {
                    db.update(employeeTable, employeeValues, employeeWhereClause, empIdArgs);
                } else {
                    db.insert(employeeTable, null, employeeValues);
                }
            }

            // The member row gets the input minus employee-only columns, so the join to employee
            // supplies those fields when members are queried.
            ContentValues favoriteMemberValues = getFavoriteMemberValues(values);
            // The numeric keys are concatenated into the SQL while emp_id stays a bound '?', and
            // the same empIdArgs serve both the duplicate check and the update.
            whereClause = "group_id=" + groupId + " AND "
                        + "emp_id=?"
                        + " AND "
                        + "thread_id=" + threadId;
            if ((rowId = checkDuplication(db, table, whereClause, empIdArgs)) > 0) {
                db.update(table, favoriteMemberValues, whereClause, empIdArgs);
                // Member URIs are built on MEMBER_CONTENT_URI, not on the favorite CONTENT_URI.
                uri = ContentUris.withAppendedId(DatabaseConstants.Favorite.MEMBER_CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(uri, null);
                return uri;
            }

            rowId = db.insert(table, null, favoriteMemberValues);
            if (rowId > 0) {
                uri = ContentUris.withAppendedId(DatabaseConstants.Favorite.MEMBER_CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(uri, null);
                return uri;
            }
        }

        // Reached only when db.insert returned a row id of 0 or less for either table.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (URL_MATCHER.match(uri)) {
            case FAVORITE:
                count = db.delete(FAVORITE_TABLE, selection, selectionArgs);
                break;
            case FAVORITE_ID:
                String id = uri.getPathSegments().get(0);
                // The caller's selection is wrapped in parentheses before being ANDed with the
                // path id, so an OR inside it cannot widen the match beyond this _id.
                count = db.delete(FAVORITE_TABLE, "_id=" + id
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case FAVORITE_MEMBER:
                count = db.delete(FAVORITE_MEMBER_TABLE, selection, selectionArgs);
                break;
            case FAVORITE_MEMBER_ID:
                id = uri.getPathSegments().get(1);
                count = db.delete(FAVORITE_MEMBER_TABLE, "_id=" + id
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers of the requested URI are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (URL_MATCHER.match(uri)) {
            case FAVORITE:
                count = db.update(FAVORITE_TABLE, values, selection, selectionArgs);
                break;
            case FAVORITE_ID:
                String id = uri.getPathSegments().get(0);
                // For a single favorite only the _id from the path filters the update; selection
                // and selectionArgs are not applied.
                count = db.update(FAVORITE_TABLE, values, "_id=" + id, null);
                break;
            case FAVORITE_MEMBER:
            case FAVORITE_MEMBER_ID:
                // Member rows cannot be updated through this method; an insert on the member URI
                // overwrites a matching row instead.
                throw new UnsupportedOperationException("Update is not available in " + FAVORITE_MEMBER_TABLE + " table.");
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * A null projection means all columns, taken from the favorite column list in
     * DatabaseConstants.
     */
    private String[] handleNullFavoriteProjection(String[] projection) {
        return projection == null ? DatabaseConstants.Favorite.FAVORITE_COLUMNS : projection;
    }

    private String[] handleNullFavoriteMemberProjection(String[] projection) {
        return projection == null ? DatabaseConstants.Favorite.FAVORITE_MEMBER_COLUMNS : projection;
    }

    /**
     * Prefixes _id and emp_id with favorite_member so that, in the joined query, they name the
     * member row's columns; emp_id exists in both tables, as the join condition shows. Other names
     * pass through unchanged, e.g. [_id, name] becomes [favorite_member._id, name].
     */
    private String[] createFavoriteMemberProjection(String[] projection) {
        String[] newProjection = new String[projection.length];
        for (int i = 0; i < projection.length; i++) {
            if ("_id".equals(projection[i])) {
                newProjection[i] = FAVORITE_MEMBER_TABLE + "._id";
            } else if ("emp_id".equals(projection[i])) {
                newProjection[i] = FAVORITE_MEMBER_TABLE + ".emp_id";
            } else {
                newProjection[i] = projection[i];
            }
        }

        return newProjection;
    }

    private Cursor getFavorite(String[] projection, String selection, String[] selectionArgs, String sortOrder, String id) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(FAVORITE_TABLE);
        if (id != null) {
            // SQLiteQueryBuilder combines this id clause with the caller's selection using AND, so
            // an item URI can only narrow the result to that row.
            qb.appendWhere("(_id=" + id + ")");
        }

        String query = qb.buildQuery(handleNullFavoriteProjection(projection), selection, selectionArgs, null, null, sortOrder, null);

        // buildQuery leaves the selection's '?' in the SQL, so rawQuery binds the arguments.
        return mOpenHelper.getReadableDatabase().rawQuery(query, selectionArgs);
    }

    private Cursor getFavoriteMember(String[] projection, String selection, String[] selectionArgs, String sortOrder, String id) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The LEFT JOIN keeps member rows that have no employee row; their employee columns come
        // back null.
        qb.setTables(joinFavoriteMemberTable());
        if (id != null) {
            qb.appendWhere("(" + FAVORITE_MEMBER_TABLE + "._id=" + id + ")");
        }

        // Defaulting has to come before qualifying, since createFavoriteMemberProjection reads
        // projection.length and would fail on null.
        projection = handleNullFavoriteMemberProjection(projection);
        projection = createFavoriteMemberProjection(projection);
        String query = qb.buildQuery(projection, selection, selectionArgs, null, null, sortOrder, null);

        return mOpenHelper.getReadableDatabase().rawQuery(query, selectionArgs);
    }

    /**
     * It may remove employee only columns.
     * 
     * @param values
     * @return Return favorite member output, without employee only columns
     *         and without empty favorite member only columns.
     */
    private ContentValues getFavoriteMemberValues(ContentValues values) {
        // Works on a copy, so insert can derive both the employee and member value sets from the
        // same input.
        ContentValues favMemberValues = new ContentValues(values);

        String[] employeeOnly = DatabaseConstants.Employee.EMPLOYEE_ONLY_COLUMNS;
        for (String column : employeeOnly) {
            if (favMemberValues.containsKey(column)) {
                favMemberValues.remove(column);
            }
        }

        // Member-only columns that are present but null or empty are dropped, so an update of an
        // existing row leaves the stored value in place instead of blanking it.
        String[] favoriteMemberOnly = DatabaseConstants.Favorite.FAVORITE_MEMBER_ONLY_COLUMNS;
        for (String column : favoriteMemberOnly) {
            if (favMemberValues.containsKey(column) && TextUtils.isEmpty(favMemberValues.getAsString(column))) {
                favMemberValues.remove(column);
            }
        }
        return favMemberValues;
    }

    /**
     * It may remove favorite member only columns.
     * 
     * @param values
     * @return Return employee output, without favorite member only columns
     *         and without empty employee only columns.
     */
    private ContentValues getEmployeeValues(ContentValues values) {
        // Mirror of getFavoriteMemberValues with the roles swapped: member-only columns are
        // removed outright, and empty employee-only columns are dropped.
        ContentValues employeeValues = new ContentValues(values);

        String[] favMemberOnly = DatabaseConstants.Favorite.FAVORITE_MEMBER_ONLY_COLUMNS;
        for (String column : favMemberOnly) {
            if (employeeValues.containsKey(column)) {
                employeeValues.remove(column);
            }
        }

        String[] employeeOnly = DatabaseConstants.Employee.EMPLOYEE_ONLY_COLUMNS;
        for (String column : employeeOnly) {
            if (employeeValues.containsKey(column) && TextUtils.isEmpty(employeeValues.getAsString(column))) {
                employeeValues.remove(column);
            }
        }
        return employeeValues;
    }

    /**
     * Only the presence of keys is checked, not their values; any other table name passes without
     * checks.
     */
    private void checkColumns(String table, ContentValues values) {
        if (FAVORITE_TABLE.equals(table)) {
            if (!values.containsKey("group_id")) {
                throw new SQLException("This table needs group_id column.");
            }
            if (!values.containsKey("thread_id")) {
                throw new SQLException("This table needs thread_id column.");
            }
        } else if (FAVORITE_MEMBER_TABLE.equals(table)) {
            if (!values.containsKey("group_id")) {
                throw new SQLException("This table needs group_id column.");
            }
            if (!values.containsKey("emp_id")) {
                throw new SQLException("This table needs emp_id column.");
            }
            if (!values.containsKey("thread_id")) {
                throw new SQLException("This table needs thread_id column.");
            }
        }
    }

    /**
     * Returns the _id of the first row matching the clause, or 0 when none match; callers read a
     * value above 0 as an existing row to update.
     */
    private Long checkDuplication(SQLiteDatabase db, String table, String whereClause, String[] whereArgs) {
        Cursor cursor = null;
        try {
            cursor = db.query(table, new String[] { "_id" },
                    whereClause, whereArgs, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } finally {
            // The cursor is closed on every path, including the early return.
            if (cursor != null) {
                cursor.close();
            }
        }

        return (long) 0;
    }

    /**
     * Produces "favorite_member LEFT JOIN employee ON favorite_member.emp_id=employee.emp_id", the
     * FROM clause that getFavoriteMember uses.
     */
    public static String joinFavoriteMemberTable() {
        StringBuilder builder = new StringBuilder(FAVORITE_MEMBER_TABLE);
        builder.append(" LEFT JOIN ");
        builder.append("employee");
        builder.append(" ON ");
        builder.append(FAVORITE_MEMBER_TABLE);
        builder.append(".").append("emp_id").append("=");
        builder.append("employee");
        builder.append(".").append("emp_id");
        return builder.toString();
    }
}
