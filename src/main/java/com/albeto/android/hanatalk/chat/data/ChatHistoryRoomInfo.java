/*
 * Maps the room element of a chat history reply: the room id, a direction attribute, an optional
 * lowest message number, a previous-count value, and the inline list of message elements.
 */
package com.albeto.android.hanatalk.chat.data;

import com.albeto.android.common.util.StringUtils;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class ChatHistoryRoomInfo {
	@Attribute(name = "id")
	private int roomId;
	
	@Attribute
	private String direction;
	
	/**
	 * Kept as text because the attribute is optional. getStartMsgId converts it and returns 0 when
	 * isDigitsOnly rejects it.
	 */
	@Attribute(name = "min_msg_num", required = false)
	private String startMsgId;
	
	@Attribute(name = "pre_total_cnt")
	private int prevChatCount;
		
	/**
	 * When a room has no message elements, this list stays null rather than empty, so callers must
	 * check for null.
	 */
	@ElementList(entry = "message", inline = true, required = false)
	private ArrayList<ChatHistoryItem> messageList;

	public int getRoomId() {
		return roomId;
	}

	public String getDirection() {
		return direction;
	}

	public int getPrevChatCount() {
		return prevChatCount;
	}

	public int getStartMsgId() {
		if(StringUtils.isDigitsOnly(startMsgId)) {
			return Integer.parseInt(startMsgId);	
		}
		return 0;
	}

	public ArrayList<ChatHistoryItem> getMessageList() {
		return messageList;
	}
}
