/*
 * Adapts a list of ChatRoomListItem objects to a list view and hands all row drawing to
 * ChatRoomListItemView.bind, together with a shared edit-mode flag. Replacing the list or toggling
 * edit mode calls notifyDataSetChanged, so visible rows rebind at once.
 */
package com.albeto.android.hanatalk.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.albeto.android.hanatalk.R;

import java.util.ArrayList;

public class ChatRoomListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<ChatRoomListItem> mItems;

    private boolean mEditable = false;

    public ChatRoomListAdapter(Context context, ArrayList<ChatRoomListItem> items) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItems = items;
    }

    public void setItems(ArrayList<ChatRoomListItem> items) {
    	mItems = items;
    	
    	notifyDataSetChanged();
    }

    public void setEditMode(boolean editable) {
        mEditable = editable;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return mEditable;
    }

    public int getCount() {
        if (mItems == null) return 0;
        return mItems.size();
    }

    public ChatRoomListItem getItem(int position) {
    	// A position past the end gives null, which bind treats as nothing to draw.
    	if (mItems != null && position < mItems.size()) {
    		return mItems.get(position);
    	}
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = mInflater.inflate(R.layout.chat_room_list_item, parent, false);
        }

        // The root of the chat_room_list_item layout must be a ChatRoomListItemView, or this cast
        // fails; recycled views come from the same layout.
        ChatRoomListItemView itemView = (ChatRoomListItemView) view;
        itemView.bind(getItem(position), mEditable);

        return view;
    }
}
