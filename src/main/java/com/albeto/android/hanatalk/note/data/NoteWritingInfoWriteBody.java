package com.albeto.android.hanatalk.note.data;

import java.util.ArrayList;

/**
 * Prefill for a reply, reply-all or forward: "toList" and "ccList" (arrays of NoteWritingInfoItem),
 * "attachId" (the attachment key the new note goes on with), "noteTtl", "noteContent" (the
 * original note as HTML) and "attachFileInfoList" (the original's attachments, NoteAttachmentItem).
 */
public class NoteWritingInfoWriteBody {
	ArrayList<NoteWritingInfoItem> toList;
	ArrayList<NoteWritingInfoItem> ccList;
	String attachId;
	String noteTtl;
	String noteContent;
	ArrayList<NoteAttachmentItem> attachFileInfoList;

	/**
	 * The lists start empty, so a reply without one of them still reads as "none".
	 */
	public NoteWritingInfoWriteBody() {
		this.toList = new ArrayList<NoteWritingInfoItem>();
		this.ccList = new ArrayList<NoteWritingInfoItem>();
		this.attachFileInfoList = new ArrayList<NoteAttachmentItem>();
	}

	public ArrayList<NoteWritingInfoItem> getToList() {
		return toList;
	}

	public ArrayList<NoteWritingInfoItem> getCCList() {
		return ccList;
	}

	public String getAttachId() {
		return attachId;
	}

	public String getNoteTtl() {
		return noteTtl;
	}

	public String getNoteContent() {
		return noteContent;
	}

	public ArrayList<NoteAttachmentItem> getAttachFileInfoList() {
		return attachFileInfoList;
	}
}
