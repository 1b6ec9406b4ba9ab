/*
 * Lists the chat message size labels, one per level, and marks the row at the level given when the
 * adapter is built.
 */
package com.albeto.android.hanatalk.settings.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.settings.data.ChatMessageSize;

import java.util.ArrayList;

/**
 * One row per chat message size level, in level order (row index = level), with the current
 * level marked.
 */
public class ChatMessageSizeListAdapter extends RingtoneBasicListAdapter {

    private int mSelected;

    public ChatMessageSizeListAdapter(Context context, int selected) {
        super(context, getSizeTexts(context));
        mSelected = selected;
    }

    /**
     * Static so it can run inside the super call; with getSize() of 3 it holds the labels of
     * levels 0, 1 and 2.
     */
    private static ArrayList<String> getSizeTexts(Context context) {
        ArrayList<String> texts = new ArrayList<String>();
        for (int i = 0; i < ChatMessageSize.getSize(); i++) {
            texts.add(context.getString(ChatMessageSize.getChatMessageSizeText(i)));
        }
        return texts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Every call sets the flag to true or false, so a recycled row never keeps an old mark.
        view.findViewById(R.id.chat_message_size_checkbox).setSelected(position == mSelected);
        return view;
    }
}
