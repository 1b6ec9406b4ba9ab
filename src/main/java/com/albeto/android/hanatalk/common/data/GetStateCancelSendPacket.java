package com.albeto.android.hanatalk.common.data;

import com.albeto.android.hanatalk.packet.AbstractRequestPacket;

import java.io.OutputStream;

/**
 * Ends the state subscription of one group (1283), made before by GetStateSendPacket.
 * Body: userId (2-byte length + bytes), group (1 byte).
 */
public class GetStateCancelSendPacket extends AbstractRequestPacket {

	private String mUserId;
	private int mUserIdLength;
	private int mUserGroup;

	public GetStateCancelSendPacket() {
		super();
		setHeader(MC_REQUEST, 16, CMD_SEND_GET_STATE_CANCEL, 1, 0, 0, 0, 0);
	}

	public void setUserId(String userId) {
		mUserIdLength = getLength(userId);
		mUserId = userId;
	}

	public void setUserGroup(int userGroup) {
		mUserGroup = userGroup;
	}

	@Override
	protected void makeBody(OutputStream out) {
		write(out, mUserIdLength, 2);
		write(out, mUserId, mUserIdLength);
		write(out, mUserGroup, 1);
	}
}
