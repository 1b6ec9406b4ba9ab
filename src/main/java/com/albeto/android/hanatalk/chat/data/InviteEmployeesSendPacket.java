/*
 * Builds an invite request body: a counted list of employee ids, a message type, a length-prefixed
 * title, and a length-prefixed "|"-joined block describing the sender and the room. Callers fill
 * the fields through the setters before makeBody runs, and the command code 1033 is fixed in the
 * constructor.
 */
package com.albeto.android.hanatalk.chat.data;

import android.text.TextUtils;

import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.packet.AbstractRequestPacket;

import java.io.OutputStream;
import java.util.ArrayList;

public class InviteEmployeesSendPacket extends AbstractRequestPacket {

	private ArrayList<EmployeeInfoParcel> mMembers;
	private int mMessageType;
	private int mTitleLength;
	private String mTitle;
	private String mId;
	private String mName;
	private String mNickname;
	private int mRoomId;
	private String mRoomIp;
	private String mRoomPort;
	private int mRoomType;

	public InviteEmployeesSendPacket() {
		super();
		setHeader(0x6c, 16, 1033, 1, 0, 0, 0, 0);
	}

	/**
	 * Keeps a shallow clone, so later changes to the caller's list do not change what is sent;
	 * unlike addMember, ids are not checked here.
	 */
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

	/**
	 * The list is created before the member is checked, so an invalid member still turns a null
	 * list into an empty one, which makeBody writes as count zero.
	 */
	public void addMember(EmployeeInfoParcel member) {
		if (mMembers == null) {
			mMembers = new ArrayList<EmployeeInfoParcel>();
		}

		if (member == null || TextUtils.isEmpty(member.getId())) {
			return;
		}

		mMembers.add(member);
	}

	public void setMessageType(int messageType) {
		mMessageType = messageType;
	}

	public void setTitle(String title) {
		mTitleLength = getLength(title);
		mTitle = title;
	}

	public void setId(String id) {
		mId = id;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setNickname(String nickname) {
		mNickname = nickname;
	}

	public void setRoomId(int roomId) {
		mRoomId = roomId;
	}

	public void setRoomIp(String roomIp) {
		mRoomIp = roomIp;
	}

	public void setRoomPort(String roomPort) {
		mRoomPort = roomPort;
	}

	public void setRoomType(int roomType) {
		mRoomType = roomType;
	}

	@Override
	protected void makeBody(OutputStream out) {
		// Each id gets a one-wide length and then its text; a null or empty list writes only the
		// count 0.
		if (mMembers != null && mMembers.size() > 0) {
			write(out, mMembers.size(), 2);

			int roomLength = 0;
			for (EmployeeInfoParcel em : mMembers) {
				roomLength = getLength(em.getId());
				write(out, roomLength, 1);
				write(out, em.getId(), roomLength);
			}
		}
		else {
			write(out, 0, 2); // length
		}

		write(out, mMessageType, 1);

		write(out, mTitleLength, 2);
		write(out, mTitle, mTitleLength);

		// The order is fixed as id, name, nickname, room id, IP, port and type, e.g.
		// "u1|N|K|7|host|5000|1".
		StringBuffer buff = new StringBuffer();
		buff.append(mId + "|");
		buff.append(mName + "|");
		buff.append(mNickname + "|");
		buff.append(mRoomId + "|");
		buff.append(mRoomIp + "|");
		buff.append(mRoomPort + "|");
		buff.append(mRoomType);

		int infoLength = buff.toString().getBytes().length;

		write(out, infoLength, 2);
		write(out, buff.toString(), infoLength);
	}

}
