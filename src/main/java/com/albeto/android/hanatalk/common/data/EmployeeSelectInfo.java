/*
 * Process-wide static holder for an employee selection in progress: a send flag, a map of
 * EmployeeInfoParcel values keyed by string, a key list and per-group checked flags. Every caller
 * shares the same instances, since only references are stored.
 */
package com.albeto.android.hanatalk.common.data;

import java.util.ArrayList;
import java.util.HashMap;

public class EmployeeSelectInfo {
	
	public static boolean  mSendEnable;
	public static boolean getSendEnable() {
		return mSendEnable;
	}
	public static void setSendEnable(boolean sendEnable) {
		mSendEnable = sendEnable;
	}
	
	private static HashMap<String, EmployeeInfoParcel> mMap;
	
	public static HashMap<String, EmployeeInfoParcel> getMap() {
		return mMap;
	}
	public static void setMap(HashMap<String, EmployeeInfoParcel> map) {
		mMap = map;
	}

	public static ArrayList<String> mMapKey;

	public static ArrayList<String> getMapKey() {
		return mMapKey;
	}
	public static void setMapKey(ArrayList<String> mapKey) {
		mMapKey = mapKey;
	}
	
	private static boolean[] mIsGroupCheckedConfirm;
	public static boolean[] getIsGroupCheckedConfirm() {
		return mIsGroupCheckedConfirm;
	}

	public static void setIsGroupCheckedConfirm(boolean[] isGroupCheckedConfirm) {
		mIsGroupCheckedConfirm = isGroupCheckedConfirm;
	}
	
	/**
	 * Clears map, keys and group flags but leaves mSendEnable as it was.
	 */
	public static void resetNoteConstants(){
		mMap = null;
		mMapKey = null;
		mIsGroupCheckedConfirm = null;
	}

}
