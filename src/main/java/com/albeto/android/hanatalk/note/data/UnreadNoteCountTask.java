/*
 * Requests api/note/unreadNoteCount.nhn with the caller's parameter lists, maps the reply with
 * Gson onto UnreadNoteCountResult and, in onPostExecute, hands the count to
 * SessionManager.updateUnreadCount as the note value. Only an "OK" reply changes the stored count;
 * a null result or a FAIL or ALERT reply leaves it as it was.
 */
package com.albeto.android.hanatalk.note.data;

import android.content.Context;

import com.google.gson.Gson;
import com.albeto.android.common.network.http.HttpServiceHelper;
import com.albeto.android.common.util.IOUtils;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.login.SessionManager;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

/**
 * Fetches the number of unread notes and stores it as the note badge count of the current thread.
 */
public class UnreadNoteCountTask extends AdvancedAsyncTask<List<NameValuePair>, Void, UnreadNoteCountResult> {

	/**
	 * Passes false as the AdvancedAsyncTask flag, unlike the other note tasks shown, which pass
	 * true or take it from the caller.
	 */
	public UnreadNoteCountTask(Context context) {
		super(context, false);
	}

	@Override
	protected UnreadNoteCountResult doInBackground(Context context, List<NameValuePair>... params) throws Exception {
		
		HttpServiceHelper httpServiceHelper = new HttpServiceHelper(Config.getNoteWasUrl() + "api/note/unreadNoteCount.nhn", 0);
		httpServiceHelper.setHttpMethod(0);
		
		if(params != null) {
			for(List<NameValuePair> setParam : params) {
				if(setParam != null) {
					httpServiceHelper.setRequestParameter(setParam);
				}
			}
		}
		
		UnreadNoteCountResult result = new UnreadNoteCountResult();
		HttpEntity entity = httpServiceHelper.execute();
		try {
			String temp = IOUtils.toString(entity.getContent());
			Logger.d("HttpEntity.getContent()", temp);
			result = new Gson().fromJson(temp, UnreadNoteCountResult.class);
		} catch (Exception e) {
			throw e;
		}finally {
			try {
				httpServiceHelper.close();
			} catch (Exception e) {
				throw e;
			}
			entity.consumeContent();
		}
		return result;
	}

	/**
	 * The null check comes first because getResult() is read from result, which may be missing.
	 */
	@Override
	protected void onPostExecute(Context context, UnreadNoteCountResult result) {
		// Only the note count changes; -1 keeps the chat and notice counts.
		if(result != null && "OK".equals(result.getResult())) {
			SessionManager.updateUnreadCount(context, -1, result.getUnreadNoteCount(), -1);
		}
	}
}
