package com.albeto.android.hanatalk.note.data;

/**
 * One receiver of a sent note: {"userId","userName","rcvCfmYn":"Y"|"N","receiveConfirmTime"}.
 * receiveConfirmTime is the read time in epoch milliseconds, as a string; it is read only when
 * rcvCfmYn is "Y".
 */
public class NoteReceiverItem {
	String userId;
	String userName;
	String rcvCfmYn;
	String receiveConfirmTime;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getRcvCfmYn() {
		return rcvCfmYn;
	}

	public String getReceiveConfirmTime() {
		return receiveConfirmTime;
	}
}
