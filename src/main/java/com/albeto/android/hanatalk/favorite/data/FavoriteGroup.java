/*
 * Simple XML binding for a groups element: the num attribute becomes the count, and each inline
 * group child becomes one FavoriteGroupItem.
 */
package com.albeto.android.hanatalk.favorite.data;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class FavoriteGroup {
	@Attribute(name="num")
	private int groupCount;
	
	/**
	 * This list is optional, so it stays null when the element has no group children.
	 */
	@ElementList(entry="group", inline=true, required=false)
	private ArrayList<FavoriteGroupItem> groupList;
	
	public int getGroupCount() {
		return groupCount;
	}
	
	public ArrayList<FavoriteGroupItem> getGroupList() {
		return groupList;
	}
}
