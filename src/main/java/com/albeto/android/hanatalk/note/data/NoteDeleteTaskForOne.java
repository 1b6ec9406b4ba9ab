/*
 * Subclass of NoteDeleteTask that adds no behavior, so it sends the same request and parses the
 * same reply.
 */
package com.albeto.android.hanatalk.note.data;

import android.content.Context;

public class NoteDeleteTaskForOne extends NoteDeleteTask {

	public NoteDeleteTaskForOne(Context context, boolean isRunUiTask) {
		super(context, isRunUiTask);
	}
}
