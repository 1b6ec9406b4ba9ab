/*
 * Requests api/note/write/body.nhn under the note server URL with the caller's parameter lists,
 * reads the reply body as text, logs it and maps it with Gson onto NoteWritingInfoResult, whose
 * writeBody keeps empty lists when the reply lacks them. Unlike the other note tasks shown, the
 * caller chooses the AdvancedAsyncTask flag.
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

/**
 * Fetches the prefill (recipients, title, original body, attachments) for a reply, reply-all or
 * forward and parses the JSON reply into a NoteWritingInfoResult.
 */
public class NoteWritingInfoTask extends AdvancedAsyncTask<List<NameValuePair>, Void, NoteWritingInfoResult> {

	public NoteWritingInfoTask(Context context, boolean isRunUiTask) {
		super(context, isRunUiTask);
	}

	@Override
	protected NoteWritingInfoResult doInBackground(Context context, List<NameValuePair>... params) throws Exception {
		
		// Unlike NoteReceiverListTask, the path is a literal without a leading "/", since
		// getNoteWasUrl() ends with one; method 0 matches the other read requests, not the POST
		// (1) of NoteWritingTask.
		HttpServiceHelper httpServiceHelper = new HttpServiceHelper(Config.getNoteWasUrl() + "api/note/write/body.nhn", 0);
		httpServiceHelper.setHttpMethod(0);
		
		if(params != null) {
			for(List<NameValuePair> setParam : params) {
				if(setParam != null) {
					httpServiceHelper.setRequestParameter(setParam);
				}
			}
		}
		
		NoteWritingInfoResult result = new NoteWritingInfoResult();
		HttpEntity entity = httpServiceHelper.execute();
		try {
			String temp = IOUtils.toString(entity.getContent());
			Logger.d("HttpEntity.getContent()", temp);
			result = new Gson().fromJson(temp, NoteWritingInfoResult.class);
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
