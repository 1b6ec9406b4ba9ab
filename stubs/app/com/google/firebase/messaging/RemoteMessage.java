/*
 * Stand-in for the Firebase Cloud Messaging client's RemoteMessage: the data of one message, taken
 * from the string extras it was delivered with.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final Map<String, String> mData = new HashMap<String, String>();

	public RemoteMessage(Bundle extras) {
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			if (value instanceof String) {
				mData.put(key, (String) value);
			}
		}
	}

	public Map<String, String> getData() {
		return mData;
	}
}
