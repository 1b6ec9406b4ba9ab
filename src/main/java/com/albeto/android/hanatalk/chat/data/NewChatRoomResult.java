/*
 * Simple XML binding for a "nemessenger" root holding a result element and a room element, read as
 * HttpResult and NewChatRoomInfo. With the default required setting, a response lacking either
 * element fails to deserialize.
 */
package com.albeto.android.hanatalk.chat.data;

import com.albeto.android.hanatalk.common.data.HttpResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="nemessenger")
public class NewChatRoomResult {

	@Element(name = "result")
	private HttpResult result;
	
	@Element(name = "room")
	private NewChatRoomInfo roomInfo;
	
	public HttpResult getResult() {
		return result;
	}
	
	public NewChatRoomInfo getRoomInfo() {
		return roomInfo;
	}
}
