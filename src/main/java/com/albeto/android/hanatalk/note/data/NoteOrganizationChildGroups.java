/*
 * Maps a child_groups XML element: its num attribute and the inline child_group entries, each read
 * as a NoteOrganizationItem.
 */
package com.albeto.android.hanatalk.note.data;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class NoteOrganizationChildGroups {
	public String getChildGroupsNum() {
		return childGroupsNum;
	}

	public ArrayList<NoteOrganizationItem> getGroupList() {
		return groupList;
	}

	@Attribute(name="num")
    private String childGroupsNum;
	
	/**
	 * With required=false, a reply with no child_group entries leaves groupList null.
	 */
	@ElementList(inline=true,  required=false, entry="child_group")
	private ArrayList<NoteOrganizationItem> groupList;
}
