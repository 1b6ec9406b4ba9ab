package com.albeto.android.hanatalk.chat.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Room server of a new room: {@code <server ipaddress="..." port="..."/>}.
 */
@Root
public class NewChatRoomServerInfo {
	@Attribute(name = "ipaddress")
	private String ipAddress;

	@Attribute(name = "port")
	private int port;

	public String getIpAddress() {
		return ipAddress;
	}

	public int getPort() {
		return port;
	}
}
