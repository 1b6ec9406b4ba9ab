/*
 * Deletes local chat rooms through the room content provider, scoped to the current thread id,
 * once for each non-null room id passed. The task always returns true, whether or not any row
 * matched.
 */
package com.albeto.android.hanatalk.chat.data;

import android.content.Context;

import com.albeto.android.common.util.SqliteWrapper;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.provider.DatabaseConstants;

public class DeleteChatRoomTask extends AdvancedAsyncTask<Integer, Void, Boolean> {

	public DeleteChatRoomTask(Context context) {
		super(context, true);
	}

	@Override
	protected Boolean doInBackground(Context context, Integer... params) {
		if(params != null) {
			for (Integer roomId : params) {
				if(roomId != null) {
					// The room id is written as a quoted literal while the thread id is unquoted.
					// Null entries in params are skipped.
					String where = "(" + "thread_id" + "=" + UserConstants.getThreadId() + " AND " + "room_id" + "='" + roomId + "')";
					SqliteWrapper.delete(context, context.getContentResolver(), DatabaseConstants.Room.CONTENT_URI, where, null);
				}
			}
		}
		return true;
	}
}
