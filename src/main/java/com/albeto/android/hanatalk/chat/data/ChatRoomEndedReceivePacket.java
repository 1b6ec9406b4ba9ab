/*
 * Decodes the server notice that a chat room has ended. For command code 3109 it reads a 4-byte
 * room id and a 2-byte end type. For any other command, both stay 0.
 */
package com.albeto.android.hanatalk.chat.data;

import com.albeto.android.hanatalk.packet.AbstractResponsePacket;

import java.io.InputStream;

public class ChatRoomEndedReceivePacket extends AbstractResponsePacket {
	/**
	 * The only end type given a name here. getType passes other values through unnamed.
	 */
	public static final int TYPE_TIMEOUT = 1;

	private int mRoomId, mType;

	public ChatRoomEndedReceivePacket(byte[] data) {
		super(data);
	}

	@Override
	public void parseBody(InputStream is) {
		int commandCode = getCommandCode();

		// Only the chat room end command carries this body
		if (commandCode != 3109) {
			return;
		}

		mRoomId = readInt(is, 4);
		mType = readInt(is, 2);
	}

	public int getRoomId() {
		return mRoomId;
	}

	public int getType() {
		return mType;
	}
}
