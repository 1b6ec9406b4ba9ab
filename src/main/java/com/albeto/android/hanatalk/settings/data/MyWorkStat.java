/*
 * Maps the node element of the work status reply, reading its workstat attribute as a string.
 */
package com.albeto.android.hanatalk.settings.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class MyWorkStat
{
    @Attribute(name = "workstat")
    String workstat;
    
    
    public MyWorkStat()
    {
    }

    public String getWorkStat()
    {
		return this.workstat;
	}
}
