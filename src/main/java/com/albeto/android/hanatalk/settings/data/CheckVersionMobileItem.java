/*
 * Holds one mobile entry of the version check reply, read from its type and version attributes.
 */
package com.albeto.android.hanatalk.settings.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class CheckVersionMobileItem
{
    @Attribute
    String type;
    
    @Attribute
    String version;

    // Converts a four-part dotted version into a single comparable integer
    public int getIntegerVersion()
    {
    	int version_int = 0;
    	
    	if(version.contains(".") == true 
    			&& version.indexOf(".") != version.lastIndexOf("."))
    	{
    		String[] ver = version.split("\\.");
    		
    		version_int += (Integer.parseInt(ver[0]) * 1000000) + 
    					(Integer.parseInt(ver[1]) * 10000) + 
    					(Integer.parseInt(ver[2]) * 100) + 
    					(ver.length > 3 ? Integer.parseInt(ver[3]) : 0);
    	}
    	
    	return version_int;
    }
    
    public String getType()
    {
    	return type;
    }
    
    public String getVersion()
    {
    	return version;
    }
}
