/*
 * Lists the current thread's rooms from the room table, newest first, keeping the list in step in
 * two ways. A content observer on the room URI re-reads the table on any change. Each unblocked
 * resume reads the table and starts a server fetch, and the refresh broadcast starts another fetch
 * while the activity is resumed. When a fetch completes it re-reads the table, restarts the unread
 * count and, given employee ids and socket state 3, asks the server for their states. Presence
 * pushes and UI refreshes only redraw the rows.
 */
package com.albeto.android.hanatalk.chat.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.albeto.android.common.util.SqliteWrapper;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.chat.data.ChatRoomInfoParcel;
import com.albeto.android.hanatalk.chat.data.ChatRoomListResult;
import com.albeto.android.hanatalk.chat.data.ChatRoomListTask;
import com.albeto.android.hanatalk.common.data.GetStateSendPacket;
import com.albeto.android.hanatalk.common.ui.RootActivity;
import com.albeto.android.hanatalk.common.util.ParameterUtils;
import com.albeto.android.hanatalk.constants.ChatConstants;
import com.albeto.android.hanatalk.constants.StatusConstants;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.packet.PacketConstants;
import com.albeto.android.hanatalk.provider.DatabaseConstants;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import java.util.ArrayList;

/**
 * The chat tab: the user's rooms, newest first. The list comes from GetMyRoomList.php into the
 * room tables and is read back from them whenever they change; REFRESH_ROOM (a chat push) asks the
 * server again. Edit mode (options menu) shows a leave button on each row.
 */
