package com.albeto.android.hanatalk.note.data;

/**
 * Envelope shared by the note JSON replies: {"result":"OK"|"FAIL"|"ALERT", "errorCode":"-1003",
 * "message":"..."}. errorCode and message matter only for ALERT (NoteErrorPopup) and for ticket
 * expiry; the reply's own data sits beside them at the top level.
 */
public class NoteResult {
	private String result;
	private String errorCode;
	private String message;

	public String getResult() {
		return result;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}
}
