/*
 * Holds one note box entry from the note box list response, with the id, name, unread count and
 * sort order all kept as strings.
 */
package com.albeto.android.hanatalk.note.data;

public class NoteBoxItem {
	String notebxSeq;
	String notebxNm;
	String unreadNoteCnt;
	/**
	 * NoteBoxListTask parses this as an integer to order boxes, and null, empty or non-numeric
	 * values sort as 0.
	 */
	String sortOrd;
	public String getNotebxSeq() {
		return notebxSeq;
	}
	public void setNotebxSeq(String notebxSeq) {
		this.notebxSeq = notebxSeq;
	}
	public String getNotebxNm() {
		return notebxNm;
	}
	public void setNotebxNm(String notebxNm) {
		this.notebxNm = notebxNm;
	}
	public String getUnreadNoteCnt() {
		return unreadNoteCnt;
	}
	public void setUnreadNoteCnt(String unreadNoteCnt) {
		this.unreadNoteCnt = unreadNoteCnt;
	}
	public String getSortOrd() {
		return sortOrd;
	}
	public void setSortOrd(String sortOrd) {
		this.sortOrd = sortOrd;
	}
	@Override
	public String toString() {
		return "NoteBoxItem [notebxSeq=" + notebxSeq + ", notebxNm="
				+ notebxNm + ", unreadNoteCnt=" + unreadNoteCnt + ", sortOrd="
				+ sortOrd + "]";
	}
}
