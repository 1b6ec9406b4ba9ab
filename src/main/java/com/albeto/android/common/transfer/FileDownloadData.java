/*
 * Download-side transfer job: adds the remote URL, file name, message id, room id and byte size to
 * the common state. DownloadRun sets the size from the response content length and uses the URL
 * and room id to fetch and locate the row.
 */
package com.albeto.android.common.transfer;

public class FileDownloadData extends FileTransferData {
    private String mFileName;
    private int mMessageId;
    /**
     * Stored as int; DownloadRun fills it from URLConnection.getContentLength, which is -1 when
     * the length is unknown.
     */
    private int mFileSize;
    private int roomId;
    private String mDownloadUrl;

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public void setMessageId(int messageId) {
        this.mMessageId = messageId;
    }

    public int getMessageId() {
        return this.mMessageId;
    }

    public void setFileSize(int fileSize) {
        this.mFileSize = fileSize;
    }

    public int getFileSize() {
        return this.mFileSize;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }
}
