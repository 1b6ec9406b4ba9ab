/*
 * Sends a note move request in the background and parses the JSON reply into a NoteMoveResult.
 * Every non-null parameter list is added to HttpServiceHelper, then the request runs, the body is
 * read into a string, logged with Logger.d and passed to Gson. close() and consumeContent() run in
 * finally, so cleanup is attempted whether parsing succeeds or fails.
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

public class NoteMoveTask extends AdvancedAsyncTask<List<NameValuePair>, Void, NoteMoveResult> {

	public NoteMoveTask(Context context, boolean isRunUiTask) {
		super(context, isRunUiTask);
	}

	@Override
	protected NoteMoveResult doInBackground(Context context, List<NameValuePair>... params) throws Exception {
		
		// The endpoint path is appended directly to Config.getNoteWasUrl().
		HttpServiceHelper httpServiceHelper = new HttpServiceHelper(Config.getNoteWasUrl() + "api/note/move.nhn", 0);
		httpServiceHelper.setHttpMethod(0);
		
		if(params != null) {
			for(List<NameValuePair> setParam : params) {
				if(setParam != null) {
					httpServiceHelper.setRequestParameter(setParam);
				}
			}
		}
		
		NoteMoveResult result = new NoteMoveResult();
		HttpEntity entity = httpServiceHelper.execute();
		try {
			String temp = IOUtils.toString(entity.getContent());
			Logger.d("HttpEntity.getContent()", temp);
			// Gson returns null for an empty body, which replaces the default instance created
			// above.
			result = new Gson().fromJson(temp, NoteMoveResult.class);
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
