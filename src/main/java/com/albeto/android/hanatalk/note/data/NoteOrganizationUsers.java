/*
 * Maps the users element: an int num attribute and the inline user entries, each read as a
 * NoteOrganizationItem.
 */
package com.albeto.android.hanatalk.note.data;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class NoteOrganizationUsers {

	@Attribute(name="num")
	private int usersNum;
	
	/**
	 * With required=false, userList stays null when no user entries appear, and nothing ties num
	 * to the list size.
	 */
	@ElementList(inline=true,  required=false, entry="user")
	private ArrayList<NoteOrganizationItem> userList;

	public int getUsersNum() {
		return usersNum;
	}

	public ArrayList<NoteOrganizationItem> getUserList() {
		return userList;
	}
	
}
