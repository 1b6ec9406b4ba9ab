package com.albeto.android.hanatalk.chat.data;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of a chat attachment upload, read with Gson: {"Result":"OK", ...}. Any value other than
 * "OK" marks the upload failed.
 */
public class SendChatAttachmentResult {

	@SerializedName("Result")
	private String result;

	public String getResult() {
		return result;
	}
}
