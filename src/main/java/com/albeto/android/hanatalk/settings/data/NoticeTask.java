/*
 * Fetches one notice in the background. Each non-null parameter list goes to a helper aimed at the
 * notice detail API, the helper posts the request, and the reply body is read to a string, logged
 * and parsed by Gson into a NoticeResult. The finally block closes the helper and consumes the
 * entity whether parsing succeeds or fails, and any exception passes on to the caller.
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

public class NoticeTask extends AdvancedAsyncTask<List<NameValuePair>, Void, NoticeResult>
{

    public NoticeTask(Context context)
    {
        super(context, true);
    }

    @Override
    protected NoticeResult doInBackground(Context context, List<NameValuePair>... params) throws Exception
    {
        // Posts the parameters (noticeSeq) to the notice detail API and parses the JSON reply with
        // Gson.
        HttpServiceHelper helper = new HttpServiceHelper(Config.getMTSWasUrl() + "api/notice/getNoticeMobile.nhn", 0);
        helper.setHttpMethod(1);

        // Null lists are skipped; each remaining list is handed to setRequestParameter in the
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

        // Declared before the try so the finally block can reach it; it stays null if execute
        // throws, which the null check there covers.
        HttpEntity entity = null;

        try
        {
            entity = helper.execute();
            String strResult = IOUtils.toString(entity.getContent());
            Logger.d("HttpEntity.getContent()", strResult);

            // Parse errors go to the caller's error callback.
            return new Gson().fromJson(strResult, NoticeResult.class);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            helper.close();
            if (entity != null)
            {
                entity.consumeContent();
            }
        }
    }
}
