/*
 * Sends a new note to api/note/send.nhn as a POST built from the caller's parameter lists and maps
 * the JSON reply with Gson onto NoteWritingResult, which carries only the result, errorCode and
 * message envelope. The reply body is logged before parsing, and the helper is closed and the
 * entity consumed in finally.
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
 * Sends a note (recipients, title, body, attachment key, reservation) and parses the JSON reply
 * into a NoteWritingResult.
 */
public class NoteWritingTask extends AdvancedAsyncTask<List<NameValuePair>, Void, NoteWritingResult> {

	/**
	 * Always passes true as the second AdvancedAsyncTask flag; NoteWritingInfoTask lets its caller
	 * choose.
	 */
	public NoteWritingTask(Context context) {
		super(context, true);
	}

	@Override
	protected NoteWritingResult doInBackground(Context context, List<NameValuePair>... params) throws Exception {
		
		HttpServiceHelper httpServiceHelper = new HttpServiceHelper(Config.getNoteWasUrl() + "api/note/send.nhn", 0);
		// POST: the body can be long.
		httpServiceHelper.setHttpMethod(1);
		
		if(params != null) {
			for(List<NameValuePair> setParam : params) {
				if(setParam != null) {
					httpServiceHelper.setRequestParameter(setParam);
				}
			}
		}
		
		// The empty result is replaced by Gson's parse of the body; an exception from execute or
		// from parsing leaves the method instead of returning it.
		NoteWritingResult result = new NoteWritingResult();
		HttpEntity entity = httpServiceHelper.execute();
		try {
			String temp = IOUtils.toString(entity.getContent());
			Logger.d("HttpEntity.getContent()", temp);
			result = new Gson().fromJson(temp, NoteWritingResult.class);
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
