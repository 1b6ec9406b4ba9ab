/*
 * Declares string accessors for an attachment's name, size, URL, sequence and box size; the
 * ticketed URL has only a getter, so implementations derive it.
 */
package com.albeto.android.hanatalk.common.data;

public interface AttachmentItem {
	// setter & getter
	public void setFileName(String name);

	public String getFileName();

	public void setFileSize(String fileSize);

	public String getFileSize();

	public void setDownloadUrl(String downloadUrl);

	public String getDownloadUrl();

	
	public String getDownloadUrlWithTicket();
	
	public void setSedRcvSeq(String sedRcvSeq);

	public String getSedRcvSeq();

	public void setHumanReadNoteboxSize(String notebox);

	public String getHumanReadNoteboxSize();

}
