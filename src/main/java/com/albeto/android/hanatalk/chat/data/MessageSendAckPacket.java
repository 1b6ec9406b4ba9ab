/*
 * Parses the server's acknowledgement of a sent message, accepting command codes 35856 and 35904:
 * the room id, message id, length-prefixed user id, transaction key and time. For any other code,
 * parseBody returns early and every getter reports its default of 0 or null.
 */
package com.albeto.android.hanatalk.chat.data;

import com.albeto.android.hanatalk.packet.AbstractResponsePacket;

import java.io.InputStream;

public class MessageSendAckPacket extends AbstractResponsePacket {

	private int mRoomId;
	private int mMessageId;
	private int mUserIdLength;
	private String mUserId;
	private int mTransactionKey;
	private int mTime;

	public MessageSendAckPacket(byte[] headBuffer) {
		super(headBuffer);
	}

	@Override
	public void parseBody(InputStream in) {

		int commandCode = getCommandCode();

		if (commandCode != 35856 && commandCode != 35904) {
			return;
		}

		mRoomId = readInt(in, 4);
		mMessageId = readInt(in, 4);
		mUserIdLength = readInt(in, 2);
		mUserId = readString(in, mUserIdLength);
		// Trimmed the same way as in MessageReceivePacket, so ids read by the two packets compare
		// equal.
		if (mUserId != null) {
			mUserId = mUserId.trim();
		}
		mTransactionKey = readInt(in, 4);
		mTime = readInt(in, 4);
	}

	public int getRoomId() {
		return mRoomId;
	}

	public int getMessageId() {
		return mMessageId;
	}

	public int getUserIdLength() {
		return mUserIdLength;
	}

	public String getUserId() {
		return mUserId;
	}

	public int getTransactionKey() {
		return mTransactionKey;
	}

	public int getTime() {
		return mTime;
	}
}
