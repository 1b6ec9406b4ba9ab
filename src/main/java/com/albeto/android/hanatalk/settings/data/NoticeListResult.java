/*
 * Top-level reply of the notice list request, parsed by Gson in NoticeListTask; the Simple XML
 * Root annotation plays no part in that parse.
 */
package com.albeto.android.hanatalk.settings.data;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Root;

@Root(name = "nemessenger")
public class NoticeListResult
{

    private String returnCode;
    
    private String returnMessage;
    
    /**
     * The serialized name equals the field name, so Gson would map the returnValue key the same
     * way without it.
     */
    @SerializedName("returnValue")
    private NoticeListReturnValue returnValue;

    public NoticeListResult()
    {

    }

    public String getReturnCode()
    {
        return this.returnCode;
    }

    public void setReturnCode(String returnCode){
    	this.returnCode = returnCode;
    }
    
    public NoticeListReturnValue getReturnValue()
    {
        return this.returnValue;
    }
    
    public void setReturnValue(NoticeListReturnValue returnValue)
    {
    	this.returnValue = returnValue;
    }

	public String getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}
}
