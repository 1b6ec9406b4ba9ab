/*
 * Decodes the reply to a room-initialisation request with command code 35841: a 4-byte room id
 * followed by a 2-byte result code. Any other code leaves both values at 0.
 */
package com.albeto.android.hanatalk.chat.data;

import com.albeto.android.hanatalk.packet.AbstractResponsePacket;

import java.io.InputStream;

public class InitChatRoomReceivePacket extends AbstractResponsePacket {

	private int mRoomId;
	private int mResultCode;

	public InitChatRoomReceivePacket(byte[] body) {
		super(body);
	}

	@Override
	public void parseBody(InputStream is) {
		if (getCommandCode() != 35841) {
			return;
		}

		mRoomId = readInt(is, 4);
		mResultCode = readInt(is, 2);
	}

	public int getRoomId() {
		return mRoomId;
	}

	public int getResultCode() {
		return mResultCode;
	}
}
