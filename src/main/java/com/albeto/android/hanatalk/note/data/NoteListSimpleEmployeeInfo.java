package com.albeto.android.hanatalk.note.data;

/**
 * A sender or recipient as the note replies give it: {"userId":"...","userName":"..."}.
 */
public class NoteListSimpleEmployeeInfo {
	String userId;
	String userName;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
