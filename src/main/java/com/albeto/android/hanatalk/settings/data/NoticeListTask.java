/*
 * Posts parameter lists to the notice list API under the URL from Config.getMTSWasUrl() in the
 * background, reads the whole JSON reply into a string, logs it and parses it with Gson into a
 * NoticeListResult. Callers must handle a null result as well as a thrown exception.
 */
package com.albeto.android.hanatalk.settings.data;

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

public class NoticeListTask extends AdvancedAsyncTask<List<NameValuePair>, Void, NoticeListResult>
{

    public NoticeListTask(Context context)
    {
        super(context, true);
    }

    @Override
    protected NoticeListResult doInBackground(Context context, List<NameValuePair>... params) throws Exception
    {
        HttpServiceHelper helper = new HttpServiceHelper(Config.getMTSWasUrl() + "api/notice/getNoticeListMobile.nhn", 0);
        helper.setHttpMethod(1);

        // Null varargs and null lists are skipped; each remaining list goes to the helper in the
        // order given.
        if (params != null)
        {
            for (List<NameValuePair> param : params)
            {
                if (param != null)
                {
                    helper.setRequestParameter(param);
                }
            }
        }

        // Declared outside the try so the catch and finally can tell whether execute returned an
        // entity.
        HttpEntity entity = null;
        NoticeListResult noticeListResult = null;

        try
        {
            entity = helper.execute();
            String strResult = IOUtils.toString(entity.getContent());
            Logger.d("HttpEntity.getContent()", strResult);

            Gson gson = new Gson();
            // fromJson gives null for an empty body, so an empty reply also ends as a null result.
            noticeListResult = gson.fromJson(strResult, NoticeListResult.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (entity == null)
            {
                throw e;
            }
        }
        finally
        {
            // The connection is released in every case. Errors from execute() still propagate; a
            // reply that cannot be read or parsed gives null.
            helper.close();
            if (entity != null)
            {
                entity.consumeContent();
            }
        }

        return noticeListResult;
    }
}
