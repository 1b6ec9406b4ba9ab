/*
 * Maps the workstat_list element, collecting its item children into MyWorkStatListItem objects.
 */
package com.albeto.android.hanatalk.settings.data;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "workstat_list")
public class MyWorkStatList
{
    /**
     * Inline means the item elements sit directly inside workstat_list with no wrapper element
     * between them.
     */
    @ElementList(entry = "item", inline=true)
    private ArrayList<MyWorkStatListItem> myWorkStatListItem;

    public MyWorkStatList()
    {
    }

    public ArrayList<MyWorkStatListItem> getWorkStatList()
    {
    	return this.myWorkStatListItem;
    }
}
