/*
 * Maps one room element of the chat room list XML: its id attribute, a required server child
 * carrying connection and last-message details, and any inline member entries.
 */
package com.albeto.android.hanatalk.chat.data;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class ChatRoomListItem {
	@Attribute(name = "id")
	private int roomId;
	
	@Element(name = "server")
	private ChatRoomListServerInfo serverInfo;

	/**
	 * With no member elements this list stays null, so callers must check for null.
	 */
	@ElementList(entry = "member", inline = true, required = false)
	private ArrayList<ChatRoomListMemberItem> memberList;
	
	public int getRoomId() {
		return roomId;
	}
	
	public ChatRoomListServerInfo getServerInfo() {
		return serverInfo;
	}

	public ArrayList<ChatRoomListMemberItem> getMemberList() {
		return memberList;
	}
}
