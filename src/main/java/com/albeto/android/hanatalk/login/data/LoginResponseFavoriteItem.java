/*
 * Holds one buddy entry read from the login response by LoginResponsePacket.
 */
package com.albeto.android.hanatalk.login.data;

public class LoginResponseFavoriteItem {

	int mBuddyInfoLen;
    int mBuddyInfoType;
    int mBuddyInfoIdLen;
    String mBuddyInfoId;

}
