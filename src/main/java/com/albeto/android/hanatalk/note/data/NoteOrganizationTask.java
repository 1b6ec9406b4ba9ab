/*
 * Requests an organization member listing in the background and parses the XML reply into a
 * NoteOrganizationResult. Unlike the note tasks, it builds the URL from Config.getWasUrl(), passes
 * 1 to setHttpMethod, always runs with the UI flag set to true, and parses through the inherited
 * read method instead of Gson. Parameter lists are added the same way as in the note tasks.
 */
package com.albeto.android.hanatalk.note.data;

import android.content.Context;

import com.albeto.android.common.network.http.HttpServiceHelper;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.config.Config;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

public class NoteOrganizationTask extends AdvancedAsyncTask<List<NameValuePair>, Void, NoteOrganizationResult> {

	/**
	 * Always passes true as isRunUiTask, so callers cannot choose that flag.
	 */
	public NoteOrganizationTask(Context context) {
		super(context, true);
	}

	@Override
	protected NoteOrganizationResult doInBackground(Context context, List<NameValuePair>... params) throws Exception {

		HttpServiceHelper httpServiceHelper = new HttpServiceHelper(Config.getWasUrl() + "ne/org/ListOrgMember_Mobileios.php", 0);
		httpServiceHelper.setHttpMethod(1);
		
		if(params != null) {
			for(List<NameValuePair> setParam : params) {
				if(setParam != null) {
					httpServiceHelper.setRequestParameter(setParam);
				}
			}
		}
		
		NoteOrganizationResult result = null;
		HttpEntity entity = httpServiceHelper.execute();
		try {
			result = read(NoteOrganizationResult.class, entity.getContent(), false);
		} catch (Exception e) {
			throw e;
		}finally {
			// close() is not wrapped here; if it throws, consumeContent() does not run and that
			// exception leaves the method.
			httpServiceHelper.close();
			entity.consumeContent();
		}
		
		return result;
	}
}
