/*
 * Builds the request body that opens a chat room, with header values fixed in the constructor.
 * Callers fill the fields through the setters before makeBody serialises them. Each string is
 * written as a 2-byte length then its bytes, so setCreatorId and setNames store the length
 * together with the string. Members are written as a 4-byte count followed by an id string and a
 * "name|nickname" string for each member.
 */
package com.albeto.android.hanatalk.chat.data;

import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.login.SessionStateUpdater;
import com.albeto.android.hanatalk.packet.AbstractRequestPacket;

import java.io.OutputStream;
import java.util.ArrayList;

public class InitChatRoomSendPacket extends AbstractRequestPacket {

	private int mRoomId;

	private int mCreatorIdLength;
	private String mCreatorId;

	private int mNicknameLength;
	private String mNickname;
	private ArrayList<EmployeeInfoParcel> mMembers;

	public InitChatRoomSendPacket() {
		setHeader(108, 16, 3073, 1, 0, 0, 0, 0);
	}

	public void setRoomId(int roomId) {
		mRoomId = roomId;
	}

	/**
	 * The length is computed here rather than in makeBody, so the id must be set through this
	 * setter for its prefix to match.
	 */
	public void setCreatorId(String id) {
		mCreatorIdLength = getLength(id);
		mCreatorId = id;
	}

	public void setNames(String nickname) {
		mNicknameLength = getLength(nickname);

		mNickname = nickname;
	}

	public void setMembers(ArrayList<EmployeeInfoParcel> members) {
		mMembers = members;
	}

	@Override
	protected void makeBody(OutputStream os) {
		write(os, mRoomId, 4);
		write(os, mCreatorIdLength, 2);
		write(os, mCreatorId, mCreatorIdLength);
		write(os, mNicknameLength, 2);
		write(os, mNickname, mNicknameLength);

		write(os, 2, 2);
		// With no member list, the count is written as 0 and no member entries follow.
		if (mMembers != null) {
			write(os, mMembers.size(), 4);
			for (EmployeeInfoParcel member : mMembers) {
				int length;
				String temps;

				temps = member.getId();
				length = getLength(temps);
				write(os, length, 2);
				write(os, temps, length);

				// The nickname is looked up per member id from SessionStateUpdater. The bar joins
				// it to the name in the same format the receive packets split on.
				temps = member.getName() + "|" + SessionStateUpdater.getInstance().getNickname(member.getId());
				length = getLength(temps);
				write(os, length, 2);
				write(os, temps, length);
			}
		} else {
			write(os, 0, 4);
		}
	}

}
