package com.albeto.android.hanatalk.chat.ui;

import android.os.Bundle;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.ui.BaseActivity;

/**
 * The chat room screen.
 */
public class ChatListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_list_activity);
    }

    public void resendAttachmentMessage(ChatListItem item) {
    }

    public void resendMessage(int rowId, int roomId, int chatId, int serverChatId, String msg, long msgYmdt, int trxKey, int msgType) {
    }
}
