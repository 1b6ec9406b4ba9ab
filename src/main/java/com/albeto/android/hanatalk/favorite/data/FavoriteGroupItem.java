package com.albeto.android.hanatalk.favorite.data;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One favorite group: {@code <group grpid="1" grpname="Team" sort_ord="1"><buddy .../>...</group>}.
 * The buddy entries are optional; with none, getMemberList() returns null. The picker also builds
 * groups from the favorite table through the setters.
 */
@Root
public class FavoriteGroupItem {
	@Attribute(name="grpid")
	private String groupId;
	
	@Attribute(name="grpname")
	private String groupName;
	
	/**
	 * An int, so a missing sort_ord reads as 0.
	 */
	@Attribute(name="sort_ord", required=false)
	private int groupOrder;
	
	@ElementList(entry="buddy", inline=true, required=false)
	private ArrayList<FavoriteMemberItem> memberList;
	
	public FavoriteGroupItem() {
	}
	
	public String getGroupId() {
		return groupId;
	}
	
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	public String getGroupName() {
		return groupName;
	}
	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	public int getGroupOrder() {
		return groupOrder;
	}
	
	public ArrayList<FavoriteMemberItem> getMemberList() {
		return memberList;
	}
}
