/*
 * Parses the login reply. parseBody ignores any packet whose command code is not 33025. Otherwise
 * it reads a result code and an error string, and only for the two success codes does it go on to
 * read the name, nickname, unique id, buddy list, ticket and unread chat count. Each string is
 * read with the length read just before it, so the fields must be consumed strictly in order. For
 * failures or other commands, the user fields stay null or zero.
 */
package com.albeto.android.hanatalk.login.data;

import com.albeto.android.hanatalk.packet.AbstractResponsePacket;

import java.io.InputStream;
import java.util.ArrayList;

public class LoginResponsePacket extends AbstractResponsePacket {

    /**
     * Result codes to compare with getWasResCode. Only LOGIN_SUCCESS and LOGIN_SUCCESS_FIRST lead
     * parseBody to read the user fields.
     */
    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_SUCCESS_FIRST = 2;
    public static final int LOGIN_AUTH_FAIL = 202;
    public static final int LOGIN_DB_ERROR = 203;
    public static final int LOGIN_AUTH_TICKET_EXPIRED = 220;
    public static final int LOGIN_FAIL_UPDATE = 221;
    public static final int LOGIN_AUTH_EMAIL_DUPLICATION = 222;
    public static final int LOGIN_AUTH_INVALID_TEANAT = 223;
    public static final int LOGIN_NETWORK_AVAILABLE = 404;
    public static final int LOGIN_TIMEOUT = 999;
    
	private int mWasResCode;
	private int mWasErrorStrLen;
	private String mWasErrorStr;
	
    private int mNameNickLen;
    private int mNameLen;
    private String mName;
    private int mNicknameLength;
    private String mNickname;
    private int mUniqueIdLength;
    private String mUniqueId;
    private int mBuddyCount;
    private ArrayList<LoginResponseFavoriteItem> mBuddyInfo;
    private int mTicketLen;
    private String mTicket;
    private int mUnreadChatCount;

	public LoginResponsePacket(byte[] data) {
		super(data);
	}

	@Override
	public void parseBody(InputStream input) {
		if (getCommandCode() != 33025) {
			return;
		}
		
		mWasResCode = readInt(input, 2);
		mWasErrorStrLen = readInt(input, 2);
		mWasErrorStr = readString(input, mWasErrorStrLen);
		
		if (mWasResCode == LOGIN_SUCCESS || mWasResCode == LOGIN_SUCCESS_FIRST) {
			// Read so that the stream is positioned on the name length that follows.
			mNameNickLen = readInt(input, 2);
			
			mNameLen = readInt(input, 2);
			mName = readString(input, mNameLen);

			mNicknameLength = readInt(input, 2);
			mNickname = readString(input, mNicknameLength);
			
			mUniqueIdLength = readInt(input, 2);
			mUniqueId = readString(input, mUniqueIdLength);
			
			mBuddyCount = readInt(input, 2);
			// A count of zero or less leaves mBuddyInfo null rather than an empty list, so callers
			// of getBuddyInfo must allow for null.
			if (mBuddyCount > 0) {
				mBuddyInfo = new ArrayList<LoginResponseFavoriteItem>();
				for (int index = 0; index < mBuddyCount; index++) {
					LoginResponseFavoriteItem item = new LoginResponseFavoriteItem();
					
					// Each entry is a two-byte length, a one-byte type, a one-byte id length and
					// that many id bytes. For example, an id length of 3 consumes 2+1+1+3 = 7
					// bytes.
					item.mBuddyInfoLen = readInt(input, 2);
					item.mBuddyInfoType = readInt(input, 1);
					item.mBuddyInfoIdLen = readInt(input, 1);
					item.mBuddyInfoId = readString(input, item.mBuddyInfoIdLen);
					
					mBuddyInfo.add(item);
				}
			}
			
			mTicketLen = readInt(input, 2);
			mTicket = readString(input, mTicketLen);
			
			mUnreadChatCount = readInt(input, 2);
		}
	}
	
	public int getWasResCode() {
		return mWasResCode;
	}
	
	public int getWasErrorStrLen() {
		return mWasErrorStrLen;
	}
	
	public String getWasErrorStr() {
		return mWasErrorStr;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getNickname() {
		return mNickname;
	}
	
	public String getUniqueId() {
		return mUniqueId;
	}
	
	public int getBuddyCount() {
		return mBuddyCount;
	}
	
	public ArrayList<LoginResponseFavoriteItem> getBuddyInfo() {
		return mBuddyInfo;
	}
	
	public String getTicket() {
		return mTicket;
	}
	
	public int getUnreadChatCount() {
		return mUnreadChatCount;
	}
}
