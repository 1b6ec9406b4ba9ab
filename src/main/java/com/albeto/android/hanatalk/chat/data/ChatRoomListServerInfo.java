/*
 * Maps the server element of a chat room list entry: where to connect for the room, the unread
 * count, and a summary of the last message. Most attributes are required, so a reply missing one
 * fails to parse. last_msg_user_id and last_msg_type are optional, and a missing last_msg_type
 * leaves snippetType at 0.
 */
package com.albeto.android.hanatalk.chat.data;

import com.albeto.android.common.util.StringUtils;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class ChatRoomListServerInfo {
	@Attribute(name = "ipaddress")
	private String ipAddress;

	@Attribute(name = "port")
	private int port;
	
	@Attribute(name = "not_read_msg_count")
	private int unreadMessageCount;
	
	@Attribute(name = "last_msg_time")
	private int lastMessageTime;
	
	@Attribute(name = "last_msg")
	private String snippet;

	@Attribute(name = "last_msg_user_id", required = false)
	private String snippetUserId;

	@Attribute(name = "last_msg_type", required = false)
	private int snippetType;

	/**
	 * Kept as text and converted by getTransactionKey, which returns 0 for text that isDigitsOnly
	 * rejects. A digit string too long for an int makes parseInt throw.
	 */
	@Attribute(name = "trid")
	private String transactionKey;

	@Attribute(name = "os_type")
	private String osType;

	@Attribute(name = "room_type")
	private int roomType;

	public String getIpAddress() {
		return ipAddress;
	}

	public int getPort() {
		return port;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}
	
	public int getLastMessageTime() {
		return lastMessageTime;
	}
	
	public String getSnippet() {
		return snippet;
	}
	
	public String getSnippetUserId() {
		return snippetUserId;
	}

	public int getSnippetType() {
		return snippetType;
	}

	public int getTransactionKey() {
		if(StringUtils.isDigitsOnly(transactionKey)) {
			return Integer.parseInt(transactionKey);	
		}
		return 0;
	}

	public String getOsType() {
		return osType;
	}
	
	public int getRoomType() {
		return roomType;
	}
}
