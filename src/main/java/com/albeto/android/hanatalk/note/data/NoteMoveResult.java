package com.albeto.android.hanatalk.note.data;

/**
 * Reply of api/note/move.nhn: the envelope only.
 */
public class NoteMoveResult extends NoteResult {
}
