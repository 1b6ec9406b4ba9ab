/*
 * Holds the summary of one note in a list: ids, type, note box id, times, title, attachment count,
 * a receive flag, sender and recipients. All fields are package-private with plain getters and
 * setters. The constructor fills the sender and the to list, so a new instance has neither as null
 * until a setter replaces them. Unlike NoteInfoItem, it has no cc list and no content.
 */
package com.albeto.android.hanatalk.note.data;

import java.util.ArrayList;

public class NoteListSimpleInfo {

	public NoteListSimpleInfo() {
		this.from = new NoteListSimpleEmployeeInfo();
		this.toList = new ArrayList<NoteListSimpleEmployeeInfo>();
	}
	
	String       noteSedRcvSeq;
	String       noteType;
	String       notebxSeq;
	String       sedRcvTime;
	/**
	 * Stored as a string, so it must be parsed before numeric comparison or sorting; compared as
	 * text, "999" sorts after "1000".
	 */
	String       sedRcvTimeMillis;
	String       sedRcvYmdt;
	String       noteTtl;
	/**
	 * A string, not a number; parse it before comparing it with zero or with a list size.
	 */
	String       attachFileCount;
	/**
	 * A plain string; nothing here limits which values it holds.
	 */
	String       rcvCfmYn;
	NoteListSimpleEmployeeInfo from;
	ArrayList<NoteListSimpleEmployeeInfo>  toList;

	public String getNoteSedRcvSeq() {
		return noteSedRcvSeq;
	}

	public void setNoteSedRcvSeq(String noteSedRcvSeq) {
		this.noteSedRcvSeq = noteSedRcvSeq;
	}

	public String getNoteType() {
		return noteType;
	}

	public void setNoteType(String noteType) {
		this.noteType = noteType;
	}

	public String getNotebxSeq() {
		return notebxSeq;
	}

	public void setNotebxSeq(String notebxSeq) {
		this.notebxSeq = notebxSeq;
	}

	public String getSedRcvTime() {
		return sedRcvTime;
	}

	public void setSedRcvTime(String sedRcvTime) {
		this.sedRcvTime = sedRcvTime;
	}

	public String getSedRcvTimeMillis() {
		return sedRcvTimeMillis;
	}

	public void setSedRcvTimeMillis(String sedRcvTimeMillis) {
		this.sedRcvTimeMillis = sedRcvTimeMillis;
	}

	public String getSedRcvYmdt() {
		return sedRcvYmdt;
	}

	public void setSedRcvYmdt(String sedRcvYmdt) {
		this.sedRcvYmdt = sedRcvYmdt;
	}

	public String getNoteTtl() {
		return noteTtl;
	}

	public void setNoteTtl(String noteTtl) {
		this.noteTtl = noteTtl;
	}

	public String getAttachFileCount() {
		return attachFileCount;
	}

	public void setAttachFileCount(String attachFileCount) {
		this.attachFileCount = attachFileCount;
	}

	public String getRcvCfmYn() {
		return rcvCfmYn;
	}

	public void setRcvCfmYn(String rcvCfmYn) {
		this.rcvCfmYn = rcvCfmYn;
	}

	public NoteListSimpleEmployeeInfo getFrom() {
		return from;
	}

	public void setFrom(NoteListSimpleEmployeeInfo from) {
		this.from = from;
	}

	public ArrayList<NoteListSimpleEmployeeInfo> getToList() {
		return toList;
	}

	public void setToList(ArrayList<NoteListSimpleEmployeeInfo> toList) {
		this.toList = toList;
	}

	
}
