/*
 * Turns a cursor of chat rows into list rows: each bind builds a ChatListItem from the cursor's
 * current row and hands it to the inflated ChatListItemView. It forwards the two change signals
 * CursorAdapter raises, data-set changes and content-observer changes, to one optional listener.
 */
package com.albeto.android.hanatalk.chat.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.albeto.android.hanatalk.R;

/**
 * Chat rows of one room from a chat table cursor. Each row is a ChatListItemView bound to a
 * ChatListItem; a host that handles file taps gets them.
 */
public class ChatListAdapter extends CursorAdapter {

	public interface OnDataSetChangedListener {
		void onDataSetChanged(ChatListAdapter adapter);

		void onContentChanged(ChatListAdapter adapter);
	}

	/**
	 * Null until set; with no listener, both change signals stop at this adapter.
	 */
	private OnDataSetChangedListener mOnDataSetChangedListener;

	public ChatListAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	public void setOnDataSetChangedListener(OnDataSetChangedListener listener) {
		mOnDataSetChangedListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// The base adapter notifies its observers first, so the list has been told before the
		// listener runs.
		super.notifyDataSetChanged();
		if (mOnDataSetChangedListener != null) {
			mOnDataSetChangedListener.onDataSetChanged(this);
		}
	}

	/**
	 * Because super is not called, the cursor is never requeried here even when autoRequery was
	 * true; the listener alone decides, and without one a content change is dropped.
	 */
	@Override
	protected void onContentChanged() {
		if (mOnDataSetChangedListener != null) {
			mOnDataSetChangedListener.onContentChanged(this);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.chat_list_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The root of chat_list_item must be a ChatListItemView or this cast throws.
		ChatListItemView itemView = (ChatListItemView) view;
		itemView.bind(new ChatListItem(context, cursor));
		// The file-tap listener is only attached when the hosting context implements it.
		if (context instanceof ChatListItemView.OnFileItemClickListener) {
			itemView.setOnFileItemClickListener((ChatListItemView.OnFileItemClickListener) context);
		}
	}
}
