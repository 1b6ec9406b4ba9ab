/*
 * Root of the chat history XML reply, holding the request's result status and the room with its
 * messages. recentMessageId is not mapped from XML. ChatHistoryTask sets it after storing the
 * messages, to the highest message id it saw, and it stays 0 otherwise.
 */
package com.albeto.android.hanatalk.chat.data;

import com.albeto.android.hanatalk.common.data.HttpResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "nemessenger")
public class ChatHistoryResult {
	@Element(name = "result")
	private HttpResult  result;
	
	@Element(name = "room")
	private ChatHistoryRoomInfo roomInfo;
	
	private int recentMessageId;

	public HttpResult getResult() {
		return result;
	}

	public void setResult(HttpResult result) {
		this.result = result;
	}

	public ChatHistoryRoomInfo getRoomInfo() {
		return roomInfo;
	}

	public void setRoomInfo(ChatHistoryRoomInfo roomInfo) {
		this.roomInfo = roomInfo;
	}

	public int getRecentMessageId() {
		return recentMessageId;
	}

	public void setRecentMessageId(int recentMessageId) {
		this.recentMessageId = recentMessageId;
	}
}
