/*
 * Posts parameter lists to ne/MyTalkName.php under the configured server URL in the background and
 * turns the reply body into a MyTalkNameResult through the inherited read method. The helper is
 * closed and the entity consumed once reading ends, whether it succeeds or throws.
 */
package com.albeto.android.hanatalk.settings.data;

import android.content.Context;

import com.albeto.android.common.network.http.HttpServiceHelper;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.config.Config;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

public class MyTalkNameTask extends AdvancedAsyncTask<List<NameValuePair>, Void, MyTalkNameResult>
{
    public MyTalkNameTask(Context context)
    {
        super(context, true);
    }
    
    @Override
    protected MyTalkNameResult doInBackground(Context context, List<NameValuePair>... params) throws Exception
    {
        HttpServiceHelper helper = new HttpServiceHelper(Config.getWasUrl() + "ne/MyTalkName.php", 0);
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
        
        HttpEntity entity = helper.execute();
        
        try
        {
            return read(MyTalkNameResult.class, entity.getContent(), false);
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
