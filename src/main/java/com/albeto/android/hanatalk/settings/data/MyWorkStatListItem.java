/*
 * Maps one item of the work status list, keeping its idx and nm attributes as strings that getId
 * and getnm return.
 */
package com.albeto.android.hanatalk.settings.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class MyWorkStatListItem
{
    @Attribute(name = "idx")
    String idx;
    
    @Attribute(name = "nm")
    String nm;

    public MyWorkStatListItem()
    {
    	
    }

	public String getId()
    {
		return this.idx;
	}
	
	public String getnm()
    {
		return this.nm;
	}
}
