/*
 * Attachment list adapter for notices. setItems appends each given item to the inherited item list
 * and keeps earlier entries. setSedRcvSeq stores the notice id in an inherited field.
 */
package com.albeto.android.hanatalk.settings.ui;

import android.content.Context;

import com.albeto.android.hanatalk.common.ui.AttachmentListAdapter;
import com.albeto.android.hanatalk.settings.data.NoticeAttachmentItem;

import java.util.ArrayList;

public class NoticeAttachmentListAdapter extends AttachmentListAdapter {

	public NoticeAttachmentListAdapter (Context context) {
		super(context);
	}

	public void setItems(ArrayList<NoticeAttachmentItem> attachmentList) {
		for (int i = 0 ; i < attachmentList.size(); i++) {
			mMessageReadAttachmentItem.add(attachmentList.get(i));
		}
	}

	public void setSedRcvSeq(String sedRcvSeq) {
		mSedRcvSeq = sedRcvSeq;
	}
	
}
