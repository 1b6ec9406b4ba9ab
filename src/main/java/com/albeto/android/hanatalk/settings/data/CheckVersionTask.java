/*
 * Fetches the version check document from the configured URL in the background and parses it into
 * a CheckVersionResult. Failures are printed and passed on to the caller, and the stream is closed
 * whichever way parsing ends.
 */
package com.albeto.android.hanatalk.settings.data;

import android.content.Context;

import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.config.Config;

import java.io.InputStream;
import java.net.URL;

import org.simpleframework.xml.core.Persister;

public class CheckVersionTask extends AdvancedAsyncTask<Void, Void, CheckVersionResult>
{
	public CheckVersionTask(Context context) 
	{
		super(context, true);
	}

	@Override
	protected CheckVersionResult doInBackground(Context context,
			Void... params) throws Exception 
	{	
		InputStream is = null;
		
		try
		{
			URL url = new URL(Config.getCheckVersionUrl());
			is = url.openStream();
			
			// A non-strict read lets Simple skip elements and attributes these classes do not map.
			return new Persister().read(CheckVersionResult.class, is, false);
		}
		catch (Exception e)
		{
			 e.printStackTrace();
			 
			 throw e;
		}
		finally
		{
			if(is != null)
			{
				is.close();
			}
		}
	}
}