public class ChatRoomListActivity extends RootActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;
    /**
     * Visible only when the last query returned no rooms.
     */
    private View mNoRoomView;
    private ChatRoomListAdapter mListAdapter;

    /**
     * Registered only from an unblocked onResume until onPause, so broadcasts arriving while
     * paused are missed.
     */
    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestRoomList();
        }
    };

    /**
     * The Handler binds to the thread that builds the activity, so onChange runs there and
     * queryRooms may touch views.
     */
    private final ContentObserver mRoomObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            queryRooms();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_room_list_activity);
        mNoRoomView = findViewById(R.id.no_room);
        mListView = (ListView) findViewById(R.id.room_list);
        // Starts empty; queryRooms supplies the rows.
        mListAdapter = new ChatRoomListAdapter(this, null);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        // A long press on a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(mListView);
        // Passing true also reports changes to URIs below the room URI; the observer lives until
        // onDestroy, unlike the receiver.
        getContentResolver().registerContentObserver(DatabaseConstants.Room.CONTENT_URI, true, mRoomObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(mRoomObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MainTabActivity) getParent()).set_user_nick_tv(getString(R.string.tab_2));
        // When blocked, the tab title is still set, but nothing is registered, read or fetched.
        if (blockChild) {
            return;
        }
        registerReceiver(mRefreshReceiver, new IntentFilter(ChatConstants.ACTION_REFRESH_ROOM));
        queryRooms();
        requestRoomList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(mRefreshReceiver);
        } catch (IllegalArgumentException e) {
            // not registered (a blocked resume)
        }
    }

    /**
     * Search mode has no effect on this list.
     */
    @Override
    public void setSearchMode(boolean mode) {
    }

    private void requestRoomList() {
        // A new task is built on every request, each with its own listener.
        ChatRoomListTask task = new ChatRoomListTask(this);
        task.setTaskListener(new AdvancedAsyncTask.OnTaskListener() {
            public void onTaskProgress(AdvancedAsyncTask<?, ?, ?> task, int progress) {}

            public void onTaskComplete(AdvancedAsyncTask<?, ?, ?> task, Object result) {
                // The task writes the tables directly, so nobody is told of the change.
                queryRooms();
                MainTabActivity.startUnreadCountQuery();
                // A null result is handled like a result with no ids.
                ArrayList<String> ids = result == null ? null : ((ChatRoomListResult) result).getEmpIds();
                // The state request is sent only with at least one id and the socket client
                // reporting state 3; otherwise it is skipped.
                if (ids != null && !ids.isEmpty() && mSocketClient.getState() == 3) {
                    GetStateSendPacket packet = new GetStateSendPacket();
                    packet.setUserId(UserConstants.getId());
                    packet.setUserGroup(StatusConstants.GROUP_CHAT_ROOM_LIST);
                    // Every returned id goes into one packet, sent with a single write.
                    for (String id : ids) {
                        packet.addId(id);
                    }
                    mSocketClient.writePacket(PacketConstants.CMD_SEND_GET_STATE, packet.getBytes());
                }
            }

            public void onTaskError(AdvancedAsyncTask<?, ?, ?> task) {}

            public void onTaskCancelled(AdvancedAsyncTask<?, ?, ?> task) {}
        });
        task.execute(ParameterUtils.createParams());
    }

    private void queryRooms() {
        ArrayList<ChatRoomListItem> items = new ArrayList<ChatRoomListItem>();
        // Rows are filtered by the current thread id and sorted by rcnt_ymdt descending.
        Cursor cursor = SqliteWrapper.query(this, getContentResolver(), DatabaseConstants.Room.CONTENT_URI, null,
                "thread_id=" + UserConstants.getThreadId(), null, "rcnt_ymdt DESC");
        // All rows are copied into items and the cursor is closed, so the adapter holds a plain
        // list rather than a live cursor.
        while (cursor.moveToNext()) {
            items.add(new ChatRoomListItem(this, cursor));
        }
        cursor.close();
        mListAdapter.setItems(items);
        // With 0 rooms the empty view shows and the tab count is blank rather than "0"; with 3
        // rooms the view is hidden and the count reads "3".
        mNoRoomView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        ((MainTabActivity) getParent()).set_count_tv(items.isEmpty() ? "" : Integer.toString(items.size()));
    }

    private void openRoom(ChatRoomListItem item) {
        Intent intent = new Intent(this, ChatListActivity.class);
        // The room's user id, room id, address, port and type travel as one parcel; the members
        // list travels as a separate extra.
        intent.putExtra("room_info", new ChatRoomInfoParcel(UserConstants.getId(), item.mRoomId, item.mIpAddress, item.mPort, item.mType));
        intent.putParcelableArrayListExtra("room_members", item.mMembers);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight to an adapter item; the list has no header rows.
        openRoom(mListAdapter.getItem(position));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.chat_room_list_context, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The menu info is an AdapterContextMenuInfo because the context menu was registered on
        // the ListView.
        ChatRoomListItem item = mListAdapter.getItem(((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).position);
        switch (menuItem.getItemId()) {
            case R.id.menu_join_room:
                openRoom(item);
                return true;
            case R.id.menu_leave_chat_room:
                // Nothing is removed locally; the row changes only if the room table changes and
                // the observer fires.
                ChatRoomListUtils.requestLeaveRoom(this, item.mRoomId, item.mIpAddress, item.mPort);
                return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_room_list_option, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The title is set each time the menu is shown, so it always names the action that toggles
        // the current mode.
        menu.findItem(R.id.menu_edit_list).setTitle(mListAdapter.isEditMode() ? R.string.room_edit_complete : R.string.room_edit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit_list) {
            mListAdapter.setEditMode(!mListAdapter.isEditMode());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSocketRead(int action, byte[] buffer) {
        // 1028/1031: SessionEventsHandler has stored the new state already.
        if (action == PacketConstants.CMD_PUSH_NOTIFY_ONLINE || action == PacketConstants.CMD_PUSH_NOTIFY_STATE_CHANGED) {
            // The rows are only redrawn against the stored state; the table is not re-read.
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUiRefresh() {
        // A redraw only, with no new query or fetch.
        mListAdapter.notifyDataSetChanged();
    }
}
