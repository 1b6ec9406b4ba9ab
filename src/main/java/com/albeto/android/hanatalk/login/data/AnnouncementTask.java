/*
 * Fetches the current announcement on a background task. The constructor flag picks one of two
 * endpoints, and every parameter list given is added to the request. The whole reply is read as
 * text and parsed with Gson into an AnnouncementResult. A failure while reading or parsing is
 * printed and yields null. Once execute has returned, the helper is closed and the entity drained
 * whether parsing worked or not.
 */
package com.albeto.android.hanatalk.login.data;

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

public class AnnouncementTask extends AdvancedAsyncTask<List<NameValuePair>, Void, AnnouncementResult> {

	/**
	 * Set once in the constructor: true selects the static-server checking endpoint, false the
	 * list endpoint.
	 */
	private boolean mIsStaticWasUrl = false;
	
	public AnnouncementTask(Context context, boolean isStaticApi) {
		super(context, false);
		mIsStaticWasUrl = isStaticApi;
	}
	
	@Override
	protected AnnouncementResult doInBackground(Context context, List<NameValuePair>... params) throws Exception {
		HttpServiceHelper helper;
		
		if (mIsStaticWasUrl) {
			helper = new HttpServiceHelper(Config.getStaticWasUrl() + "api/changeNotice/getChangeNoticeNowChecking.nhn", 0);
		} else {
			helper = new HttpServiceHelper(Config.getMTSWasUrl() + "api/changeNotice/getChangeNoticeList.nhn", 0);
		}
		
		helper.setHttpMethod(1);

		if (params != null) {
			// Each non-null list is handed to the helper in turn, and null lists are skipped.
			for (List<NameValuePair> list : params) {
				if (list != null) {
					helper.setRequestParameter(list);
				}
			}
		}

		AnnouncementResult result = null;
		
		HttpEntity entity = helper.execute();

		try {
			String data = IOUtils.toString(entity.getContent());
			Logger.d("HttpEntity.getContent()", data);
			
			Gson gson = new Gson();
			
			result = gson.fromJson(data, AnnouncementResult.class);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			helper.close();
			entity.consumeContent();
		}

		return result;
		
	}
}
