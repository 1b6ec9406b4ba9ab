/*
 * Decodes a server packet that announces an attachment in a chat room. parseBody reads fixed-width
 * integers and length-prefixed strings through the base class's readInt and readString, strictly
 * in wire order, so reading any field with the wrong width or in the wrong place shifts every
 * field after it. When the command code differs, parseBody reads nothing, and every getter returns
 * 0 or null.
 */
package com.albeto.android.hanatalk.chat.data;

import com.albeto.android.common.util.StringUtils;
import com.albeto.android.hanatalk.packet.AbstractResponsePacket;

import java.io.InputStream;

public class AttachmentReceivePacket extends AbstractResponsePacket {
	/**
	 * The length fields are kept because each string is read using the byte count read just before
	 * it.
	 */
	private int mRoomId, mUserIdLength, mNameAndNicknameLength;
	
	private String mUserId, mNameAndNickname, mName, mNickname;
	
	private int mOsType, mMessageTime;
	
	private int mTransactionKey;
	
	private int mMessageId, mMessageType;
	
	private int mFileNameLength, mFileSize;
	
	private String mFileName, mDownloadUrl;
	private int mDownloadUrlLength;
	
	public AttachmentReceivePacket(byte[] data) {
		super(data);
	}

	@Override
	protected void parseBody(InputStream is) {
		int commandCode = getCommandCode();
		
		// Only the attachment receive command carries this body
		if(commandCode != 3137) {
			return;
		}
		
		// Widths are byte counts: 4 for the room id, time, key, message id and file size, 2 for
		// every length prefix and the OS type, and 1 for the message type.
		mRoomId = readInt(is, 4);
		
		mUserIdLength = readInt(is, 2);
		mUserId = readString(is, mUserIdLength);
		if(mUserId != null) {
			// Trimmed so getEmployeerId returns the id without surrounding whitespace.
			mUserId = mUserId.trim();
		}
		
		// Sender text has the form "name|nickname"
		mNameAndNicknameLength = readInt(is, 2);
		mNameAndNickname = readString(is, mNameAndNicknameLength);
		if(!StringUtils.isEmpty(mNameAndNickname)) {
			int index = mNameAndNickname.indexOf("|"); 
			// The check is index > 0, not >= 0. "lee|kim" gives name "lee" and nickname "kim".
			// Text without a bar, or starting with one such as "|kim", sets both fields to the
			// whole text. Null or empty text leaves both null.
			if(index > 0) {
				mName = mNameAndNickname.substring(0, index);
				mNickname = mNameAndNickname.substring(index + 1);
			} else {
				mName = mNameAndNickname;
				mNickname = mNameAndNickname;
			}
		}
		
		mOsType = readInt(is, 2);
		mMessageTime = readInt(is, 4);
		mTransactionKey = readInt(is, 4);
		mMessageId = readInt(is, 4);
		mMessageType = readInt(is, 1);
		
		mFileNameLength = readInt(is, 2);
		mFileName = readString(is, mFileNameLength);
		
		mFileSize = readInt(is, 4);
		mDownloadUrlLength = readInt(is, 2);
		mDownloadUrl = readString(is, mDownloadUrlLength);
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
	
	public int getMessageId() {
		return mMessageId;
	}
	
	public int getTransactionKey() {
		return mTransactionKey;
	}
	
	public int getMessageType() {
		return mMessageType;
	}
	
	public String getFileName() {
		return mFileName;
	}
	
	public int getFileSize() {
		return mFileSize;
	}
	
	public String getDownloadUrl() {
		return mDownloadUrl;
	}
}
