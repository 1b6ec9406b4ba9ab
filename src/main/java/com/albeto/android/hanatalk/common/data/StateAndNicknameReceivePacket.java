package com.albeto.android.hanatalk.common.data;

import com.albeto.android.hanatalk.packet.AbstractResponsePacket;

import java.io.InputStream;

/**
 * State and nickname of one employee, sent on a state request (1028) and on every change (1031).
 * Body: buddyId (2-byte length + bytes), flag (1 byte: bit0 state changed, bit1 nickname
 * changed), status (1 byte: PC state in the low nibble, 0x10 mobile, 0 offline), nickname (2-byte
 * length + bytes).
 */
public class StateAndNicknameReceivePacket extends AbstractResponsePacket {

	private int mBuddyIdLength;
	private String mBuddyId;
	private int mFlag;
	private int mStatus;
	private int mNicknameLength;
	private String mNickname;

	public StateAndNicknameReceivePacket(byte[] data) {
		super(data);
	}

	@Override
	public void parseBody(InputStream is) {
		// Any other command code leaves the id and nickname null.
		int commandCode = getCommandCode();
		if (commandCode != CMD_PUSH_NOTIFY_ONLINE && commandCode != CMD_PUSH_NOTIFY_STATE_CHANGED) {
			return;
		}

		mBuddyIdLength = readInt(is, 2);
		mBuddyId = readString(is, mBuddyIdLength);

		mFlag = readInt(is, 1);
		mStatus = readInt(is, 1);

		mNicknameLength = readInt(is, 2);
		mNickname = readString(is, mNicknameLength);
	}

	public String getBuddyId() {
		return mBuddyId;
	}

	public int getFlag() {
		return mFlag;
	}

	public int getStatus() {
		return mStatus;
	}

	public String getNickname() {
		return mNickname;
	}
}
