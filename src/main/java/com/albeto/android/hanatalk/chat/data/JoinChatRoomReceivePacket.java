/*
 * Parses the server reply to a room join: the room id, a result code, a counted member list, then
 * the room type, join id and last message id. Only command codes 35842 and 35876 are read; any
 * other code leaves every field at its default and getMembers returns null. While parsing, each
 * member's nickname is split off and stored in SessionStateUpdater, where InviteesSendPacket later
 * reads it.
 */
package com.albeto.android.hanatalk.chat.data;

import android.text.TextUtils;

import com.albeto.android.common.util.StringUtils;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.SessionStateUpdater;
import com.albeto.android.hanatalk.packet.AbstractResponsePacket;

import java.io.InputStream;
import java.util.ArrayList;

public class JoinChatRoomReceivePacket extends AbstractResponsePacket {

	private int mRoomId;
	private int mResultCode;
	/**
	 * The count as sent; it can exceed getMembers().size() because the current user and null ids
	 * are skipped.
	 */
	private int mUserCount;
	private ArrayList<EmployeeInfoParcel> mMemberInfo;
	private int mRoomType;
	private int mJoinId;
	private int mLastMsgId;

    public JoinChatRoomReceivePacket(byte[] headBuffer) {
		super(headBuffer);
	}

	@Override
    public void parseBody(InputStream in) {

		int commandCode = getCommandCode();

		if (commandCode != 35842 && commandCode != 35876) {
			return;
		}

		mRoomId = readInt(in, 4);
		mResultCode = readInt(in, 2);
		mUserCount = readInt(in, 2);
		mMemberInfo = new ArrayList<EmployeeInfoParcel>();

		String id;
		String name;
		String nickname;
		for (int i = 0; i < mUserCount; i++) {

			// Both strings are read for every entry, even ones skipped below, so the stream stays
			// aligned for the next entry and the trailing fields.
			id = readString(in, readInt(in, 2));
			// "name|nickname"
			name = readString(in, readInt(in, 2));
			if (!StringUtils.isEmpty(name)) {
				int index = name.indexOf("|");
				// Only a "|" after the first character splits the text. "N|K" gives name N and
				// nickname K, while "|K" or "N" keeps the whole text as the name. The nickname is
				// stored before the current-user check, so the user's own entry is recorded too.
				if (index > 0) {
					nickname = name.substring(index + 1);
					name = name.substring(0, index);
					if (!TextUtils.isEmpty(nickname)) {
						SessionStateUpdater.getInstance().setNickname(id, nickname);
					}
				}
			}
			else{
				name = null;
			}

			// the current user is not listed as a member
			if (id == null || (id != null && id.equals(UserConstants.getId()))) {
				continue;
			}

			EmployeeInfoParcel member = new EmployeeInfoParcel();
			member.setId(id);
			member.setName(name);
			mMemberInfo.add(member);
		}
		mRoomType = readInt(in, 2);
		mJoinId = readInt(in, 4);
		mLastMsgId = readInt(in, 4);
	}

	public int getRoomId() {
		return mRoomId;
	}

	public int getResultCode() {
		return mResultCode;
	}

	public int getUserCount() {
		return mUserCount;
	}

	public ArrayList<EmployeeInfoParcel> getMembers() {
		return mMemberInfo;
	}

	public int getRoomType() {
		return mRoomType;
	}

	public int getJoinId() {
		return mJoinId;
	}

	public int getLastMessageId() {
		return mLastMsgId;
	}
}
