/*
 * Sends the caller's parameter lists to the capacity endpoint under the WAS URL in the background
 * and parses the XML reply into a TotalUsedCapacityResult.
 */
package com.albeto.android.hanatalk.common.data;

import android.content.Context;

import com.albeto.android.common.network.http.HttpServiceHelper;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.config.Config;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

/**
 * Reads the user's note capacity: the limit and the total used, in bytes.
 */
public class TotalUsedCapacityTask extends AdvancedAsyncTask<List<NameValuePair>, Void, TotalUsedCapacityResult> {

	public TotalUsedCapacityTask(Context context) {
		super(context, true);
	}

	@Override
	protected TotalUsedCapacityResult doInBackground(Context context, List<NameValuePair>... params) throws Exception {
		HttpServiceHelper httpServiceHelper = new HttpServiceHelper(Config.getWasUrl() + "ne/totalUsedCapa.php", 0);

		httpServiceHelper.setHttpMethod(1);

		if (params != null) {
			// Null lists are skipped; each other list goes to the helper in the order given.
			for (List<NameValuePair> param : params) {
				if (param != null)
					httpServiceHelper.setRequestParameter(param);
			}
		}

		HttpEntity entity = httpServiceHelper.execute();

		try {
			// When the result code is an error, getCapa of the parsed reply can be null, so
			// callers check getResult first.
			return read(TotalUsedCapacityResult.class, entity.getContent(), false);
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			// Runs whether parsing succeeds or throws; the catch passes the exception on unchanged
			// to the task.
			httpServiceHelper.close();
			entity.consumeContent();
		}
	}
}
