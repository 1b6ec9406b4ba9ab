/*
 * Describes one note attachment: download URL, file size, display size, noteSedRcvSeq and file
 * name, reached through the AttachmentItem accessors. getDownloadUrlWithTicket appends the current
 * session ticket from UserConstants each time it is called. equals and hashCode cover all five
 * fields and treat nulls as equal to nulls, so two instances with the same values are equal and
 * hash alike.
 */
package com.albeto.android.hanatalk.note.data;

import com.albeto.android.hanatalk.common.data.AttachmentItem;
import com.albeto.android.hanatalk.constants.UserConstants;

public class NoteAttachmentItem implements AttachmentItem {

	private String downloadUrl;
	/**
	 * Byte count kept as text; AttachmentDownloadManager parses it with Long.parseLong when
	 * checking free space.
	 */
	private String fileSz;
	private String humanReadNoteboxSize;
	private String noteSedRcvSeq;
	private String rlFileNm;

	
	public String getFileName() {
		return rlFileNm;
	}
	public void setFileName(String fileName) {
		this.rlFileNm = fileName;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getFileSize() {
		return fileSz;
	}
	public void setFileSize(String fileSize) {
		this.fileSz = fileSize;
	}
	public String getHumanReadNoteboxSize() {
		return humanReadNoteboxSize;
	}
	public void setHumanReadNoteboxSize(String humanReadSize) {
		this.humanReadNoteboxSize = humanReadSize;
	}
	public String getSedRcvSeq() {
		return noteSedRcvSeq;
	}
	public void setSedRcvSeq(String sedRcvSeq) {
		this.noteSedRcvSeq = sedRcvSeq;
	}
	public String getDownloadUrlWithTicket() {
		// The ticket is joined with "&", so downloadUrl is expected to already carry a query
		// string: "...?id=7" becomes "...?id=7&ticket=" followed by the ticket. A null downloadUrl
		// produces text that starts with "null".
		return downloadUrl + "&ticket=" + UserConstants.getTicket();
	}
	
	
	
	@Override
	public String toString() {
		return "AttachmentItem [downloadUrl=" + downloadUrl + ", fileSz="
				+ fileSz + ", humanReadNoteboxSize=" + humanReadNoteboxSize
				+ ", noteSedRcvSeq=" + noteSedRcvSeq + ", rlFileNm=" + rlFileNm
				+ "]";
	}
	@Override
	public int hashCode() {
		// Each field is folded in with multiplier 31, and a null field adds 0. Changing any field
		// after the item is placed in a hash-based collection changes its hash.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((downloadUrl == null) ? 0 : downloadUrl.hashCode());
		result = prime * result + ((fileSz == null) ? 0 : fileSz.hashCode());
		result = prime
				* result
				+ ((humanReadNoteboxSize == null) ? 0 : humanReadNoteboxSize
						.hashCode());
		result = prime * result
				+ ((noteSedRcvSeq == null) ? 0 : noteSedRcvSeq.hashCode());
		result = prime * result
				+ ((rlFileNm == null) ? 0 : rlFileNm.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes exactly means a subclass instance never equals a NoteAttachmentItem.
		if (getClass() != obj.getClass())
			return false;
		NoteAttachmentItem other = (NoteAttachmentItem) obj;
		if (downloadUrl == null) {
			if (other.downloadUrl != null)
				return false;
		} else if (!downloadUrl.equals(other.downloadUrl))
			return false;
		if (fileSz == null) {
			if (other.fileSz != null)
				return false;
		} else if (!fileSz.equals(other.fileSz))
			return false;
		if (humanReadNoteboxSize == null) {
			if (other.humanReadNoteboxSize != null)
				return false;
		} else if (!humanReadNoteboxSize.equals(other.humanReadNoteboxSize))
			return false;
		if (noteSedRcvSeq == null) {
			if (other.noteSedRcvSeq != null)
				return false;
		} else if (!noteSedRcvSeq.equals(other.noteSedRcvSeq))
			return false;
		if (rlFileNm == null) {
			if (other.rlFileNm != null)
				return false;
		} else if (!rlFileNm.equals(other.rlFileNm))
			return false;
		return true;
	}
}
