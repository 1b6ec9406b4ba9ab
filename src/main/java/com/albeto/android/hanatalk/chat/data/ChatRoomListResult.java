/*
 * Root of the chat room list reply: the request's result status plus zero or more inline room
 * entries. empIds is not read from XML and stays null until setEmpIds is called.
 */
package com.albeto.android.hanatalk.chat.data;

import com.albeto.android.hanatalk.common.data.HttpResult;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "nemessenger")
public class ChatRoomListResult {
	@Element(name = "result")
	private HttpResult  result;
	
	/**
	 * With no room elements, roomList stays null rather than empty.
	 */
	@ElementList(entry = "room", inline = true, required = false)
	private ArrayList<ChatRoomListItem> roomList;

	private ArrayList<String> empIds;
	
	public HttpResult getResult() {
		return result;
	}
	
	public ArrayList<ChatRoomListItem> getRoomList() {
		return roomList;
	}

	public ArrayList<String> getEmpIds() {
		return empIds;
	}

	public void setEmpIds(ArrayList<String> empIds) {
		this.empIds = empIds;
	}

}
