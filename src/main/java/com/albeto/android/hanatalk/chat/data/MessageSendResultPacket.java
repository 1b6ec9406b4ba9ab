/*
 * Parses a per-recipient delivery report for one sent message, with command code 3121. The header
 * fields come first: the room id, message id, transaction id, time, OS type, result sequence and a
 * count. Then the recipient entries follow, each turned into a MessageSendResult with id, name, OS
 * type and result value. Other command codes leave every field at its default.
 */
package com.albeto.android.hanatalk.chat.data;

import com.albeto.android.hanatalk.packet.AbstractResponsePacket;

import java.io.InputStream;
import java.util.ArrayList;

public class MessageSendResultPacket extends AbstractResponsePacket {

	private int mRoomId;
	private int mMessageId;
	private int mTransactionId;
	private int mTime;
	private int mOsType;
	private int mResultSeq;
	private int mResultCount;
	private ArrayList<MessageSendResult> mResult;

	public MessageSendResultPacket(byte[] headBuffer) {
		super(headBuffer);
	}

	@Override
	public void parseBody(InputStream in) {

		int commandCode = getCommandCode();

		if (commandCode != 3121) {
			return;
		}

		mRoomId = readInt(in, 4);
		mMessageId = readInt(in, 4);
		mTransactionId = readInt(in, 4);
		mTime = readInt(in, 4);
		mOsType = readInt(in, 2);
		mResultSeq = readInt(in, 4);
		mResultCount = readInt(in, 4);

		// With a count of zero or less, no list is created, so getResult returns null rather than
		// an empty list.
		if (mResultCount > 0) {
			mResult = new ArrayList<MessageSendResultPacket.MessageSendResult>();
			for (int i = 0; i < mResultCount; i++) {
				MessageSendResult result = new MessageSendResult();
				result.id = readString(in, readInt(in, 2));
				result.name = readString(in, readInt(in, 2));
				result.osType = readInt(in, 2);
				result.result = readInt(in, 4);
				
				mResult.add(result);
			}
		}
	}

	/**
	 * A non-static inner class, so each instance holds a reference to its enclosing packet. Its
	 * package-private fields are set only by parseBody.
	 */
	public class MessageSendResult {
		String id;
		String name;
		int osType;
		int result;
		
		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public int getOsType() {
			return osType;
		}
		public int getResult() {
			return result;
		}
	}
	
	public int getRoomId() {
		return mRoomId;
	}

	public int getMessageId() {
		return mMessageId;
	}

	/**
	 * Overrides the superclass getter to return the transaction id read from this body.
	 */
	@Override
	public int getTransactionId() {
		return mTransactionId;
	}

	public int getTime() {
		return mTime;
	}

	public int getOsType() {
		return mOsType;
	}

	public int getResultSeq() {
		return mResultSeq;
	}

	public int getResultCount() {
		return mResultCount;
	}

	public ArrayList<MessageSendResult> getResult() {
		return mResult;
	}
}
