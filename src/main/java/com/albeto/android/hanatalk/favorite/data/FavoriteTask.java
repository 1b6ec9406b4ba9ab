/*
 * Fetches the user's favorite groups from the server and mirrors them into the local favorite,
 * favorite_member and employee tables. doInBackground posts the given parameters, parses the
 * response into a FavoriteResult and writes to the database only when the session check accepts
 * the result code. writeToDatabase stamps each favorite and favorite_member row it writes in one
 * run with a random version. After a complete, uncancelled pass it deletes this thread's rows
 * carrying any other version, so groups and members absent from the response disappear, while the
 * recent favorites group (-9999999) is left alone.
 */
package com.albeto.android.hanatalk.favorite.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.albeto.android.common.network.http.HttpServiceHelper;
import com.albeto.android.common.util.KoreanUtils;
import com.albeto.android.common.util.SqliteWrapper;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.login.SessionStateUpdater;
import com.albeto.android.hanatalk.provider.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

public class FavoriteTask extends AdvancedAsyncTask<List<NameValuePair>, Void, FavoriteResult> {
	public FavoriteTask(Context context) {
		super(context, false);
	}
	
	@Override
	protected FavoriteResult doInBackground(Context context,
			List<NameValuePair>... params) throws Exception {
		HttpServiceHelper httpServiceHelper = new HttpServiceHelper(Config.getWasUrl() + "ne/buddy/ListBuddy_Mobileios.php", 0);
		httpServiceHelper.setHttpMethod(1);

		// Each non-null parameter list is passed to the helper in order; null lists are skipped.
		if (params != null) {
			for (List<NameValuePair> param : params) {
				if (param != null) {
					httpServiceHelper.setRequestParameter(param);
				}
			}
		}
		
		HttpEntity entity = httpServiceHelper.execute();
		
		FavoriteResult result = null;
		
		// The finally block closes the helper and consumes the entity on both success and failure;
		// a parse error is printed and rethrown to the task framework.
		try {
			result = read(FavoriteResult.class, entity.getContent(), false);
		} catch (Exception e) {
			e.printStackTrace();
			
			throw e;
		} finally {
			httpServiceHelper.close();
			entity.consumeContent();
		}
		
		// A null result skips the database entirely, and a result rejected by checkHttpResult is
		// returned to the caller without being stored.
		if (result != null) {
			if (!SessionManager.checkHttpResult(context, result.getResult())) {
				return result;
			}
			
			writeToDatabase(context, result.getGroupInfo());
		}
		
		return result;
	}
	
	/**
	 * Runs all writes for one sync in a single transaction and commits it unless a
	 * RuntimeException escapes.
	 */
	private void writeToDatabase(Context context, FavoriteGroup favoriteGroup) {
		Random random=new Random();
		// One random value per call tags this run's rows; the cleanup in finally keeps only rows
		// carrying this exact value.
		final int version=random.nextInt();
		
		SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDatabase();
		boolean failed = false;
		
		try {
			database.beginTransaction();
			
			// Returning here still runs finally, which commits and deletes every non-recent group
			// and member of this thread because none carry the new version, so a null or empty
			// group list clears the stored favorites.
			if (favoriteGroup == null) {
				return;
			}
			
			ArrayList<FavoriteGroupItem> groupList = favoriteGroup.getGroupList();
			
			if (groupList == null || groupList.size() <= 0 || favoriteGroup.getGroupCount() <= 0) {
				return;
			}
			
			for (final FavoriteGroupItem item : groupList) {
				// Cancelling returns early; finally then skips the stale-row delete but still
				// commits the rows written so far.
				if (isCancelled()) {
					return;
				}
				
				String groupId = item.getGroupId();
				
				ContentValues values = new ContentValues();
				values.put("thread_id", UserConstants.getThreadId());
				values.put("version", version);
				values.put("group_id", groupId);
				values.put("grp_name", item.getGroupName());
				values.put("grp_order", item.getGroupOrder());
				
				// String.valueOf turns a null group id into the text "null" before escaping, so
				// the where clause stays well formed.
				SqliteWrapper.insertOrUpdate(database, "favorite", values, "group_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(groupId)) + " AND thread_id=" + UserConstants.getThreadId());
				
				ArrayList<FavoriteMemberItem> memberList = item.getMemberList();
				
				if (memberList != null) {
					for (FavoriteMemberItem member : memberList) {
						if (isCancelled()) {
							return;
						}
						
						String memberId = member.getId();
						
						// Members without an id get no member or employee row.
						if (TextUtils.isEmpty(memberId)) {
							continue;
						}
						
						SessionStateUpdater.getInstance().setNickname(memberId, member.getNickname());
						
						values = new ContentValues();
						values.put("thread_id", UserConstants.getThreadId());
						values.put("version", version);
						values.put("group_id", groupId);
						values.put("emp_id", memberId);
						
						SqliteWrapper.insertOrUpdate(database, "favorite_member", values, "emp_id=" + DatabaseUtils.sqlEscapeString(memberId) + " AND group_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(groupId)) + " AND thread_id=" + UserConstants.getThreadId());
						
						// search collects every non-empty localized name, position and department,
						// each followed by "|" (names A and B give "A|B|"). Only the default name,
						// position and department also fill their own columns.
						StringBuilder search = new StringBuilder();
						// employee table에 사원 정보 등록.
						values = new ContentValues();
						
						values.put("emp_id", memberId);
						addValue(values, "name", member.getName(), search);
						addValue(null, null, member.getNameKR(), search);
						addValue(null, null, member.getNameEN(), search);
						addValue(null, null, member.getNameJP(), search);
						addValue(null, null, member.getNameCN(), search);
						addValue(null, null, member.getNameTW(), search);
						addValue(values, "position", member.getPosition(), search);
						addValue(null, null, member.getPositionKR(), search);
						addValue(null, null, member.getPositionEN(), search);
						addValue(null, null, member.getPositionJP(), search);
						addValue(null, null, member.getPositionCN(), search);
						addValue(null, null, member.getPositionTW(), search);
						addValue(values, "department", member.getDepartment(), search);
						addValue(null, null, member.getDepartmentKR(), search);
						addValue(null, null, member.getDepartmentEN(), search);
						addValue(null, null, member.getDepartmentJP(), search);
						addValue(null, null, member.getDepartmentCN(), search);
						addValue(null, null, member.getDepartmentTW(), search);
						values.put("search", search.toString());
						// Both Korean search columns are derived from the Korean name only.
						values.put("search_kr_chosung", KoreanUtils.getSplittedChosung(member.getNameKR()));
						values.put("search_kr_splitted", KoreanUtils.getSplittedKorean(member.getNameKR()));

						SqliteWrapper.insertOrUpdate(database, "employee", values, "emp_id=" + DatabaseUtils.sqlEscapeString(memberId));
					}
				}
			}
		} catch (RuntimeException e) {
			// Marking failure skips both the stale-row delete and setTransactionSuccessful, so
			// endTransaction rolls back everything written in this run.
			failed = true;
			throw e;
		} finally {
			// Remove stale rows of older versions, keeping the recent favorites group (-9999999)
			if (!failed && !isCancelled()) {
				String where = "group_id!=-9999999 AND version!=" + version + " AND thread_id=" + UserConstants.getThreadId();
				database.delete("favorite", where, null);
				database.delete("favorite_member", where, null);
			}
			
			if (!failed) {
				database.setTransactionSuccessful();
			}
			database.endTransaction();
		}
	}
	
	/**
	 * A null or empty value is skipped entirely. With a null ContentValues or an empty column, the
	 * value only feeds the search text.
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
