/*
 * Decodes the body of a member-left notification with command code 3105. The layout matches the
 * joined packet without the trailing join type: room id, user id, "name|nickname", OS type,
 * message id, message time and member count. For any other command code, parsing stops at once and
 * ints stay 0 and strings null.
 */
package com.albeto.android.hanatalk.chat.data;

import com.albeto.android.common.util.StringUtils;
import com.albeto.android.hanatalk.packet.AbstractResponsePacket;

import java.io.InputStream;

public class EmployeeLeftReceivePacket extends AbstractResponsePacket {

	private int mRoomId;

	private int mUserIdLength;
	private String mUserId;

	private int mNameAndNicknameLength;
	private String mNameAndNickname;
	private String mName;
	private String mNickname;
	private int mOsType;

	private int mMessageId;
	private int mMessageTime;
	private int mMemberCount;

	public EmployeeLeftReceivePacket(byte[] body) {
		super(body);
	}

	@Override
	public void parseBody(InputStream is) {
		if (getCommandCode() != 3105) {
			return;
		}

		mRoomId = readInt(is, 4);

		// The user id is read as a 2-byte length followed by that many bytes.
		mUserIdLength = readInt(is, 2);
		mUserId = readString(is, mUserIdLength);

		mNameAndNicknameLength = readInt(is, 2);
		mNameAndNickname = readString(is, mNameAndNicknameLength);
		// Only a bar after the first character splits. For example, "name|nick" gives name and
		// nick, while "solo" fills both fields with "solo".
		if (!StringUtils.isEmpty(mNameAndNickname)) {
			int index = mNameAndNickname.indexOf("|");
			if (index > 0) {
				mName = mNameAndNickname.substring(0, index);
				mNickname = mNameAndNickname.substring(index + 1);
			} else {
				mName = mNickname = mNameAndNickname;
			}
		}
		// Reads must stay in this order, since each one consumes bytes that the next field would
		// otherwise read.
		mOsType = readInt(is, 2);

		mMessageId = readInt(is, 4);
		mMessageTime = readInt(is, 4);

		// Member count is the final 4-byte field. Nothing after it is read.
		mMemberCount = readInt(is, 4);
	}

	public int getRoomId() {
		return mRoomId;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getNameAndNickname() {
		return mNameAndNickname;
	}

	public String getName() {
		return mName;
	}

	public String getNickname() {
		return mNickname;
	}

	public int getOsType() {
		return mOsType;
	}

	public int getMessageId() {
		return mMessageId;
	}

	public int getMessageTime() {
		return mMessageTime;
	}

	public int getMemberCount() {
		return mMemberCount;
	}

}
