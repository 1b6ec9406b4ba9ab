package com.albeto.android.hanatalk.note.data;

import java.util.ArrayList;

/**
 * Reply of api/note/getReceiverList.nhn: the envelope plus "noteReceiverList" (to) and
 * "noteCCList" (cc), both arrays of NoteReceiverItem.
 */
public class NoteReceiverListResult extends NoteResult {
	ArrayList<NoteReceiverItem> noteReceiverList;
	ArrayList<NoteReceiverItem> noteCCList;

	/**
	 * Both lists start empty; a reply without one of the keys keeps that list empty.
	 */
	public NoteReceiverListResult() {
		this.noteReceiverList = new ArrayList<NoteReceiverItem>();
		this.noteCCList = new ArrayList<NoteReceiverItem>();
	}

	public ArrayList<NoteReceiverItem> getNoteReceiverList() {
		return noteReceiverList;
	}

	public ArrayList<NoteReceiverItem> getNoteCCList() {
		return noteCCList;
	}
}
