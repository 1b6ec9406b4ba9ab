/*
 * Maps the work status reply under the root nemessenger: a required result element, an optional
 * node carrying a workstat value and an optional workstat_list of items.
 */
package com.albeto.android.hanatalk.settings.data;

import com.albeto.android.hanatalk.common.data.HttpResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "nemessenger")
public class MyWorkStatResult
{
    @Element(name = "result")
    private HttpResult result;
    
    /**
     * Both optional elements stay null when the reply leaves them out.
     */
    @Element(name = "node", required = false)
    private MyWorkStat node;
    
    @Element(name = "workstat_list", required = false)
    private MyWorkStatList workstat_list;

    public MyWorkStatResult()
    {
        
    }

    public HttpResult getResult()
    {
        return this.result;
    }
    
    public MyWorkStat getNode()
    {
    	return this.node;
    }
    
    public MyWorkStatList getWorkStatList()
    {
    	return this.workstat_list;
    }
}
