/*
 * Builds the client request that sends an attachment to a chat room. The constructor fixes the
 * header once, each setter stores a value and, for strings, precomputes its length, and makeBody
 * writes the body in a fixed order. Each string is written with the length captured when its
 * setter ran, so set every field before makeBody runs and change a string only through its setter.
 */
package com.albeto.android.hanatalk.chat.data;

import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.packet.AbstractRequestPacket;

import java.io.OutputStream;
import java.util.Collection;

public class AttachmentSendPacket extends AbstractRequestPacket {
	private int mRoomId;
	
	private int mUserIdLength, mNameLength;
	private String mUserId, mName;
	
	private int mTransactionKey, mServerMessageId;
	
	private int mFileNameLength, mFileSize;
	
	private int mMessageType;
	
	private int mDownloadUrlLength;
	private String mFileName, mDownloadUrl;
	private Collection<String> mReceiverIdList;
	
	public AttachmentSendPacket() {
		int packetDataType = 108;
		int versionNo = 1;
		
		int encryptType = 0;
		int commandCode = 3136;
		
		// Every instance carries the same packet type, command, version and encryption values, set
		// here at construction.
		setHeader(packetDataType, 16, commandCode, versionNo, encryptType, 0, 0, 0);
	}
		
	public void setRoomId(int roomId) {
		mRoomId = roomId;
	}
	
	public void setUserId(String userId) {
		// A setter that is never called leaves the length 0 and the string null, so makeBody
		// writes a zero length for that field.
		mUserIdLength = getLength(userId);
		mUserId = userId;
	}
	
	public void setName(String name) {
		mNameLength = getLength(name);
		mName = name;
	}
	
	public void setTransactionKey(int transactionKey) {
		mTransactionKey = transactionKey;
	}
	
	public void setServerMessageId(int serverMessageId) {
		mServerMessageId = serverMessageId;
	}
	
	public void setMessageType(int messageType) {
		mMessageType = messageType;
	}
	
	public void setReceiverIdList(Collection<String> receiverIdList) {
		mReceiverIdList = receiverIdList;
	}
	
	public void setFileName(String name) {
		mFileNameLength = getLength(name);
		mFileName = name;
	}
	
	public void setFileSize(int size) {
		mFileSize = size;
	}
	
	public void setDownloadUrl(String downloadUrl) {
		mDownloadUrlLength = getLength(downloadUrl);
		mDownloadUrl = downloadUrl;
	}

	@Override
	protected void makeBody(OutputStream os) {
		write(os, mRoomId, 4);
		write(os, mUserIdLength, 2);
		write(os, mUserId, mUserIdLength);

		write(os, mNameLength, 2);
		write(os, mName, mNameLength);
		
		// OS type field of this client
		int bioflag = 2;
		write(os, bioflag, 2);
		
		write(os, mTransactionKey, 4);
		write(os, mServerMessageId, 4);
		write(os, mMessageType, 1);
		
		// Without a receiver list, the count and ids are left out entirely, and the file name
		// follows the message type directly.
		if(mReceiverIdList != null) {
			// Receiver count includes the own id, which is written first
			write(os, mReceiverIdList.size() + 1, 2);
			
			// With receivers {"a","b"}, the count is 3, followed by the current user's id, then
			// "a" and "b", each preceded by its 2-byte length.
			int userIdLength = getLength(UserConstants.getId());
			write(os, userIdLength, 2);
			write(os, UserConstants.getId(), userIdLength);
			
			for (String empId : mReceiverIdList) {
				userIdLength = getLength(empId);
				write(os, userIdLength, 2);
				write(os, empId, userIdLength);
			}
		}
		
		write(os, mFileNameLength, 2);
		write(os, mFileName, mFileNameLength);
		
		write(os, mFileSize, 4);
		
		write(os, mDownloadUrlLength, 2);
		write(os, mDownloadUrl, mDownloadUrlLength);
	}	
}
