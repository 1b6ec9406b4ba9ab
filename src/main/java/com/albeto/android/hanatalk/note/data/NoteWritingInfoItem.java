package com.albeto.android.hanatalk.note.data;

/**
 * A recipient to prefill when writing: {"userId":"...","userName":"..."}.
 */
public class NoteWritingInfoItem {
	String userId;
	String userName;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
