/*
 * Fetches the current user's chat room list over HTTP, parses it into a ChatRoomListResult, and
 * mirrors it into the local SQLite database once SessionManager accepts the result code.
 * doInBackground runs the request and the parse. It then calls writeToDatabase, which writes room,
 * room_member and employee rows inside one transaction. Each sync pass stamps its rows with a
 * fresh random version. After the pass, the current thread's room and member rows with any other
 * version are deleted, so rooms missing from the response disappear locally. The distinct member
 * ids found, minus the current user, are stored back on the result.
 */
package com.albeto.android.hanatalk.chat.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.albeto.android.common.network.http.HttpServiceHelper;
import com.albeto.android.common.util.DataEncryption;
import com.albeto.android.common.util.SqliteWrapper;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.provider.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

public class ChatRoomListTask extends AdvancedAsyncTask<List<NameValuePair>, Void, ChatRoomListResult> {

	public ChatRoomListTask(Context context) {
		super(context, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected ChatRoomListResult doInBackground(Context context, List<NameValuePair>... params) throws Exception {
		HttpServiceHelper serviceHelper = new HttpServiceHelper(Config.getWasUrl() + "ne/chat/GetMyRoomList.php", 0);
		serviceHelper.setHttpMethod(1);
		// Every non-null parameter list in params is handed to the helper in turn before the
		// request runs.
		if (params != null) {
			for (List<NameValuePair> parameters : params) {
				if (parameters != null) {
					serviceHelper.setRequestParameter(parameters);
				}
			}
		}
		HttpEntity entity = serviceHelper.execute();

		ChatRoomListResult result = null;
		// The finally block closes the helper and consumes the entity even when parsing throws, so
		// the connection is released before the exception reaches the caller.
		try {
			result = read(ChatRoomListResult.class, entity.getContent(), false);
		} catch (Exception e1) {
			e1.printStackTrace();
			throw e1;
		} finally {
			serviceHelper.close();
			entity.consumeContent(); 
		}

		// Nothing is written unless a result was parsed and checkHttpResult accepts its code. In
		// that case the result is returned with no emp ids set.
		if (result != null) {
			if(SessionManager.checkHttpResult(context, result.getResult())) {
			
			ArrayList<ChatRoomListItem> roomList = result.getRoomList();
			ArrayList<String> empIds = writeToDatabase(context, roomList);
			result.setEmpIds(empIds);
			}
		}

		return result;
	}

	/**
	 * Returns the distinct non-empty member ids other than UserConstants.getId(). It returns null
	 * when the list is null or empty, or when the task is cancelled. A null or empty list still
	 * reaches the cleanup in finally, so every room and member row of this thread is deleted.
	 */
	private ArrayList<String> writeToDatabase(Context context, ArrayList<ChatRoomListItem> roomList) {
		// Rows written in this pass carry this value. The cleanup in finally tells stale rows
		// apart from fresh ones by comparing against it.
		int version = new Random().nextInt();
		ArrayList<String> empIds = new ArrayList<String>();

		SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDatabase();
		boolean failed = false;
		try {
			database.beginTransaction();

			if (roomList != null && roomList.size() > 0) {
				for (ChatRoomListItem item : roomList) {
					//Cancel
					if (isCancelled()) {
						// After a cancel, finally skips the stale-row delete but still commits, so
						// rooms written so far are kept alongside older rows.
						return null;
					}

					ChatRoomListServerInfo serverInfo = item.getServerInfo();
					// A room without server info gets no row this pass, so any stored copy of it
					// is removed by the cleanup.
					if (serverInfo == null) {
						continue;
					}

					ArrayList<ChatRoomListMemberItem> memberList = item.getMemberList();
					ContentValues values = new ContentValues();
					values.put("thread_id", UserConstants.getThreadId());
					values.put("version", version);
					values.put("room_id", item.getRoomId());
					values.put("ip", serverInfo.getIpAddress());
					values.put("port", serverInfo.getPort());
					values.put("rcnt_ymdt", serverInfo.getLastMessageTime());
					// An empty snippet, or one whose encryption throws, is stored as SQL NULL
					// rather than failing the whole sync.
					if (!TextUtils.isEmpty(serverInfo.getSnippet())) {
						try {
							values.put("snippet", DataEncryption.encrypt(serverInfo.getSnippet().getBytes()));
						} catch (Exception e) {
							values.putNull("snippet");
						}
					} else {
						values.putNull("snippet");
					}
					values.put("snippet_user_id", serverInfo.getSnippetUserId());
					values.put("snippet_type", serverInfo.getSnippetType());
					values.put("type", serverInfo.getRoomType());
					// Counts every entry in the member list, including entries whose id is empty
					// and skipped below.
					values.put("mbr_cnt", (memberList == null ? 0 : memberList.size()));
					values.put("unread_cnt", serverInfo.getUnreadMessageCount());
					// Room rows are keyed by room id plus thread id, so the same room id under
					// another thread is a separate row.
					SqliteWrapper.insertOrUpdate(database, "room", values, "room_id" + "=" + item.getRoomId() + " AND "
							+ "thread_id" + "=" + UserConstants.getThreadId());

					if (memberList != null) {
						for (ChatRoomListMemberItem memberItem : memberList) {
							if (isCancelled()) {
								return null;
							}

							String empId = memberItem.getId();
							if (TextUtils.isEmpty(empId)) {
								continue;
							}

							// Deduplicates across all rooms. For example, a colleague in three
							// rooms appears once, and the user's own id never appears.
							if (!empIds.contains(empId) && !empId.equals(UserConstants.getId())) {
								empIds.add(empId);
							}

							ContentValues memberValues = new ContentValues();
							memberValues.put("thread_id", UserConstants.getThreadId());
							memberValues.put("version", version);
							memberValues.put("room_id", item.getRoomId());
							memberValues.put("emp_id", empId);
							// emp_id is a string, so it is quoted with sqlEscapeString. The
							// numeric room and thread ids are concatenated directly.
							SqliteWrapper.insertOrUpdate(database, "room_member", memberValues, "emp_id" + "=" + DatabaseUtils.sqlEscapeString(empId) + " AND "
									+ "room_id" + "=" + item.getRoomId() + " AND " + "thread_id" + "="
									+ UserConstants.getThreadId());

							ContentValues employeeValues = new ContentValues();
							employeeValues.put("emp_id", empId);
							employeeValues.put("name", memberItem.getName());
							employeeValues.put("position", memberItem.getPosition());
							employeeValues.put("department", memberItem.getDepartment());
							// Employee rows are keyed only by emp_id and carry no version or
							// thread, so the cleanup never deletes them.
							SqliteWrapper.insertOrUpdate(database, "employee", employeeValues, "emp_id" + "=" + DatabaseUtils.sqlEscapeString(empId));
						}
					}
				}
				return empIds;
			}
			return null;
		} catch (RuntimeException e) {
			failed = true;
			throw e;
		} finally {
			if (!failed) {
				if (!isCancelled()) {
					// For example, if this pass used version 42, rows of this thread stamped 7
					// from an earlier sync are removed.
					String where = "version" + "!=" + version + " AND " + "thread_id" + "=" + UserConstants.getThreadId();
					database.delete("room", where, null);
					database.delete("room_member", where, null);
				}
				database.setTransactionSuccessful();
			}
			database.endTransaction();
		}
	}
}
