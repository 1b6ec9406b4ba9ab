/*
 * Builds a leave-room request with command code 3104, using the same body layout as
 * JoinChatRoomSendPacket: the room id, the length-prefixed user id and name-and-nickname text,
 * then window type 2. String lengths are computed in the setters, so a string that was never set
 * is sent with a length of zero.
 */
package com.albeto.android.hanatalk.chat.data;

import com.albeto.android.hanatalk.packet.AbstractRequestPacket;

import java.io.OutputStream;

public class LeaveSendPacket extends AbstractRequestPacket {

	private int mRoomId;
	private String mUserId;
	private int mUserIdLength;
	private String mName;
	private int mNameLength;

	public LeaveSendPacket() {
		super();
		setHeader(0x6c, 16, 3104, 1, 0, 0, 0, 0);
	}

	public void setRoomId(int roomId) {
		mRoomId = roomId;
	}

	public void setUserId(String userId) {
		mUserIdLength = getLength(userId);
		mUserId = userId;
	}

	public void setNameAndNickname(String nameAndNickname) {
		mNameLength = getLength(nameAndNickname);
		mName = nameAndNickname;
	}

	@Override
	protected void makeBody(OutputStream out) {
		write(out, mRoomId, 4);
		write(out, mUserIdLength, 2);
		write(out, mUserId, mUserIdLength);
		write(out, mNameLength, 2);
		write(out, mName, mNameLength);

		// window type
		write(out, 2, 2);
	}

}
