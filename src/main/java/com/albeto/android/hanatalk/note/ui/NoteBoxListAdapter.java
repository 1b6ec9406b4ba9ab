/*
 * Binds note boxes to rows that show each box's name and an unread-count badge. setItems keeps the
 * caller's list object itself, not a copy, and a null list counts as empty. getItem returns null
 * when the position is past the end.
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

public class NoteBoxListAdapter extends BaseAdapter {
	private ArrayList<NoteBoxItem> mNoteBoxList;
	private Context mContext;

	public NoteBoxListAdapter(Context mContext) {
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
		// Recycled rows are rebound in full below, so nothing from the previous box carries over.
		final View v = (null == convertView) ? LayoutInflater.from(mContext).inflate(R.layout.note_box_list_item,
				null) : convertView;

		TextView noteBoxName = (TextView) v.findViewById(R.id.note_box_name_text);
		noteBoxName.setText(mNoteBoxList.get(position).getNotebxNm());
		String unreadCount = mNoteBoxList.get(position).getUnreadNoteCnt();

		TextView unreadNoteCnt = (TextView) v.findViewById(R.id.note_box_list_unread_count);
		// Counts above 99 are capped in the text, so "150" shows "99+" and "7" shows "7". A
		// non-null count must be a decimal integer string or parseInt throws.
		unreadNoteCnt.setText(unreadCount != null && Integer.parseInt(unreadCount) > 99 ? "99+" : unreadCount);
		// A null or zero count hides the badge, and GONE also removes its space from the row.
		if (unreadCount != null && Integer.parseInt(unreadCount) > 0) {
			unreadNoteCnt.setVisibility(View.VISIBLE);
		} else {
			unreadNoteCnt.setVisibility(View.GONE);
		}

		return v;
	}

}
