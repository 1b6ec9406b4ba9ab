/*
 * Builds the acknowledgement sent for a received message, with command code 35857: the room id,
 * message id, length-prefixed user id, transaction key and window type 2. The room id, message id
 * and transaction key match fields that MessageReceivePacket exposes. The user id length comes
 * from setUserId, so that setter must run before sending.
 */
package com.albeto.android.hanatalk.chat.data;

import com.albeto.android.hanatalk.packet.AbstractRequestPacket;

import java.io.OutputStream;

public class MessageReceiveAckPacket extends AbstractRequestPacket {

	private int mRoomId;
	private int mMessageId;
	private String mUserId;
	private int mUserIdLength;
	private int mTransactionKey;

	public MessageReceiveAckPacket() {
		super();
		setHeader(0x6c, 16, 35857, 1, 0, 0, 0, 0);
	}

	public void setRoomId(int roomId) {
		mRoomId = roomId;
	}

	public void setMessageId(int messageId) {
		mMessageId = messageId;
	}

	public void setUserId(String userId) {
		mUserIdLength = getLength(userId);
		mUserId = userId;
	}

	public void setTransactionKey(int transactionKey) {
		mTransactionKey = transactionKey;
	}

	@Override
	protected void makeBody(OutputStream out) {

		// room id
		write(out, mRoomId, 4);
		// message id
		write(out, mMessageId, 4);

		// employeer id
		write(out, mUserIdLength, 2);
		write(out, mUserId, mUserIdLength);

		// transaction key
		write(out, mTransactionKey, 4);
		
		// window type
		write(out, 2, 2);
	}

}
