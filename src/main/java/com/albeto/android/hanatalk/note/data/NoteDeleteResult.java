package com.albeto.android.hanatalk.note.data;

/**
 * Reply of api/note/delete.nhn: the envelope only.
 */
public class NoteDeleteResult extends NoteResult {
}
