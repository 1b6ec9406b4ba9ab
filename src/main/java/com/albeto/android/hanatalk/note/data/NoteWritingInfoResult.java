package com.albeto.android.hanatalk.note.data;

/**
 * Reply of api/note/write/body.nhn: the envelope plus "writeBody", one NoteWritingInfoWriteBody.
 */
public class NoteWritingInfoResult extends NoteResult {
	NoteWritingInfoWriteBody writeBody;

	public NoteWritingInfoWriteBody getWriteBody() {
		return writeBody;
	}
}
