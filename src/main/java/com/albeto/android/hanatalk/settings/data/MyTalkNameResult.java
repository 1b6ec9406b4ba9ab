/*
 * Maps the talk name reply under the root nemessenger: a required result element and an optional
 * node element holding the nickname.
 */
package com.albeto.android.hanatalk.settings.data;

import com.albeto.android.hanatalk.common.data.HttpResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "nemessenger")
public class MyTalkNameResult
{
    @Element(name = "result")
    private HttpResult result;
    
    /**
     * Stays null when the reply has no node.
     */
    @Element(name = "node", required = false)
    private MyTalkName node;
    
    public MyTalkNameResult()
    {
    	
    }
    
    public HttpResult getResult()
    {
        return this.result;
    }
    
    public MyTalkName getNode()
    {
    	return this.node;
    }
}
