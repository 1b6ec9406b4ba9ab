/*
 * Maps one member element of a chat room list, reading the member's id, name, department, position
 * or duty, and nickname from XML attributes.
 */
package com.albeto.android.hanatalk.chat.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class ChatRoomListMemberItem {
	@Attribute
	private String id;
	
	@Attribute(name = "emp_nm")
	private String name;
	
	@Attribute(name = "dept_nm")
	private String department;
	
	@Attribute(name = "jbps_nm")
	private String position;
	
	@Attribute(name = "jbdt_nm", required = false)
	private String duty;
	
	@Attribute
	private String nickname;
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDepartment() {
		return department;
	}
	
	public String getPosition() {
		// Falls back to duty when position is empty. duty is optional, so the fallback can return
		// null.
		if(!position.equals(null)  && !position.equals("")) {
			return position;
		}
		return duty;
	}
	
	public String getNickname() {
		return nickname;
	}
}
