/*
 * Binds note box names to a compact row whose root view is itself a TextView. There is no unread
 * badge. A null list counts as empty, and getItem returns null past the end.
 */
package com.albeto.android.hanatalk.note.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.note.data.NoteBoxItem;

import java.util.ArrayList;

public class NoteBoxListAdapterForSortCut extends BaseAdapter {
	private ArrayList<NoteBoxItem> mNoteBoxList;
	private Context mContext;

	public NoteBoxListAdapterForSortCut(Context mContext) {
		this.mContext = mContext;
	}

	public void setItems(final ArrayList<NoteBoxItem> list) {
		this.mNoteBoxList = list;
	}

	@Override
	public int getCount() {
		return (mNoteBoxList == null) ? 0 : mNoteBoxList.size();
	}

	@Override
	public Object getItem(int position) {

		if (mNoteBoxList == null || position >= mNoteBoxList.size()) {
			return null;
		}

		return mNoteBoxList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated against the parent without attaching, so the row keeps the layout params from
		// its XML.
		final View v = (null == convertView) ? LayoutInflater.from(mContext).inflate(
				R.layout.note_box_list_item_for_sortcut, parent, false) : convertView;

		// This cast works only because the root of the shortcut row layout is a TextView.
		TextView noteBoxName = (TextView) v;
		noteBoxName.setText(mNoteBoxList.get(position).getNotebxNm());

		return v;
	}

}
