/*
 * Records employees the user just picked into the recent favorites group (-9999999) of the current
 * thread, inside one transaction. For each non-null parcel with an id, doInBackground ensures the
 * group row exists and stores an employee row when the id is not yet in favorite_member for this
 * thread. It then upserts the member with the current time in insert_ymdt and deletes the group's
 * oldest member when the count exceeds RECENT_FAVORITE_MEMBER_COUNT. Exceptions are swallowed and
 * the transaction is still marked successful, so rows written before a failure are kept, and the
 * task returns true whenever params is non-null.
 */
package com.albeto.android.hanatalk.favorite.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.albeto.android.common.util.KoreanUtils;
import com.albeto.android.common.util.SqliteWrapper;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.constants.FavoriteConstants;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.provider.DatabaseHelper;

public class InsertRecentFavoriteMemberTask extends AdvancedAsyncTask<EmployeeInfoParcel, Void, Boolean> {
	public InsertRecentFavoriteMemberTask(Context context) {
		super(context, false);
	}
	
	@Override
	protected Boolean doInBackground(Context context, EmployeeInfoParcel... params) throws Exception {
		// A null varargs array returns false before the database is opened.
		if (params == null)
			return false;
		
		SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDatabase();
		
		try {
			database.beginTransaction();
			
			for (EmployeeInfoParcel param : params) {
				if (param == null)
					continue;
				
				String id = param.getId();
				
				if (TextUtils.isEmpty(id))
					continue;
				
				// 최근 즐겨찾기 그룹이 생성되어 있지 않다면 생성한다.
				createRecentFavoriteGroupOrNot(database);
				// 사원 정보가 사원정보 테이블에 저장되어 있지 않다면 저장한다.
				insertEmployeeInfoOrNot(database, param);
				// 현재 시간을 기준으로 최근 선택한 즐겨찾기 사원정보로 넣는다.
				ContentValues values = new ContentValues();
				values.put("thread_id", UserConstants.getThreadId());
				values.put("group_id", FavoriteConstants.RECENT_FAVORITE_GROUP_ID);
				values.put("emp_id", id);
				values.put("insert_ymdt", System.currentTimeMillis());
				// The where clause matches this employee's existing row in the recent group of
				// this thread, which insertOrUpdate is given to match against; insert_ymdt then
				// drives the trimming order.
				SqliteWrapper.insertOrUpdate(database, "favorite_member", values, "emp_id=" + DatabaseUtils.sqlEscapeString(id) + " AND group_id=-9999999 AND thread_id=" + UserConstants.getThreadId());
				// 최근 선택한 즐겨찾기 사원정보 중 가장 오래된 사원정보를 삭제한다.
				removeOldItemOrNot(database);
			}
		} catch (Exception e) {
		} finally {
			// This runs even after a swallowed exception, so partial work from earlier parcels is
			// committed.
			database.setTransactionSuccessful();
			database.endTransaction();
		}
		
		return true;
	}
	
	/**
	 * 최근 즐겨찾기 그룹이 생성되어 있지 않다면 생성한다.
	 * 
	 * @param database
	 */
	private void createRecentFavoriteGroupOrNot(SQLiteDatabase database) {
		if (!hasRecentFavoriteGroup(database)) {
			ContentValues values = new ContentValues();
			values.put("thread_id", UserConstants.getThreadId());
			values.put("group_id", FavoriteConstants.RECENT_FAVORITE_GROUP_ID);
			values.put("grp_order", -9999999);
			
			database.insert("favorite", null, values);
		}
	}
	
	/**
	 * A query error is swallowed and reported as false, which leads the caller to insert the group
	 * row.
	 */
	private boolean hasRecentFavoriteGroup(SQLiteDatabase database) {
		Cursor cursor = null;
		
		try {
			cursor = database.query("favorite", new String[] { "_id" }, "group_id=-9999999 AND thread_id=" + UserConstants.getThreadId(), null, null, null, null);
			 
			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return false;
	}
	
	/**
	 * 사원 정보가 사원정보 테이블에 저장되어 있지 않다면 저장한다.
	 * 
	 * @param database
	 * @param param
	 */
	private void insertEmployeeInfoOrNot(SQLiteDatabase database,
			EmployeeInfoParcel param) {
		String id = param.getId();
		
		// The check looks at favorite_member, not employee: an id already listed in any favorite
		// group of this thread is assumed to have an employee row, so its details are not
		// rewritten.
		if (!hasEmployeeInfoInFavoriteMemberTable(database, id)) {
			StringBuilder search = new StringBuilder();
			
			ContentValues values = new ContentValues();
			
			values.put("emp_id", id);
			addValue(values, "name", param.getName(), search);
			addValue(values, "position", param.getPosition(), search);
			addValue(values, "department", param.getDepartment(), search);
			values.put("search", search.toString());
			// The Korean search columns are built from the single name field the parcel carries.
			values.put("search_kr_chosung", KoreanUtils.getSplittedChosung(param.getName()));
			values.put("search_kr_splitted", KoreanUtils.getSplittedKorean(param.getName()));

			SqliteWrapper.insertOrUpdate(database, "employee", values, "emp_id=" + DatabaseUtils.sqlEscapeString(id));
		}
	}
	
	private boolean hasEmployeeInfoInFavoriteMemberTable(SQLiteDatabase database, String id) {
		Cursor cursor = null;
		
		try {
			cursor = database.query("favorite_member", new String[] { "_id" }, "emp_id=" + DatabaseUtils.sqlEscapeString(id) + " AND thread_id=" + UserConstants.getThreadId(), null, null, null, null);
			 
			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return false;
	}
	
	/**
	 * 최근 선택한 즐겨찾기 사원정보가 10개를 넘으면 가장 오래된 사원정보를 삭제한다.
	 * 
	 * @param database
	 */
	private void removeOldItemOrNot(SQLiteDatabase database) {
		Cursor cursor = null;
		
		try {
			// Sorting by insert_ymdt ascending puts the oldest pick first.
			cursor = database.query("favorite_member", new String[] { "_id" }, "group_id=-9999999 AND thread_id=" + UserConstants.getThreadId(), null, null, null, "insert_ymdt");
			 
			// Only the first row is removed per call. Since this runs after each single insert,
			// one deletion brings the group back to the limit: with a limit of 10, an 11th pick
			// leaves 10 rows.
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > FavoriteConstants.RECENT_FAVORITE_MEMBER_COUNT) {
				String whereClause = "_id=" + cursor.getLong(cursor.getColumnIndex("_id"));
				database.delete("favorite_member", whereClause, null);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Same rule as the sync task: empty values are skipped, and each kept value is appended with
	 * "|", so name Kim, position Manager and department Sales give "Kim|Manager|Sales|".
	 */
	private void addValue(final ContentValues values, final String column, final String value, StringBuilder search) {
		if (!TextUtils.isEmpty(value)) {
			if (values != null && !TextUtils.isEmpty(column)) {
				values.put(column, value);
			}
			
			search.append(value);
			search.append("|");
		}
	}
}
