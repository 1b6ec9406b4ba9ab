package com.albeto.android.hanatalk.note.data;

import java.util.ArrayList;

/**
 * Reply of api/note/getList.nhn and api/note/search/list.nhn: the envelope plus "noteList", the
 * rows of the requested page, and "totalCount", the number of notes over all pages.
 */
public class NoteListResult extends NoteResult {
	ArrayList<NoteListSimpleInfo> noteList;
	int totalCount;

	/**
	 * The list starts empty; a reply without "noteList" keeps it so.
	 */
	public NoteListResult() {
		this.noteList = new ArrayList<NoteListSimpleInfo>();
	}

	public ArrayList<NoteListSimpleInfo> getNoteList() {
		return noteList;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
