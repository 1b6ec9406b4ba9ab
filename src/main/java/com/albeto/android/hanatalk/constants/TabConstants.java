/*
 * Fixed indices and string tags for the four main tabs (favorite, chat, note, settings), plus the
 * intent extra key under which a selected tab index is passed.
 */
package com.albeto.android.hanatalk.constants;

public interface TabConstants {
    // TabId
    public static final int FAVORITE = 0;
    public static final int CHAT = 1;
    public static final int NOTE = 2;
    public static final int SETTINGS = 3;

    // Tag for request
    public static final String EXTRA_TAB_INDEX = "tab_index";
    // Tag
    public static final String FAVORITE_TAG = "favorite";
    public static final String CHAT_TAG = "chat";
    public static final String NOTE_TAG = "note";
    public static final String SETTINGS_TAG = "settings";
}
