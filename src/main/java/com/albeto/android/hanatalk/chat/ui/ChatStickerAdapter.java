/*
 * Feeds sticker thumbnails into a grid. mType selects one of three thumbnail arrays in
 * ChatStickerManager, and each cell is an ImageView showing that array's entry at its position.
 */
package com.albeto.android.hanatalk.chat.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.albeto.android.hanatalk.chat.data.ChatStickerManager;

public class ChatStickerAdapter extends BaseAdapter {
	private Context mContext;
	private int mType;
	
	/**
	 * mType keeps its default 0 here, so the first thumbnail set is shown.
	 */
	public ChatStickerAdapter(Context context) {
		mContext = context;
	}

	public ChatStickerAdapter(Context context, int type) {
		mContext = context;
		mType = type;
	}
	
	public int getCount() {
		switch(mType) {
		case 0:
			return ChatStickerManager.child1ThumbImageList.length;
		case 1:
			return ChatStickerManager.child2ThumbImageList.length;
		case 2:
			return ChatStickerManager.child3ThumbImageList.length;
		}
		// Any type outside 0 to 2 yields an empty grid, and getView then draws nothing.
		return 0;
	}

	public Object getItem(int position) {
		// No item objects or ids are exposed, so callers work from the position alone.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// New cells are centered ImageViews sized to their content; recycled cells are reused and
		// only their image is replaced.
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER);
		}
		else {
			imageView = (ImageView) convertView;
		}
		
		switch(mType) {
		case 0:
			imageView.setImageResource(ChatStickerManager.child1ThumbImageList[position]);
			break;
		case 1:
			imageView.setImageResource(ChatStickerManager.child2ThumbImageList[position]);
			break;
		case 2:
			imageView.setImageResource(ChatStickerManager.child3ThumbImageList[position]);
			break;
		}
		return imageView;
	}
}
