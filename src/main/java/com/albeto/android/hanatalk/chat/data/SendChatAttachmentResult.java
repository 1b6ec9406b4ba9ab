package com.albeto.android.hanatalk.chat.data;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of a chat attachment upload, read with Gson: {"Result":"OK","filePath":"<server path>"}.
 * Any value other than "OK" marks the upload failed. The server path goes to the room (3136) and
 * is what download.nhn takes as filePath.
 */
public class SendChatAttachmentResult {

	@SerializedName("Result")
	private String result;

	@SerializedName("filePath")
	private String filePath;

	public String getResult() {
		return result;
	}

	public String getFilePath() {
		return filePath;
	}
}
