/*
 * Adapts a list of note receivers to rows showing each name, whether they have read the note and,
 * if so, when. Rows are recycled through a ViewHolder stored as the view's tag, so getView sets
 * every field on every call.
 */
package com.albeto.android.hanatalk.note.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeto.android.common.util.DateTimeUtils;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.note.data.NoteReceiverItem;

import java.util.ArrayList;

/**
 * Receiver & CC Receiver 리시트 어댑터
 */
public class NoteReceiverListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Stored as passed in; getCount, getItem and getView read it directly.
     */
    private ArrayList<NoteReceiverItem> mReceiverItems;

    public NoteReceiverListAdapter(Context context, ArrayList<NoteReceiverItem> receiverItems) {
        this.mContext = context;
        mReceiverItems = receiverItems;
    }

    @Override
    public int getCount() {
        return mReceiverItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mReceiverItems.get(position);
    }

    /**
     * Every row reports id 0; the activity's click handler works from the position instead.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no view to reuse; its child views are looked up
        // once and kept in the holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.note_receiver_list_item, null);

            ViewHolder holder = new ViewHolder();
            convertView.setTag(holder);

            holder.nameText = (TextView) convertView.findViewById(R.id.note_opponent_name_text);
            holder.readText = (TextView) convertView.findViewById(R.id.note_receive);
            holder.readTimeText = (TextView) convertView.findViewById(R.id.note_receive_time);
            holder.readIcon = (ImageView) convertView.findViewById(R.id.note_read_icon);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        NoteReceiverItem itme = mReceiverItems.get(position);

        holder.nameText.setText(itme.getUserName());
        // Only "Y" counts as read; any other value, null included, takes the unread branch.
        if("Y".equals(itme.getRcvCfmYn())){
            holder.readText.setText(mContext.getResources().getString(R.string.note_read));

            // The confirm time is converted with Long.valueOf and formatted by DateTimeUtils; the
            // time text is made visible because a recycled unread row may have left it hidden.
            holder.readTimeText.setText(DateTimeUtils.getDateAndTimeString(mContext, Long.valueOf(itme.getReceiveConfirmTime()).longValue()));
            holder.readTimeText.setVisibility(View.VISIBLE);

            holder.readIcon.setImageResource(R.drawable.ic_read02);
        }
        else {
            holder.readText.setText(mContext.getResources().getString(R.string.note_not_read));

            // Hidden rather than cleared, so unread rows take no space for a time.
            holder.readTimeText.setVisibility(View.GONE);

            holder.readIcon.setImageResource(R.drawable.ic_read01);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView nameText;
        TextView readText;
        TextView readTimeText;
        ImageView readIcon;
    }
}
