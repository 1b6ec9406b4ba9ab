package com.albeto.android.hanatalk.common.data;

import com.albeto.android.hanatalk.packet.AbstractRequestPacket;

import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Asks the session server for the state and nickname of the given ids (1282). The server answers
 * with one 1028 per id and keeps pushing 1031 for them until 1283 names the same group.
 * Body: userId (2-byte length + bytes), group (1 byte, e.g. -3 organisation/search, -4 profile),
 * id count (2 bytes), then each id (2-byte length + bytes).
 */
public class GetStateSendPacket extends AbstractRequestPacket {

	private String mUserId;
	private int mUserIdLength;
	private int mUserGroup;
	private ArrayList<String> mIds = new ArrayList<String>();

	public GetStateSendPacket() {
		super();
		setHeader(MC_REQUEST, 16, CMD_SEND_GET_STATE, 1, 0, 0, 0, 0);
	}

	public void setUserId(String userId) {
		mUserIdLength = getLength(userId);
		mUserId = userId;
	}

	public void setUserGroup(int userGroup) {
		mUserGroup = userGroup;
	}

	public void addId(String id) {
		mIds.add(id);
	}

	@Override
	protected void makeBody(OutputStream out) {
		write(out, mUserIdLength, 2);
		write(out, mUserId, mUserIdLength);
		write(out, mUserGroup, 1);

		write(out, mIds.size(), 2);
		int idLength = 0;
		for (String id : mIds) {
			idLength = getLength(id);
			write(out, idLength, 2);
			write(out, id, idLength);
		}
	}
}
