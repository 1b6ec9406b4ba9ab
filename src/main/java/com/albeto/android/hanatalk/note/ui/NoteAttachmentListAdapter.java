/*
 * Fills the inherited attachment list with note attachment items and stores the value given to
 * setSedRcvSeq in an inherited field.
 */
package com.albeto.android.hanatalk.note.ui;

import android.content.Context;

import com.albeto.android.hanatalk.common.ui.AttachmentListAdapter;
import com.albeto.android.hanatalk.note.data.NoteAttachmentItem;

import java.util.ArrayList;

public class NoteAttachmentListAdapter extends AttachmentListAdapter {
	public NoteAttachmentListAdapter(Context context) {
		super(context);
	}
	public void setItems(final ArrayList<NoteAttachmentItem> read_attachment_list) {
		// Clears the list first so each call replaces its contents; items are then copied one at a
		// time into the inherited list.
		mMessageReadAttachmentItem.clear();

		for (int i = 0; i < read_attachment_list.size(); i++) {
			mMessageReadAttachmentItem.add(read_attachment_list.get(i));
		}
	}
	public void setSedRcvSeq(String sedRcvSeq) {
		this.mSedRcvSeq = sedRcvSeq;
	}
}
