/*
 * Builds the acknowledgement of a delivery-result notice, with command code 35889: the room id,
 * message id, transaction key, window type 2 and result sequence. Every field is a fixed-width
 * integer, so there are no length prefixes. The fields mirror the room id, message id, transaction
 * id and result seq that MessageSendResultPacket exposes.
 */
package com.albeto.android.hanatalk.chat.data;

import com.albeto.android.hanatalk.packet.AbstractRequestPacket;

import java.io.OutputStream;

public class MessageSendResultAckPacket extends AbstractRequestPacket {

	private int mRoomId;
	private int mMessageId;
	private int mTransactionKey;
	private int mResultSeq;

	public MessageSendResultAckPacket() {
		super();
		setHeader(0x6c, 16, 35889, 1, 0, 0, 0, 0);
	}

	public void setRoomId(int roomId) {
		mRoomId = roomId;
	}

	public void setMessageId(int messageId) {
		mMessageId = messageId;
	}

	public void setTransactionKey(int transactionKey) {
		mTransactionKey = transactionKey;
	}

	public void setResultSeq(int resultSeq) {
		mResultSeq = resultSeq;
	}

	@Override
	protected void makeBody(OutputStream out) {

		// room id
		write(out, mRoomId, 4);
		// message id
		write(out, mMessageId, 4);
		// transaction key
		write(out, mTransactionKey, 4);

		// window type
		write(out, 2, 2);

		// result seq
		write(out, mResultSeq, 4);
	}

}
