/*
 * Sends the push and etiquette settings in the background. Each non-null parameter list goes to a
 * helper aimed at the push settings endpoint, and the XML reply is read into a PushResult through
 * the inherited read method. The finally block closes the helper and consumes the entity after
 * success or failure.
 */
package com.albeto.android.hanatalk.settings.data;

import android.content.Context;

import com.albeto.android.common.network.http.HttpServiceHelper;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.config.Config;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

/**
 * Stores the push switches (push_msg_yn, push_memo_yn) and the etiquette mode and times
 * (manner_yn, manner_starttime, manner_endtime) on the server.
 */
public class PushTask extends AdvancedAsyncTask<List<NameValuePair>, Void, PushResult>
{
    public PushTask(Context context)
    {
        super(context, true);
    }

    @Override
    protected PushResult doInBackground(Context context, List<NameValuePair>... params) throws Exception
    {
        HttpServiceHelper helper = new HttpServiceHelper(Config.getWasUrl() + "ne/SetPush.php", 0);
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

        // Because execute runs before the try, entity already holds a value by the time the
        // finally block uses it.
        HttpEntity entity = helper.execute();

        try
        {
            return read(PushResult.class, entity.getContent(), false);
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
}
