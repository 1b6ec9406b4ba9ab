/*
 * Builds an outgoing chat message with command code 3088: the room id, user id, name, OS type 2,
 * the encrypted message, a zero message id, the transaction key, the server message id and the
 * message type. setMessage encrypts at once and stores only the ciphertext and its length. The
 * seed is the current user's id from UserConstants, not the id given to setUserId;
 * MessageReceivePacket decrypts with the user id it reads from the packet.
 */
package com.albeto.android.hanatalk.chat.data;

import com.albeto.android.common.util.DataEncryption;
import com.albeto.android.common.util.StringUtils;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.packet.AbstractRequestPacket;

import java.io.OutputStream;

public class MessageSendPacket extends AbstractRequestPacket {

    private int mRoomId;
    private int mUserIdLength;
    private String mUserId;
    private String mName;
    private int mNameLength;
    private String mMessage;
    private int mMessageLength;
    private int mTransactionKey;
    private int mServerMessageId;
    private int mMessageType;
    
    private byte[] mEncrypttedMessage;
    private int mEncrypttedMessageLength;

    public MessageSendPacket() {
        super();
        setHeader(0x6c, 16, 3088, 1, 0, 0, 0, 0);
    }

    public void setRoomId(int roomId) {
        mRoomId = roomId;
    }

    public void setUserId(String userId) {
        mUserIdLength = getLength(userId);
        mUserId = userId;
    }

    public void setName(String name) {
        mNameLength = getLength(name);
        mName = name;
    }

    /**
     * An empty message returns without touching the encrypted fields, so a new packet keeps a null
     * payload of length 0. If encryption throws, both fields are reset, so length 0 is sent rather
     * than an earlier payload.
     */
    public void setMessage(String msg) {
    	if (StringUtils.isEmpty(msg))
    		return;
 
    	try {
    		mEncrypttedMessage = DataEncryption.encryptWithSeed(msg.getBytes(), UserConstants.getId().getBytes());
    		mEncrypttedMessageLength = mEncrypttedMessage.length;
    	} catch (Exception e) {
    		mEncrypttedMessage = null;
    		mEncrypttedMessageLength = 0;
    	}
    }

    public void setTransactionKey(int transactionKey) {
        mTransactionKey = transactionKey;
    }
    
    public void setServerMessageId(int serverMessageId) {
    	mServerMessageId = serverMessageId;
    }

    public void setMessageType(int type) {
    	mMessageType = type;
    }

	@Override
	protected void makeBody(OutputStream out) {
		// room id
		write(out, mRoomId, 4);
		
		// employeer id
		write(out, mUserIdLength, 2);
		// The length was measured in setUserId from the same string, so prefix and text agree as
		// long as the id is set only through that setter.
		write(out, mUserId, mUserIdLength);
		
		// name and nickname
		write(out, mNameLength, 2);
		write(out, mName, mNameLength);
		
		// os type
		write(out, 2, 2);
		
		// message length (encryption)
		write(out, mEncrypttedMessageLength, 2);
		// message (encryption)
		write(out, mEncrypttedMessage, mEncrypttedMessageLength);
			
		// message id
		write(out, 0, 4);
		
		// transaction key
		write(out, mTransactionKey, 4);
		
		// server message id
		write(out, mServerMessageId, 4);
		
		// message type
		write(out, mMessageType, 1);
	}

}
