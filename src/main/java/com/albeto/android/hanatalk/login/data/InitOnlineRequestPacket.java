/*
 * Builds a request packet whose body is a flag byte, a status byte and a length-prefixed nickname.
 * The header is fixed in the constructor, and makeBody writes the set fields in that order.
 */
package com.albeto.android.hanatalk.login.data;

import com.albeto.android.hanatalk.packet.AbstractRequestPacket;

import java.io.OutputStream;

public class InitOnlineRequestPacket extends AbstractRequestPacket {
	/**
	 * Bit values for the flag byte; each takes its own bit, so they can be combined with OR.
	 */
	public static final int FLAG_STATUS = 0x01;
	public static final int FLAG_NICK = 0x02;
	public static final int FLAG_OS_TYPE = 0x08;
	
	private int mFlag;
	private int mStatus;
	private int mNicknameLength;
	private String mNickname;
	
	public InitOnlineRequestPacket() {
		super();
		
		setHeader(108, 16, 1025, 1, 0, 0, 0, 0);
	}

	public void setFlag(int flag) {
		mFlag = flag;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public void setNickname(String nick) {
		mNicknameLength = getLength(nick);
		mNickname = nick;
	}

	@Override
	protected void makeBody(OutputStream output) {
		write(output, mFlag, 1);
		write(output, mStatus, 1);
		write(output, mNicknameLength, 2);
		write(output, mNickname, mNicknameLength);
	}
}
