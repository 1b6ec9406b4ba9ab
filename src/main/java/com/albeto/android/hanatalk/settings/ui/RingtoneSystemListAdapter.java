package com.albeto.android.hanatalk.settings.ui;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;

import java.util.ArrayList;

/**
 * Titles of the system notification sounds, in cursor order, so a row position is the position
 * RingtoneManager.getRingtone takes. The cursor belongs to the RingtoneManager and stays open.
 * RingtoneListAdapter marks the chosen row.
 */
public class RingtoneSystemListAdapter extends RingtoneBasicListAdapter {

    public RingtoneSystemListAdapter(Context context, Cursor cursor) {
        super(context, getTitles(cursor));
    }

    private static ArrayList<String> getTitles(Cursor cursor) {
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
        }
        return titles;
    }
}
