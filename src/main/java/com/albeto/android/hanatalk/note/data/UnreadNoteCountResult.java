package com.albeto.android.hanatalk.note.data;

/**
 * Reply of api/note/unreadNoteCount.nhn: the envelope plus "unreadNoteCount", the number of
 * unread received notes.
 */
public class UnreadNoteCountResult extends NoteResult {
	int unreadNoteCount;

	public int getUnreadNoteCount() {
		return unreadNoteCount;
	}
}
