/*
 * Sends a note delete request in the background and turns the JSON reply into a NoteDeleteResult.
 * Each non-null parameter list is passed to HttpServiceHelper before execute() runs. The reply
 * body is read into a string, logged, and then parsed with Gson. close() and consumeContent() run
 * in the finally block whether parsing succeeds or throws.
 */
package com.albeto.android.hanatalk.note.data;

import android.content.Context;

import com.google.gson.Gson;
import com.albeto.android.common.network.http.HttpServiceHelper;
import com.albeto.android.common.util.IOUtils;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.config.Config;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

public class NoteDeleteTask extends AdvancedAsyncTask<List<NameValuePair>, Void, NoteDeleteResult> {

	public NoteDeleteTask(Context context, boolean isRunUiTask) {
		super(context, isRunUiTask);
	}

	@Override
	protected NoteDeleteResult doInBackground(Context context, List<NameValuePair>... params) throws Exception {
		
		// The path is appended straight to Config.getNoteWasUrl(), and no separator is added here.
		HttpServiceHelper httpServiceHelper = new HttpServiceHelper(Config.getNoteWasUrl() + "api/note/delete.nhn", 0);
		httpServiceHelper.setHttpMethod(0);
		
		if(params != null) {
			for(List<NameValuePair> setParam : params) {
				if(setParam != null) {
					httpServiceHelper.setRequestParameter(setParam);
				}
			}
		}
		
		NoteDeleteResult result = new NoteDeleteResult();
		HttpEntity entity = httpServiceHelper.execute();
		try {
			String temp = IOUtils.toString(entity.getContent());
			Logger.d("HttpEntity.getContent()", temp);
			// Gson returns null for an empty body, so the caller can get null instead of the
			// instance built above.
			result = new Gson().fromJson(temp, NoteDeleteResult.class);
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
}
