/*
 * Builds a request to the receiver-list address under the note server URL, adds every non-null
 * parameter list, reads the whole reply body into a string and lets Gson map it onto
 * NoteReceiverListResult, whose to and cc lists carry each receiver's read state. The helper is
 * closed and then the entity consumed in finally, so a Gson failure still reaches both.
 */
package com.albeto.android.hanatalk.note.data;

import android.content.Context;

import com.google.gson.Gson;
import com.albeto.android.common.network.http.HttpServiceHelper;
import com.albeto.android.common.util.IOUtils;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.constants.HttpUrlConstants;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

/**
 * Fetches the receivers of a sent note (to and cc) with their read state and parses the JSON
 * reply into a NoteReceiverListResult.
 */
public class NoteReceiverListTask extends AdvancedAsyncTask<List<NameValuePair>, Void, NoteReceiverListResult> {

	/**
	 * Passes true as the second AdvancedAsyncTask flag, as NoteWritingTask does;
	 * UnreadNoteCountTask passes false.
	 */
	public NoteReceiverListTask(Context context) {
		super(context, true);
	}

	@Override
	protected NoteReceiverListResult doInBackground(Context context, List<NameValuePair>... params) throws Exception {
		
		// The constant starts with "/", and getNoteWasUrl() already ends with one.
		HttpServiceHelper httpServiceHelper = new HttpServiceHelper(Config.getNoteWasUrl() + HttpUrlConstants.URL_NOTE_RECEIVER_LIST.substring(1), 0);
		httpServiceHelper.setHttpMethod(0);
		
		// params is the vararg array; each non-null list in it goes to the helper, and null
		// entries are skipped.
		if(params != null) {
			for(List<NameValuePair> setParam : params) {
				if(setParam != null) {
					httpServiceHelper.setRequestParameter(setParam);
				}
			}
		}
		
		NoteReceiverListResult result = new NoteReceiverListResult();
		HttpEntity entity = httpServiceHelper.execute();
		try {
			String temp = IOUtils.toString(entity.getContent());
			Logger.d("HttpEntity.getContent()", temp);
			result = new Gson().fromJson(temp, NoteReceiverListResult.class);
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
