/*
 * Requests the hash-code page data in the background. It builds a helper for the GetHashCodeURL
 * endpoint and adds every non-null parameter list. It then executes the request and hands the
 * reply stream, with HashCodeConnectionPageResult as the target, to the inherited read.
 */
package com.albeto.android.hanatalk.login.data;

import android.content.Context;

import com.albeto.android.common.network.http.HttpServiceHelper;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.config.Config;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

public class HashCodeConnectionPageTask extends AdvancedAsyncTask<List<NameValuePair>, Void, HashCodeConnectionPageResult> {

	public HashCodeConnectionPageTask(Context context) {
		super(context, false);
	}

	@Override
	protected HashCodeConnectionPageResult doInBackground(Context context, List<NameValuePair>... params) throws Exception {
		HttpServiceHelper helper = new HttpServiceHelper(Config.getWasUrl() + "ne/GetHashCodeURL.php", 0);
		helper.setHttpMethod(1);

		if (params != null) {
			for (List<NameValuePair> list : params) {
				if (list != null) {
					helper.setRequestParameter(list);
				}
			}
		}

		// Kept null until execute succeeds, so the finally block drains only an entity that
		// exists. The helper is closed either way, and any error is rethrown to the caller.
		HttpEntity entity = null;

		try {
			entity = helper.execute();
			return read(HashCodeConnectionPageResult.class, entity.getContent(), false);
		} catch (Exception ex) {
			throw ex;
		} finally {
			helper.close();
			if (entity != null) {
				entity.consumeContent();
			}
		}
	}
}
