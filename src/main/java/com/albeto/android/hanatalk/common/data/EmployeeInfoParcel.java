/*
 * Parcelable carrier for one employee's id, name, position, department and nickname, so a
 * selection can pass between Android components. writeToParcel and the Parcel constructor must
 * keep the same five-string order. hashCode and equals look only at mId.
 */
package com.albeto.android.hanatalk.common.data;

import android.os.Parcel;
import android.os.Parcelable;

public class EmployeeInfoParcel implements Parcelable {
	private String mId = null;
	private String mName = null;
	private String mPosition = null;
	private String mDepartment = null;
	private String mNickName = null;
	/**
	 * Not written to or read from the parcel, so it comes back null after a round trip.
	 */
	private String mFavoriteGroupId;
	
	public static final Parcelable.Creator<EmployeeInfoParcel> CREATOR = new Parcelable.Creator<EmployeeInfoParcel>() {

		@Override
		public EmployeeInfoParcel createFromParcel(Parcel source) {
			return new EmployeeInfoParcel(source);
		}

		@Override
		public EmployeeInfoParcel[] newArray(int size) {
			return new EmployeeInfoParcel[size];
		}
		
	};
	
	public EmployeeInfoParcel() {
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
	 * values into the wrong fields.
	 */
	public EmployeeInfoParcel(Parcel source) {
		mId = source.readString();
		mName = source.readString();
		mPosition = source.readString();
		mDepartment = source.readString();
		mNickName = source.readString();
	}
	
	public EmployeeInfoParcel(String id, String name, String position, String department) {
		mId = id;
		mName = name;
		mDepartment = department;
		mPosition = position;
		mNickName = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeString(mPosition);
		dest.writeString(mDepartment);
		dest.writeString(mNickName);
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String nickname) {
		mNickName = nickname;
	}
	
	public String getPosition() {
		return mPosition;
	}

	public void setPosition(String position) {
		mPosition = position;
	}

	public String getDepartment() {
		return mDepartment;
	}

	public void setDepartment(String department) {
		mDepartment = department;
	}

	public String getFavoriteGroupId() {
		return mFavoriteGroupId;
	}

	public void setFavoriteGroupId(String favoriteGroupId) {
		mFavoriteGroupId = favoriteGroupId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For id "a" the hash is 31 * 1 + 97 = 128; a null id hashes to 0.
		result = prime * result + ((mId == null) ? 0 : mId.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object o) {
		// Non-parcel arguments and parcels with a null id fall back to Object identity, so two
		// distinct parcels with null ids are never equal.
		if (o == null || !(o instanceof EmployeeInfoParcel)) {
			return super.equals(o);
		}
		
		if (mId != null) {
			return mId.equals(((EmployeeInfoParcel)o).getId());
		}
		else {
			return super.equals(o);
		}
	}
}
