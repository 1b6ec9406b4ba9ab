package com.albeto.android.hanatalk.settings.data;

import android.content.Context;

import com.google.gson.Gson;
import com.albeto.android.common.network.http.HttpServiceHelper;
import com.albeto.android.common.util.IOUtils;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.constants.SettingConstants;
import com.albeto.android.hanatalk.login.SessionManager;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

/**
 * Fetches the number of notices newer than the last one seen and keeps it as the notice badge
 * count (settings row and tab).
 */
public class NoticeUnreadCountTask extends AdvancedAsyncTask<List<NameValuePair>, Void, NoticeUnreadCountResult>
{

    public NoticeUnreadCountTask(Context context)
    {
        super(context, false);
    }

    @Override
    protected NoticeUnreadCountResult doInBackground(Context context, List<NameValuePair>... params) throws Exception
    {
        HttpServiceHelper helper = new HttpServiceHelper(Config.getMTSWasUrl() + "api/notice/getNoticeListCount.nhn", 0);
        helper.setHttpMethod(1);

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

        HttpEntity entity = helper.execute();

        try
        {
            String strResult = IOUtils.toString(entity.getContent());
            Logger.d("HttpEntity.getContent()", strResult);

            return new Gson().fromJson(strResult, NoticeUnreadCountResult.class);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            helper.close();
            entity.consumeContent();
        }
    }

    @Override
    protected void onPostExecute(Context context, NoticeUnreadCountResult result)
    {
        // Only the notice count changes; -1 keeps the chat and note counts.
        if (result != null && "OK".equals(result.getReturnMessage()))
        {
            int count = result.getReturnValue().getCount();
            SettingConstants.setNoticeUnreadCount(String.valueOf(count));
            SessionManager.updateUnreadCount(context, -1, -1, count);
        }
    }
}
