/*
 * Holds the details of one upload on top of the shared transfer data: the file's name, path and
 * size, a transaction key, a room id and a SendChatAttachmentResult slot. Each field is read and
 * written through plain accessors with no checks.
 */
package com.albeto.android.common.transfer;

import com.albeto.android.hanatalk.chat.data.SendChatAttachmentResult;

public class FileUploadData extends FileTransferData
{
    private String										fileName;
    private String										filePath;
    private int											transactionKey;
    /**
     * An int, so the largest size it holds is Integer.MAX_VALUE.
     */
    private int											fileSize;
    private SendChatAttachmentResult					result;
    private int											roomId;

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public int getTransactionKey()
    {
        return transactionKey;
    }

    public void setTransactionKey(int transactionKey)
    {
        this.transactionKey = transactionKey;
    }

    public SendChatAttachmentResult getResult()
    {
        return result;
    }

    public void setResult(SendChatAttachmentResult result)
    {
        this.result = result;
    }

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

}
