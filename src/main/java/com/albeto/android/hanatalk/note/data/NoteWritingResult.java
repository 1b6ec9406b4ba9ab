package com.albeto.android.hanatalk.note.data;

/**
 * Reply of api/note/send.nhn: the envelope only.
 */
public class NoteWritingResult extends NoteResult {
}
