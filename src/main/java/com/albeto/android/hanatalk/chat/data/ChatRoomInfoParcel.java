/*
 * Carries one chat room's connection details between Android components as a Parcelable: user id,
 * room id, server address and port, and room type. writeToParcel and readFromParcel must keep the
 * same order (string, int, string, int, int) because a Parcel is read back by position. CREATOR
 * rebuilds instances through the Parcel constructor.
 */
package com.albeto.android.hanatalk.chat.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatRoomInfoParcel implements Parcelable{
	private String userId;
	private int roomId;
	private String roomIp;
	private int roomPort;
	private int roomType;

	public ChatRoomInfoParcel(String userId, int roomId, String roomIp, int roomPort, int roomType) {
		this.userId = userId;
		this.roomId = roomId;
		this.roomIp = roomIp;
		this.roomPort = roomPort;
		this.roomType = roomType;
	}
	
	/**
	 * Delegates to readFromParcel so the field order is defined in one place.
	 */
	public ChatRoomInfoParcel(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Public, so an existing instance can be refilled. The reads must mirror writeToParcel
	 * exactly, or values land in the wrong fields.
	 */
	public void readFromParcel(Parcel in) {
		this.userId = in.readString();
		this.roomId = in.readInt();
		this.roomIp = in.readString();
		this.roomPort = in.readInt();
		this.roomType = in.readInt();
	}

	@Override
	public int describeContents() {
		// 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.userId);
		dest.writeInt(this.roomId);
		dest.writeString(this.roomIp);
		dest.writeInt(this.roomPort);
		dest.writeInt(this.roomType);
	}

	/**
	 * Android finds this static field by the name CREATOR to unparcel instances. newArray builds
	 * typed arrays of them.
	 */
	public static final Parcelable.Creator<ChatRoomInfoParcel> CREATOR = new Parcelable.Creator<ChatRoomInfoParcel>() {
		@Override
		public ChatRoomInfoParcel createFromParcel(Parcel in) {
			return new ChatRoomInfoParcel(in);
		}

		@Override
		public ChatRoomInfoParcel[] newArray(int size) {
			return new ChatRoomInfoParcel[size];
		}
	};
	

	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getRoomIp() {
		return roomIp;
	}

	public void setRoomIp(String roomIp) {
		this.roomIp = roomIp;
	}

	public int getRoomPort() {
		return roomPort;
	}

	public void setRoomPort(int roomPort) {
		this.roomPort = roomPort;
	}

	public int getRoomType() {
		return roomType;
	}
	
	public void setRoomType(int roomType) {
		this.roomType = roomType;
	}
}
