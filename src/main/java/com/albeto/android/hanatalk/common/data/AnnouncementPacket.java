/*
 * Parses a response body in a fixed order: an OS type, a message length, then a message string of
 * exactly that length.
 */
package com.albeto.android.hanatalk.common.data;

import com.albeto.android.hanatalk.packet.AbstractResponsePacket;

import java.io.InputStream;

public class AnnouncementPacket extends AbstractResponsePacket {
	
	// member field
	private int mOSType;
	private String mMessage;
	
	private int mMessageLength;
	
	// getter
	public int getOSType() {
		return this.mOSType;
	}
	
	public String getMessage() {
		return this.mMessage;
	}
	
	// constructor
	public AnnouncementPacket(byte[] headerData) {
		super(headerData);

	}

	@Override
	protected void parseBody(InputStream is) {
		this.mOSType = readInt(is, 2);
		
		// The length must be read before the message, because readString uses it to know how much
		// to consume.
		this.mMessageLength = readInt(is, 2);
		this.mMessage = readString(is, this.mMessageLength);
	}


}
