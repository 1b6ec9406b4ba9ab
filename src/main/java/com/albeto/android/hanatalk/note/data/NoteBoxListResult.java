package com.albeto.android.hanatalk.note.data;

import java.util.ArrayList;

/**
 * Reply of api/notebox/allList.nhn: the envelope plus "noteboxList", an array of NoteBoxItem.
 */
public class NoteBoxListResult extends NoteResult {
	ArrayList<NoteBoxItem> noteboxList;

	/**
	 * The list starts empty; a reply without "noteboxList" keeps it so.
	 */
	public NoteBoxListResult() {
		this.noteboxList = new ArrayList<NoteBoxItem>();
	}

	public ArrayList<NoteBoxItem> getNoteboxList() {
		return noteboxList;
	}
}
