/*
 * Shows a list of strings, one row each, in the chat message size item layout with a text and a
 * check image. The found views are kept in a holder stored as the row's tag, so recycled rows skip
 * the lookups. Each bind clears the check image's selected state.
 */
package com.albeto.android.hanatalk.settings.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeto.android.hanatalk.R;

import java.util.ArrayList;

public class RingtoneBasicListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mItems;

    public RingtoneBasicListAdapter(Context context, ArrayList<String> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	Holder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the item root's layout parameters are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.settings_chat_message_size_list_item, null);
            holder = new Holder();
            holder.textView = (TextView) convertView.findViewById(R.id.chat_message_size_text);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.chat_message_size_checkbox);
            convertView.setTag(holder);
        } else {
        	holder = (Holder) convertView.getTag();
        }

        // A recycled row may carry a selection set by a wrapping adapter such as
        // RingtoneListAdapter, so the check is cleared before that adapter decides whether to set
        // it.
        holder.checkBox.setSelected(false);
        holder.textView.setText(mItems.get(position));

        return convertView;
    }

    class Holder {
    	public TextView textView;
        public ImageView checkBox;
    }
}
