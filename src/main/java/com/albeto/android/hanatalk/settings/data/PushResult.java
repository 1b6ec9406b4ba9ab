package com.albeto.android.hanatalk.settings.data;

import com.albeto.android.hanatalk.common.data.HttpResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Response to the push setting request: {@code <nemessenger><result code=".." msg=".."/></nemessenger>}.
 */
@Root(name = "nemessenger")
public class PushResult
{
    @Element(name = "result")
    private HttpResult result;

    public PushResult()
    {

    }

    public HttpResult getResult()
    {
        return this.result;
    }
}
