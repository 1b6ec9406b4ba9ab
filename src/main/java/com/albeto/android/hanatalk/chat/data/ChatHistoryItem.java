/*
 * Maps one message element of chat history XML through Simple XML attributes. Its getters split
 * the sender text and turn numeric strings into ints. The transaction key and the optional send
 * counts are kept as text and parsed on read, returning 0 when StringUtils.isDigitsOnly rejects
 * the text.
 */
package com.albeto.android.hanatalk.chat.data;

import com.albeto.android.common.util.StringUtils;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class ChatHistoryItem {
	/**
	 * Attributes without required=false must be present, otherwise the Simple XML read fails.
	 */
	@Attribute(name = "from_user")
	String fromId;
	
	@Attribute(name = "from_user_nm")
	String fromName;
	
	@Attribute(name = "msg_seq")
	int messageId;
	
	@Attribute(name = "msg_type")
	int messageType;
	
	@Attribute(name = "msg")
	String message;
	
	@Attribute(name = "recv_time")
	int messageTime;
	
	@Attribute(name = "member_cnt")
	int receiveMemberCount;
	
	@Attribute(name = "trid")
	String transactionKey;
	
	@Attribute(name = "os_type")
	String osType;
	
	@Attribute(name = "send_total", required = false)
	String sendTotalCount;
	
	@Attribute(name = "send_succ", required = false)
	String sendSuccessCount;
	
	public String getMessage() {
		return message;
	}
	
	public String getFromId() {
		return fromId;
	}
	
	public String getFromName() {
		return fromName;
	}
	
	/**
	 * "lee|kim" returns "lee". Text with no bar, or with a bar at index 0, is returned whole, and
	 * null or empty text is returned as is.
	 */
	public String getName() {
		if(!StringUtils.isEmpty(fromName)) {
			int index = fromName.indexOf("|"); 
			if(index > 0) {
				return fromName.substring(0, index);
			} else {
				return fromName;
			}
		} else {
			return fromName;
		}
	}
	
	/**
	 * Unlike getName, this returns "" when the text isn't split. "lee" gives "", and "lee|kim"
	 * gives "kim".
	 */
	public String getNickname() {
		if(!StringUtils.isEmpty(fromName)) {
			int index = fromName.indexOf("|"); 
			if(index > 0) {
				return fromName.substring(index + 1);
			} else {
				return "";
			}
		} else {
			return fromName;
		}
	}
	
	public int getMessageId() {
		return messageId;
	}

	public int getMessageType() {
		return messageType;
	}
	
	public int getMessageTime() {
		return messageTime;
	}
	
	public int getReceiveMemberCount() {
		return receiveMemberCount;
	}
	
	/**
	 * A digit string too long for an int makes Integer.parseInt throw NumberFormatException.
	 */
	public int getTransactionKey() {
		if(StringUtils.isDigitsOnly(transactionKey)) {
			return Integer.parseInt(transactionKey);	
		}
		return 0;
	}

	public String getOsType() {
		return osType;
	}
	
	public int getSendTotalCount() {
		if(StringUtils.isDigitsOnly(sendTotalCount)) {
			return Integer.parseInt(sendTotalCount);	
		}
		return 0;
	}
	
	public int getSendSuccessCount() {
		if(StringUtils.isDigitsOnly(sendSuccessCount)) {
			return Integer.parseInt(sendSuccessCount);	
		}
		return 0;
	}
}
