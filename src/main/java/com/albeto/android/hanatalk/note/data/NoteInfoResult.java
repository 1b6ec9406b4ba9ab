package com.albeto.android.hanatalk.note.data;

/**
 * Reply of api/note/read.nhn: the envelope plus "noteInfo", one NoteInfoItem.
 */
public class NoteInfoResult extends NoteResult {
	NoteInfoItem noteInfo;

	public NoteInfoItem getNoteInfo() {
		return noteInfo;
	}
}
