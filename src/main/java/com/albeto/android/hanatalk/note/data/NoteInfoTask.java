/*
 * Fetches one note from the read endpoint in the background and parses the JSON reply into a
 * NoteInfoResult. Each non-null parameter list goes into the request before execute(). When
 * Config.IsDev() is true, the body is buffered so it can be logged and then parsed; otherwise Gson
 * reads straight from the stream. Cleanup runs in finally; a failure in close() is ignored there,
 * while errors from parsing reach the caller.
 */
package com.albeto.android.hanatalk.note.data;

import android.content.Context;

import com.google.gson.Gson;
import com.albeto.android.common.network.http.HttpServiceHelper;
import com.albeto.android.common.util.IOUtils;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.config.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

public class NoteInfoTask extends AdvancedAsyncTask<List<NameValuePair>, Void, NoteInfoResult> {

	public NoteInfoTask(Context context, boolean isRunUiTask) {
		super(context, isRunUiTask);
	}

	@Override
	protected NoteInfoResult doInBackground(Context context, List<NameValuePair>... params) throws Exception {

		HttpServiceHelper httpServiceHelper = new HttpServiceHelper(Config.getNoteWasUrl() + "api/note/read.nhn", 0);
		httpServiceHelper.setHttpMethod(0);
		
		if(params != null) {
			for(List<NameValuePair> setParam : params) {
				if(setParam != null) {
					httpServiceHelper.setRequestParameter(setParam);
				}
			}
		}
		
		// Gson returns null when the stream is empty, so the caller must handle a null result.
		NoteInfoResult result = null;
		HttpEntity entity = httpServiceHelper.execute();
		try {
			InputStreamReader inputStreamReader;
			
			if(Config.IsDev() == false) {
				// Neither branch names a charset, so both decode with the platform default.
				inputStreamReader = new InputStreamReader(entity.getContent());
			}else {
				// The content stream can be read only once. The bytes are therefore copied into
				// memory: one copy becomes the logged string and another is wrapped in a new
				// stream for Gson.
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				IOUtils.copy(entity.getContent(), os);
				String temp = new String(os.toByteArray());
				Logger.d("HttpEntity.getContent()", temp);
				inputStreamReader = new InputStreamReader(new ByteArrayInputStream(os.toByteArray()));
			}
			
			result = new Gson().fromJson(inputStreamReader, NoteInfoResult.class);
		} catch (Exception e) {
			throw e;
		}finally {
			try {
				// Its exceptions are caught and dropped so they cannot replace the parse result or
				// an exception already thrown.
				httpServiceHelper.close();
			} catch (Exception e) {
				
			}
			entity.consumeContent();
		}
		return result;
	}
}
