/*
 * Builds the request body that lists invitees for a room: the room id, a member count, then for
 * each member an id and a "name|nickname" text, each with its own length prefix. Members are held
 * in mMembers, filled by setters with the same rules as InviteEmployeesSendPacket, and read only
 * in makeBody.
 */
package com.albeto.android.hanatalk.chat.data;

import android.text.TextUtils;

import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.login.SessionStateUpdater;
import com.albeto.android.hanatalk.packet.AbstractRequestPacket;

import java.io.OutputStream;
import java.util.ArrayList;

public class InviteesSendPacket extends AbstractRequestPacket {

	private int mRoomId;
	private ArrayList<EmployeeInfoParcel> mMembers;

	public InviteesSendPacket() {
		super();
		setHeader(0x6c, 16, 3076, 1, 0, 0, 0, 0);
	}

	public void setRoomId(int roomId) {
		mRoomId = roomId;
	}

	public void setMembers(ArrayList<EmployeeInfoParcel> members) {
		if (members != null && members.size() > 0) {
			mMembers = (ArrayList<EmployeeInfoParcel>) members.clone();
		}
		else {
			mMembers = null;
		}
	}

	public void setMember(EmployeeInfoParcel member) {
		if (member == null || TextUtils.isEmpty(member.getId())) {
			mMembers = null;
			return;
		}

		mMembers = new ArrayList<EmployeeInfoParcel>();
		mMembers.add(member);
	}

	public void addMember(EmployeeInfoParcel member) {
		if (mMembers == null) {
			mMembers = new ArrayList<EmployeeInfoParcel>();
		}

		if (member == null || TextUtils.isEmpty(member.getId())) {
			return;
		}

		mMembers.add(member);
	}

	@Override
	protected void makeBody(OutputStream out) {

		write(out, mRoomId, 4);

		// Widths here differ from InviteEmployeesSendPacket: the count uses width 4 and each item
		// length uses width 2. A null or empty list writes a count of zero and no items.
		if (mMembers != null && mMembers.size() > 0) {
			write(out, mMembers.size(), 4);

			int itemLength = 0;
			String key = null;
			StringBuffer buff = null;
			for (EmployeeInfoParcel em : mMembers) {
				key = em.getId();
				itemLength = getLength(key);
				write(out, itemLength, 2);
				write(out, key, itemLength);

				buff = new StringBuffer();
				buff.append(em.getName());
				buff.append("|");
				// The nickname is looked up by member id in SessionStateUpdater at send time
				// rather than taken from the parcel, so nicknames stored by
				// JoinChatRoomReceivePacket are reused here.
				buff.append(SessionStateUpdater.getInstance().getNickname(key));

				itemLength = getLength(buff.toString());
				write(out, itemLength, 2);
				write(out, buff.toString(), itemLength);
			}
		}
		else {
			write(out, 0, 4);
		}
	}

}
