/*
 * Stand-in for the Firebase instance-id client's FirebaseInstanceId: this install's push token,
 * made when it is first asked for and made anew after deleteInstanceId.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	private String mToken;

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public synchronized String getToken() {
		if (mToken == null) {
			mToken = UUID.randomUUID().toString();
		}
		return mToken;
	}

	public synchronized void deleteInstanceId() {
		mToken = null;
	}
}
