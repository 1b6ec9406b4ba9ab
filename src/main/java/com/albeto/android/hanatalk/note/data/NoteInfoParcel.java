/*
 * Carries a user id, a message id and a message type between Android components as a Parcelable.
 * writeToParcel and readFromParcel must use the same order (string, int, string) because a Parcel
 * is read back by position. CREATOR rebuilds instances through the Parcel constructor. equals and
 * hashCode both use all three fields and treat two null strings as equal, so instances behave
 * consistently as set members or map keys.
 */
package com.albeto.android.hanatalk.note.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NoteInfoParcel implements Parcelable {
	
	public NoteInfoParcel(String userId, int msgId, String msgType) {
		this.userId = userId;
		this.msgId = msgId;
		this.msgType = msgType;
	}
	
	/**
	 * Calls readFromParcel, so the field order in that method defines what this constructor
	 * expects.
	 */
	public NoteInfoParcel(Parcel parcel) {
        readFromParcel(parcel);
    }
	
	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(this.userId);
		dest.writeInt(this.msgId);
		dest.writeString(this.msgType);
	}
	
	public void readFromParcel(Parcel parcel) {
		this.userId = parcel.readString();
		this.msgId = parcel.readInt();
		this.msgType = parcel.readString();
    }
	
    /**
     * Android requires this public static field named CREATOR to unmarshal the type.
     */
    public static final Parcelable.Creator<NoteInfoParcel> CREATOR = new Parcelable.Creator<NoteInfoParcel>() {
        public NoteInfoParcel createFromParcel(Parcel in) {
            return new NoteInfoParcel(in);
        }
        // The array it returns holds only nulls, one slot for each of size.
        public NoteInfoParcel[] newArray(int size) {
            return new NoteInfoParcel[size];
        }
    };
    
    private String userId;
    private int msgId;
    private String msgType;
    
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public int getMsgId() {
		return msgId;
	}
	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	@Override
	public String toString() {
		return "NoteInfoParcel [msgId=" + msgId + ", msgType=" + msgType + ", userId=" + userId + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: msgId 5 with both strings null gives 31*1+5 = 36, then 31*36 = 1116, then
		// 31*1116 = 34596.
		result = prime * result + msgId;
		result = prime * result + ((msgType == null) ? 0 : msgType.hashCode());
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so an instance of a subclass never equals a NoteInfoParcel.
		if (getClass() != obj.getClass())
			return false;
		NoteInfoParcel other = (NoteInfoParcel) obj;
		if (msgId != other.msgId)
			return false;
		if (msgType == null) {
			if (other.msgType != null)
				return false;
		} else if (!msgType.equals(other.msgType))
			return false;
		if (userId == null) {
			if (other.userId != null)
				return false;
		} else if (!userId.equals(other.userId))
			return false;
		return true;
	}
	
}
