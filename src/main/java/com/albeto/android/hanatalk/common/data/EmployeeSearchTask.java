/*
 * Background task that posts the given parameter lists to the member search endpoint and returns
 * the parsed EmployeeSearchResult; it runs no session check and writes nothing locally.
 */
package com.albeto.android.hanatalk.common.data;

import android.content.Context;

import com.albeto.android.common.network.http.HttpServiceHelper;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.config.Config;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

public class EmployeeSearchTask extends AdvancedAsyncTask<List<NameValuePair>, Void, EmployeeSearchResult> {

    public EmployeeSearchTask(Context context, boolean isCancelable) {
        super(context, isCancelable);
    }

    @Override
	protected EmployeeSearchResult doInBackground(Context context, final List<NameValuePair>... params) throws Exception {
		HttpServiceHelper httpServiceHelper = new HttpServiceHelper(Config.getWasUrl() + "ne/org/SearchMember_Mobile.php", 0);
		
		httpServiceHelper.setHttpMethod(1);
		
		if (params != null) {
			for (List<NameValuePair> param: params) {
				if (param != null)
					httpServiceHelper.setRequestParameter(param);
			}
		}
		
		HttpEntity entity = httpServiceHelper.execute();
		
		// Parse errors propagate unchanged, and the finally block still closes the helper and
		// consumes the entity.
		try {
			return read(EmployeeSearchResult.class, entity.getContent(), false);
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			httpServiceHelper.close();
			entity.consumeContent();
		}
	}
}
