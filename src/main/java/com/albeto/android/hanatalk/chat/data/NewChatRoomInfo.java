/*
 * Simple XML binding for a room element that maps the id attribute to the room id and the server
 * child to NewChatRoomServerInfo. Both are required by the annotation defaults.
 */
package com.albeto.android.hanatalk.chat.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class NewChatRoomInfo {

	@Attribute(name = "id")
	private int roomId;
	
	@Element(name = "server")
	private NewChatRoomServerInfo serverInfo;
	
	public int getRoomId() {
		return roomId;
	}
	
	public NewChatRoomServerInfo getServerInfo() {
		return serverInfo;
	}
}
