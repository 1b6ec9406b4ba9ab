/*
 * Decodes the body of command code 3123, which names two users in one room. After the 4-byte room
 * id come a first id with its "name|nickname" and a 2-byte OS type. Then a second id and
 * "name|nickname" pair is read into the Leave fields. Both name strings are split the same way.
 * Any other command code leaves every field at its default.
 */
package com.albeto.android.hanatalk.chat.data;

import com.albeto.android.common.util.StringUtils;
import com.albeto.android.hanatalk.packet.AbstractResponsePacket;

import java.io.InputStream;

public class ForceLeaveReceivePacket extends AbstractResponsePacket {
	private int mRoomId;

	private int mUserIdLength;
	private String mUserId;

	private int mNameAndNicknameLength;
	private String mNameAndNickname;
	private String mName;
	private String mNickname;

	private int mOsType;

	private int mLeaveUserIdLength;
	private String mLeaveUserId;

	private int mLeaveNameAndNicknameLength;
	private String mLeaveNameAndNickname;
	private String mLeaveName;
	private String mLeaveNickname;

	public ForceLeaveReceivePacket(byte[] body) {
		super(body);
	}

	@Override
	public void parseBody(InputStream is) {
		// The guard returns before reading any byte, so a mismatched packet yields room id 0 and
		// null strings.
		if (getCommandCode() != 3123) {
			return;
		}

		mRoomId = readInt(is, 4);

		// Both ids are read as a 2-byte length followed by that many bytes of string data.
		mUserIdLength = readInt(is, 2);
		mUserId = readString(is, mUserIdLength);

		mNameAndNicknameLength = readInt(is, 2);
		mNameAndNickname = readString(is, mNameAndNicknameLength);
		// Splits at the first bar only when it is not the leading character. Otherwise name and
		// nickname both get the whole string.
		if (!StringUtils.isEmpty(mNameAndNickname)) {
			int index = mNameAndNickname.indexOf("|");
			if (index > 0) {
				mName = mNameAndNickname.substring(0, index);
				mNickname = mNameAndNickname.substring(index + 1);
			} else {
				mName = mNickname = mNameAndNickname;
			}
		}

		// The OS type sits between the two user blocks, so it must be read before the second id.
		mOsType = readInt(is, 2);

		// The second user block repeats the first one's layout without an OS type field.
		mLeaveUserIdLength = readInt(is, 2);
		mLeaveUserId = readString(is, mLeaveUserIdLength);

		mLeaveNameAndNicknameLength = readInt(is, 2);
		mLeaveNameAndNickname = readString(is, mLeaveNameAndNicknameLength);
		// Same split rule as above: "name|nick" gives two parts, and "|nick" or "solo" is copied
		// whole into both fields.
		if (!StringUtils.isEmpty(mLeaveNameAndNickname)) {
			int index = mLeaveNameAndNickname.indexOf("|");
			if (index > 0) {
				mLeaveName = mLeaveNameAndNickname.substring(0, index);
				mLeaveNickname = mLeaveNameAndNickname.substring(index + 1);
			} else {
				mLeaveName = mLeaveNickname = mLeaveNameAndNickname;
			}
		}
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

	public String getLeaveUserId() {
		return mLeaveUserId;
	}

	public String getLeaveNameAndNickname() {
		return mLeaveNameAndNickname;
	}

	public String getLeaveName() {
		return mLeaveName;
	}

	public String getLeaveNickname() {
		return mLeaveNickname;
	}
}
