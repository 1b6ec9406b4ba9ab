/*
 * Holds the full details of one note: sender, to and cc recipients, ids, type, times, title,
 * content, attachments and the note box. All fields are strings or lists, accessed through plain
 * getters and setters. The constructor fills the sender and all three lists, so a new item has no
 * null collections until a setter replaces them.
 */
package com.albeto.android.hanatalk.note.data;

import java.util.ArrayList;

public class NoteInfoItem {
	NoteListSimpleEmployeeInfo from;
	ArrayList<NoteListSimpleEmployeeInfo> toList;
	ArrayList<NoteListSimpleEmployeeInfo> ccList;
	String noteSeq;
	String noteSedRcvSeq;
	String noteType;
	/**
	 * sedRcvTime and sedRcvYmdt are separate strings; nothing here converts one into the other.
	 */
	String sedRcvTime;
	String sedRcvYmdt;
	String noteTtl;
	String noteContent;
	/**
	 * Stored apart from noteContent; this class never derives one from the other.
	 */
	String noteContentNoneHtml;
	/**
	 * A string held apart from attachFileInfoList; nothing here keeps the count and the list size
	 * in step, so an empty list can sit beside a count of "2".
	 */
	String attachFileCount;
	ArrayList<NoteAttachmentItem> attachFileInfoList;
	String notebxSeq;
	String notebxNm;
	
	
	/**
	 * Each object and list is created here because getters return the fields directly, and a
	 * setter can still put null in their place.
	 */
	public NoteInfoItem() {
		super();
		this.from = new NoteListSimpleEmployeeInfo();
		this.toList = new ArrayList<NoteListSimpleEmployeeInfo>();
		this.ccList = new ArrayList<NoteListSimpleEmployeeInfo>();
		this.attachFileInfoList = new ArrayList<NoteAttachmentItem>();
	}
	
	/**
	 * The cc list has no setter, so callers change it only through the list returned here, which
	 * is the field itself and not a copy.
	 */
	public ArrayList<NoteListSimpleEmployeeInfo> getCCList() {
		return this.ccList;
	}
	
	public String getNoteSeq() {
		return noteSeq;
	}
	
	public void setNoteSeq(String noteSeq) {
		this.noteSeq = noteSeq;
	}
	
	public String getNoteSedRcvSeq() {
		return noteSedRcvSeq;
	}
	
	public void setNoteSedRcvSeq(String noteSedRcvSeq) {
		this.noteSedRcvSeq = noteSedRcvSeq;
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
	
	public String getNoteType() {
		return noteType;
	}
	
	public void setNoteType(String noteType) {
		this.noteType = noteType;
	}
	
	public String getSedRcvTime() {
		return sedRcvTime;
	}
	
	public void setSedRcvTime(String sedRcvTime) {
		this.sedRcvTime = sedRcvTime;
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
	
	public String getNoteContent() {
		return noteContent;
	}
	
	public void setNoteContent(String noteContent) {
		this.noteContent = noteContent;
	}
	
	public String getNoteContentNoneHtml() {
		return noteContentNoneHtml;
	}
	
	public void setNoteContentNoneHtml(String noteContentNoneHtml) {
		this.noteContentNoneHtml = noteContentNoneHtml;
	}
	
	public String getAttachFileCount() {
		return attachFileCount;
	}
	
	public void setAttachFileCount(String attachFileCount) {
		this.attachFileCount = attachFileCount;
	}
	
	public ArrayList<NoteAttachmentItem> getAttachFileInfoList() {
		return attachFileInfoList;
	}
	
	public void setAttachFileInfoList(ArrayList<NoteAttachmentItem> attachFileInfoList) {
		this.attachFileInfoList = attachFileInfoList;
	}
	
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
	
}
