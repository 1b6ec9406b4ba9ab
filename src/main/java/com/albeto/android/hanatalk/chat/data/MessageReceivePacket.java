/*
 * Parses an incoming chat message with command code 3089: the room id, sender id, a
 * "name|nickname" text, OS type, time, an encrypted message, the message id, a plain message
 * field, the transaction key and the message type. Other command codes leave every field at its
 * default. The encrypted bytes are kept as read and decrypted only when getMessage is called, with
 * the parsed user id as the seed.
 */
package com.albeto.android.hanatalk.chat.data;

import com.albeto.android.common.util.DataEncryption;
import com.albeto.android.common.util.StringUtils;
import com.albeto.android.hanatalk.packet.AbstractResponsePacket;

import java.io.InputStream;

public class MessageReceivePacket extends AbstractResponsePacket {

	private int mRoomId;
	private int mUserIdLength;
	private String mUserId;
	private String mName;
	private String mNickname;
	private int mNameAndNicknameLength;
	private String mNameAndNickname;
	private int mOsType;
	private int mMessageTime;
	private int mEncrypttedMessageLength;
	private byte[] mEncrypttedMessage;
	private int mMessageLength;
	private String mMessage;
	private int mMessageId;
	private int mTransactionKey;
	private int mMessageType;

	public MessageReceivePacket(byte[] headBuffer) {
		super(headBuffer);
	}

	@Override
	public void parseBody(InputStream in) {

		int commandCode = getCommandCode();

		if (commandCode != 3089) {
			return;
		}

		mRoomId = readInt(in, 4);

		mUserIdLength = readInt(in, 2);
		mUserId = readString(in, mUserIdLength);
		// Trimmed because the id is later used as the decryption seed and returned to callers, and
		// surrounding whitespace would change both.
		if (mUserId != null) {
			mUserId = mUserId.trim();
		}

		mNameAndNicknameLength = readInt(in, 2);
		mNameAndNickname = readString(in, mNameAndNicknameLength);
		if (!StringUtils.isEmpty(mNameAndNickname)) {
			int index = mNameAndNickname.indexOf("|");
			// "N|K" gives name N and nickname K. With no "|", or a leading one, both fields get
			// the whole text, and an empty text leaves both null.
			if (index > 0) {
				mName = mNameAndNickname.substring(0, index);
				mNickname = mNameAndNickname.substring(index + 1);
			}
			else {
				mName = mNickname = mNameAndNickname;
			}
		}
		
		mOsType = readInt(in, 2);
		
        mMessageTime = readInt(in, 4);

        mEncrypttedMessageLength = readInt(in, 2);
        mEncrypttedMessage = readBytes(in, mEncrypttedMessageLength);

		mMessageId = readInt(in, 4);
		// plain message field, skipped
		mMessageLength = readInt(in, 4);
		// The result is discarded; this read only advances the stream so the transaction key and
		// message type are taken from the right place.
		readString(in, mMessageLength);

		mTransactionKey = readInt(in, 4);
		mMessageType = readInt(in, 1);
	}

	public int getRoomId() {
		return mRoomId;
	}

	public String getEmployeerId() {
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

	public int getMessageTime() {
		return mMessageTime;
	}
	
	/**
	 * Without a user id there is no seed, so null is returned. Any exception from decryption also
	 * yields null rather than propagating. The plain bytes are decoded with the platform default
	 * charset, as MessageSendPacket uses the same charset when it encodes before encrypting.
	 */
	public String getMessage() {
		if (StringUtils.isEmpty(mUserId))
			return null;
		
        byte[] msgBytes;
        try {
            msgBytes = DataEncryption.decryptWithSeed(mEncrypttedMessage, mUserId.getBytes());
        } catch (Exception e) {
            return null;
        }
    		
        return new String(msgBytes);
	}
	
	public int getMessageId() {
		return mMessageId;
	}

	public int getTransactionKey() {
		return mTransactionKey;
	}

	public int getMessageType() {
		return mMessageType;
	}
}
