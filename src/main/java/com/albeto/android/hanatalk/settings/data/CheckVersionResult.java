/*
 * Maps the version check reply under the root element nemessenger: a required result element and a
 * mobiles list whose mobile entries become CheckVersionMobileItem objects.
 */
package com.albeto.android.hanatalk.settings.data;

import com.albeto.android.hanatalk.common.data.HttpResult;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "nemessenger")
public class CheckVersionResult 
{
    @Element(name = "result")
    private HttpResult result;

    /**
     * Left null when the reply has no mobiles element.
     */
    @ElementList(entry = "mobile", name = "mobiles", required = false)
    private ArrayList<CheckVersionMobileItem> items;
    
    public HttpResult getResult()
    {
    	return result;
    }
    
    public ArrayList<CheckVersionMobileItem> getItems()
    {
    	return items;
    }
}
