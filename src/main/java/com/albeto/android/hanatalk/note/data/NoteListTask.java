/*
 * Loads a list of notes in the background and picks the endpoint from the type of the Context it
 * is given. A NoteListActivity uses the getList path and a NoteBoxListActivity uses the search
 * path. Any other context makes the task return null without sending a request. Parameter
 * handling, Gson parsing, logging and cleanup follow the same steps as the other note tasks.
 */
package com.albeto.android.hanatalk.note.data;

import android.content.Context;

import com.google.gson.Gson;
import com.albeto.android.common.network.http.HttpServiceHelper;
import com.albeto.android.common.util.IOUtils;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.note.ui.NoteBoxListActivity;
import com.albeto.android.hanatalk.note.ui.NoteListActivity;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

public class NoteListTask extends AdvancedAsyncTask<List<NameValuePair>, Void, NoteListResult> {

	public NoteListTask(Context context, boolean isRunUiTask) {
		super(context, isRunUiTask);
	}

	@Override
	protected NoteListResult doInBackground(Context context, List<NameValuePair>... params) throws Exception {

		HttpServiceHelper httpServiceHelper;
		
		// Checks run in order, so a context matching both types takes the first branch.
		if(context instanceof NoteListActivity) {
			httpServiceHelper = new HttpServiceHelper(Config.getNoteWasUrl() + "api/note/getList.nhn", 0);
		}else if(context instanceof NoteBoxListActivity) {
			httpServiceHelper = new HttpServiceHelper(Config.getNoteWasUrl() + "api/note/search/list.nhn", 0);
		}else {
			httpServiceHelper = null;
		}
		
		// A null result here means no request was made; Gson also returns null for an empty body,
		// so callers cannot tell these two cases apart by the result alone.
		if(httpServiceHelper == null) {
			return null;
		}
		
		httpServiceHelper.setHttpMethod(0);
		
		if(params != null) {
			for(List<NameValuePair> setParam : params) {
				if(setParam != null) {
					httpServiceHelper.setRequestParameter(setParam);
				}
			}
		}
		
		NoteListResult result = new NoteListResult();
		HttpEntity entity = httpServiceHelper.execute();
		try {
			String temp = IOUtils.toString(entity.getContent());
			Logger.d("HttpEntity.getContent()", temp);
			result = new Gson().fromJson(temp, NoteListResult.class);
		} catch (IOException e) {
			throw e;
		}finally {
			if(httpServiceHelper != null) {
				try {
					httpServiceHelper.close();
				} catch (Exception e) {
					throw e;
				}
			}
			entity.consumeContent();
		}
		return result;
	}
}
