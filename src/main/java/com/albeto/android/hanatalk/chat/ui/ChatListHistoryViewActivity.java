/*
 * Shows a read-only chat history for one room: it hides the input, sticker and upload controls,
 * asks the server for history through ChatHistoryTask, then reads the stored messages for the room
 * and thread from the chat content provider into a ChatListAdapter. onCreate fixes the call order.
 * The query handler is built before checkIntent uses it, the room and members are read before
 * initViews builds the title from them, and the progress bar is found before requestChatHistory
 * shows it. When the task completes, responseChatHistory saves the new sync key and starts an
 * asynchronous list query, and QueryHandler hands the resulting cursor to setAdapter. Scroll
 * callbacks keep the list's last flag current, and that flag decides whether new data scrolls the
 * list to the bottom.
 */
package com.albeto.android.hanatalk.chat.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeto.android.common.util.ActivityUtils;
import com.albeto.android.common.util.SqliteWrapper;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.common.util.log.LoggerInfo;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.chat.data.ChatHistoryResult;
import com.albeto.android.hanatalk.chat.data.ChatHistoryTask;
import com.albeto.android.hanatalk.chat.data.ChatRoomInfoParcel;
import com.albeto.android.hanatalk.common.ui.DialogCreator;
import com.albeto.android.hanatalk.common.util.ParameterUtils;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.provider.DatabaseConstants;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChatListHistoryViewActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener{
    private static final String TAG ="ChatListActivity";

    /**
     * Token for the async chat-list query; onQueryComplete dispatches on it and onDestroy cancels
     * by it.
     */
    private static final int TOKEN_QUERY_CHAT_LIST =3000;




    /**
     * Token passed to removeMember in checkIntent; QueryHandler has no case for it, so its
     * completion is not acted on here.
     */
    private static final int TOKEN_DELETE_ROOM_MEMBER = 2200;

    /**
     * Matched only in onInsertComplete, where it scrolls to the bottom if the list is at its end.
     */
    private static final int TOKEN_INSERT_CHAT_MESSAGE =3100;

    /**
     * Once the list cursor passes four times this value (200 rows), the query window drops back to
     * the newest 50 messages.
     */
    private static final int MAX_CHAT_QUERY_COUNT =50;

    private ChatListView mListView;
    private ChatListAdapter mListAdapter;
    private Cursor mListCursor;
    private QueryHandler mQueryHandler;

    /**
     * Highest recent message id reported by the server so far; responseChatHistory only ever
     * raises it.
     */
    private volatile int mLastChatId;

    private RelativeLayout mFooterLayout;
    private FrameLayout mFooterTextLayout;

    private RelativeLayout mHeaderLayout;
    private RelativeLayout mHeaderLoadingLayout;

    private TextView mTitle;
    private ChatListRoomInfo mRoomInfo = new ChatListRoomInfo();

    private ChatHistoryTask mChatHistoryTask;

    /**
     * Exclusive lower bound on chat_id for queryChatList; -1 means no bound, so every message of
     * the room and thread is read.
     */
    private int mChatIdToQuery = -1;

    /**
     * Set by queryChatIdToQuery to the number of rows inside the computed window; setAdapter
     * scrolls to this position after a load-more.
     */
    private int mUnloadChatCount;

    /**
     * True while a history request is in flight; onDataSetChanged does not auto-scroll during that
     * time.
     */
    private boolean isSyncing;
    private boolean isLoadMoreChatClicked;

    private ProgressBar mProgress;
    /**
     * Count of outstanding showProgress calls, so overlapping requests hide the bar only when the
     * last one finishes.
     */
    private int mProgressCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_list_activity);

        ActivityUtils.chageStatusBarColor(this);

        // Must exist before checkIntent, which hands it to removeMember.
        mQueryHandler = new QueryHandler(getContentResolver());

        checkIntent(getIntent());

        initViews();
        // The stored sync key becomes the msg_number request parameter; responseChatHistory saves
        // the new key when the reply arrives.
        requestChatHistory(mRoomInfo.querySyncKey(this));
    }

    /**
     * Copies the room fields from the room_info parcel, or falls back to room 0 of type 1 with no
     * address when it is missing. Members come from room_members; when any are present they are
     * sorted and reindexed, and removeMember is called with the current user's id.
     */
    private void checkIntent(Intent intent) {
        ChatRoomInfoParcel pc = intent
                .getParcelableExtra("room_info");
        if (pc != null) {
            mRoomInfo.mRoomId = pc.getRoomId();
            mRoomInfo.mRoomIp = pc.getRoomIp();
            mRoomInfo.mRoomPort = pc.getRoomPort();
            mRoomInfo.mRoomType = pc.getRoomType();
        } else {
            mRoomInfo.mRoomId = 0;
            mRoomInfo.mRoomIp = null;
            mRoomInfo.mRoomPort = 0;
            mRoomInfo.mRoomType = 1;
        }

        mRoomInfo.mMembers = intent
                .getParcelableArrayListExtra("room_members");
        if (mRoomInfo.getMemberCount() > 0) {
            mRoomInfo.sortAndReindexMembers();
            mRoomInfo.removeMember(mQueryHandler, TOKEN_DELETE_ROOM_MEMBER,
                    UserConstants.getId());

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the visible rows so they are laid out for the new configuration.
        mListView.invalidateViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A forced hide clears both the counter and the bar, whatever requests are still running.
        hideProgress(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the history task and any list query not yet started, then closes the cursor the
        // adapter currently holds.
        AdvancedAsyncTask.cancel(mChatHistoryTask, true);
        mQueryHandler.cancelOperation(TOKEN_QUERY_CHAT_LIST);
        if (mListCursor != null && !mListCursor.isClosed()) {
            mListCursor.close();
        }
        super.onDestroy();
    }

    private void initViews() {
        mTitle = (TextView) findViewById(R.id.title_bar_text);
        findViewById(R.id.title_bar_right_button).setVisibility(View.GONE);
        registerForContextMenu(findViewById(R.id.title_bar_right_button));
        // Runs after checkIntent, so the title uses the room type and member list read from the
        // intent.
        setRoomTitleBar();
        findViewById(R.id.chat_send).setVisibility(View.GONE);
        findViewById(R.id.chat_input).setVisibility(View.GONE);
        mListView = (ChatListView) findViewById(R.id.chat_list);
        mListView.setDivider(null);

        initHeaderViews();
        initFooterViews();

        // Header and footer are added here, before any adapter is set, as older ListView versions
        // require for addHeaderView.
        mListView.addHeaderView(mHeaderLayout);
        mListView.addFooterView(mFooterLayout);
        mListView.setOnScrollListener(this);
        mProgress = (ProgressBar) findViewById(R.id.progress);

        findViewById(R.id.chat_layout_recently_message).setVisibility(View.GONE);
        findViewById(R.id.chat_recently_message).setVisibility(View.GONE);
        findViewById(R.id.chat_sticker_button_layout).setVisibility(View.GONE);
        findViewById(R.id.chat_sticker_layout).setVisibility(View.GONE);
        findViewById(R.id.sticker_group_layout).setVisibility(View.GONE);
        findViewById(R.id.sticker_child_view).setVisibility(View.GONE);
        findViewById(R.id.sticker_close_view).setVisibility(View.GONE);
        findViewById(R.id.chat_file_upload_button_layout).setVisibility(View.GONE);
        findViewById(R.id.chat_input_layout).setVisibility(View.GONE);
        findViewById(R.id.title_bar_left_button).setOnClickListener(this);
    }

    /**
     * The header's "view more" row is hidden; its centered loading layout stays visible until the
     * first list query completes and onQueryComplete hides it.
     */
    private void initHeaderViews() {
        mHeaderLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.chat_list_header, null, false);

        View mViewMoreLayout = mHeaderLayout
                .findViewById(R.id.view_more_layout);
        mViewMoreLayout.setVisibility(View.GONE);

        mHeaderLoadingLayout = (RelativeLayout) mHeaderLayout
                .findViewById(R.id.centered_loading_layout);
    }

    /**
     * Hides the footer text and its frame, leaving only the bare footer row at the end of the
     * list.
     */
    private void initFooterViews() {
        mFooterLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.chat_list_footer, null, false);
        mFooterTextLayout = (FrameLayout) mFooterLayout
                .findViewById(R.id.footer_text_layout);
        View footerText = mFooterLayout
                .findViewById(R.id.footer_text);

        footerText.setVisibility(View.GONE);
        mFooterTextLayout.setVisibility(View.GONE);
    }

    /**
     * On the first cursor, creates the adapter, wires its callbacks and jumps to the bottom; later
     * cursors are swapped in with changeCursor.
     */
    private void setAdapter(Cursor cursor) {

        if(mListAdapter == null) {
            mListAdapter = new ChatListAdapter(this,cursor,false);
            mListAdapter.setOnDataSetChangedListener(new ChatListAdapter.OnDataSetChangedListener() {
                @Override
                public void onDataSetChanged(ChatListAdapter adapter) {
                    // Auto-scrolls to the bottom only when the user was already at the end and no
                    // history sync is running, so reading older messages is not interrupted.
                    if (!isSyncing && mListView.isLast()) {
                        mListView.endFling();
                        mListView.setSelection(mListView.getCount());
                    }
                }

                @Override
                public void onContentChanged(ChatListAdapter adapter) {
                    // Any change in the underlying provider data triggers a fresh query with the
                    // current window.
                    queryChatList();
                }
            });
            mListView.setAdapter(mListAdapter);
            // getCount includes the header and footer, so this selects the last position and lands
            // at the bottom.
            mListView.setSelection(mListView.getCount());
        } else {
            mListAdapter.changeCursor(cursor);
            if (isLoadMoreChatClicked) {
                // Moves to mUnloadChatCount, the row count queryChatIdToQuery last recorded, then
                // clears the flag so later reloads keep the normal behaviour.
                mListView.setSelection(mUnloadChatCount);
                isLoadMoreChatClicked = false;
            }
        }
    }

    /**
     * One-to-one rooms (type 1) are titled with the first member's name, or with a no-employee
     * string when the list is empty. Other types use a group title with the member count plus one,
     * e.g. 3 members give "4".
     */
    private void setRoomTitleBar() {
        Resources res = getResources();
        int count = mRoomInfo.getMemberCount();
        if (mRoomInfo.mRoomType == 1) {
            if(count >= 1){
                mRoomInfo.mRoomTitle = mRoomInfo.mMembers.get(0)
                        .getName();
            } else {
                mRoomInfo.mRoomTitle = res
                        .getString(R.string.chat_no_employee);
            }
        } else {
            count = count + 1;
            mRoomInfo.mRoomTitle = res.getString(R.string.chat_group_name,
                    Integer.toString(count));
        }

        mTitle.setText(mRoomInfo.mRoomTitle);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chat_layout_recently_message:
                mListView.endFling();
                mListView.setSelection(mListView.getCount());
                break;
            case R.id.title_bar_left_button:
                finish();
                break;
        }
    }

    /**
     * Marks the list as at its end when the last visible position reaches the second-to-last item;
     * e.g. 20 items with first 10 and 9 visible gives 19 >= 19, so last is set. totalItemCount
     * counts the header and footer.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
            mListView.setLast(true);
        } else {
            mListView.setLast(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Bumps the progress counter and marks syncing, then sends the room id, requestId as
     * msg_number, a fixed direction and the join number, plus the default parameters, to
     * ChatHistoryTask. Of the listener callbacks, only onTaskComplete acts, passing the result to
     * responseChatHistory.
     */
    private void requestChatHistory(int requestId) {
        showProgress();
        isSyncing = true;

        List<NameValuePair> param = ParameterUtils.createEmptyParams();
        param.add(new BasicNameValuePair("room_id", Integer
                .toString(mRoomInfo.mRoomId)));
        param.add(new BasicNameValuePair("msg_number", Integer
                .toString(requestId)));
        param.add(new BasicNameValuePair("direction",
                "1"));
        param.add(new BasicNameValuePair("join_number", Integer
                .toString(mRoomInfo.mJoinId)));
        ParameterUtils.addDefaultParams(param);

        mChatHistoryTask = new ChatHistoryTask(this);
        mChatHistoryTask.setTaskListener(new AdvancedAsyncTask.OnTaskListener() {

            @Override
            public void onTaskProgress(AdvancedAsyncTask<?, ?, ?> task,
                                       int percent) {

            }

            @Override
            public void onTaskError(AdvancedAsyncTask<?, ?, ?> task) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void onTaskComplete(AdvancedAsyncTask<?, ?, ?> task,
                                       Object result) {
                responseChatHistory((ChatHistoryResult) result);
            }

            @Override
            public void onTaskCancelled(AdvancedAsyncTask<?, ?, ?> task) {

            }
        });
        mChatHistoryTask.execute(param);
    }

    /**
     * Balances the showProgress from requestChatHistory and ends syncing before anything else, so
     * the early returns below still reset both.
     */
    private void responseChatHistory(final ChatHistoryResult result) {
        hideProgress(false);
        isSyncing = false;

        if (result == null) {
            return;
        }

        // A failed HTTP result shows a network error dialog whose button and cancel both finish
        // the activity, so no history is listed after a failed sync.
        if (!SessionManager.checkHttpResult(this, result.getResult())) {
            Logger.w(LoggerInfo.getInstance().getClassAndMethodName(), "CHAT_HISTORY ERROR");
            hideProgress(true);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            };
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            };
            Dialog dialog = DialogCreator.createNetworkErrorSingleButtonDialog(this,
                    listener, cancelListener);
            dialog.show();
            return;
        }

        int recentId = result.getRecentMessageId();
        if (recentId > mLastChatId) {
            mLastChatId = recentId;
        }
        // The sync key is saved with the reported id even when it is below mLastChatId.
        mRoomInfo.updateSyncKey(this, recentId);

        // Reloads from the provider; the query runs asynchronously and its cursor arrives in
        // onQueryComplete.
        queryChatList();

        if (mListAdapter != null)
            mListAdapter.notifyDataSetChanged();
    }

    /**
     * Selects messages of this room and the current thread with chat_id above mChatIdToQuery,
     * ordered by chat_id then send time; with the default -1 every row matches.
     */
    private void queryChatList() {
        String where = "chat_id>" + mChatIdToQuery + " AND "
                + "room_id=" + mRoomInfo.mRoomId + " AND "
                + "thread_id=" + UserConstants.getThreadId();

        Logger.d(TAG, "where :" + where);
        mQueryHandler.startQuery(TOKEN_QUERY_CHAT_LIST, null,
                DatabaseConstants.Chat.CONTENT_URI, null, where, null,
                "chat_id, send_ymdt");
    }

    /**
     * Finds the chat_id that bounds the newest pastChatCount messages: it reads pastChatCount + 1
     * ids in descending order, at or below the current bound when one is set, and keeps the
     * smallest. E.g. with pastChatCount 50 and 120 rows, 51 ids come back and the last one is the
     * 51st newest. queryChatList's chat_id > bound then yields the 50 newer ones, and
     * mUnloadChatCount is 50. With 50 or fewer rows the bound returns to -1 and mUnloadChatCount
     * is the row count.
     */
    private int queryChatIdToQuery(int pastChatCount) {
        Cursor cursor = null;
        String sortOrder = "chat_id DESC" + " LIMIT "
                + (pastChatCount + 1);
        String where =
                mChatIdToQuery < 0 ? "room_id=" + mRoomInfo.mRoomId + " AND "
                        + "thread_id=" + UserConstants.getThreadId()
                        :
                        "chat_id<=" + mChatIdToQuery + " AND "
                                + "room_id=" + mRoomInfo.mRoomId + " AND "
                                + "thread_id=" + UserConstants.getThreadId();

        try {
            cursor = SqliteWrapper.query(this, this.getContentResolver(),
                    DatabaseConstants.Chat.CONTENT_URI, new String[]{
                            "chat_id"
                    }, where, null, sortOrder);

            if (cursor != null && cursor.moveToLast() && cursor.getCount() > pastChatCount) {
                mChatIdToQuery = cursor.getInt(cursor
                        .getColumnIndex("chat_id"));
                mUnloadChatCount = cursor.getCount() - 1;
            } else {
                mChatIdToQuery = -1;
                mUnloadChatCount = cursor != null ? cursor.getCount() : 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return mChatIdToQuery;
    }

    private void showProgress() {
        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
            mProgressCount++;
        }
    }

    /**
     * Without force, decrements the counter and hides the bar only when the count drops to zero or
     * below; e.g. after two showProgress calls, the first hide leaves the bar visible and the
     * second hides it. Force hides at once and resets the counter.
     */
    private void hideProgress(boolean force) {
        if (mProgress != null) {
            if (--mProgressCount > 0 && !force)
                return;
            mProgressCount = 0;
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Non-static so its callbacks can update the activity's cursor and views; AsyncQueryHandler
     * delivers them on the thread that created it, here the main thread from onCreate.
     */
    private final class QueryHandler extends AsyncQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            switch (token) {
                case TOKEN_QUERY_CHAT_LIST:
                    // The previous cursor is closed here because the new one replaces it as
                    // mListCursor.
                    if (mListCursor != null && !mListCursor.isClosed()) {
                        mListCursor.close();
                    }
                    mListCursor = c;
                    setAdapter(c);
                    Logger.d(TAG, "chat cursor count : " + (c != null ? c.getCount() : 0));
                    // Reset the query window to the latest messages once the list grows too long
                    if (c != null && c.getCount() > MAX_CHAT_QUERY_COUNT * 4
                            && mListView.isLast()) {
                        // The recomputed window to the newest 50 applies on the next queryChatList
                        // call, not to the cursor just set.
                        mChatIdToQuery = -1;
                        queryChatIdToQuery(MAX_CHAT_QUERY_COUNT);
                    }
                    // Hides the header spinner that has been visible since initHeaderViews.
                    mHeaderLoadingLayout.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            switch (token) {
                case TOKEN_INSERT_CHAT_MESSAGE:
                    if (mListView != null) {
                        // Follows the new row only if the user was already at the end.
                        if (mListView.isLast()) {
                            mListView.endFling();
                            mListView.setSelection(mListView.getCount());
                        }
                    }
                    break;
            }

        }
    }

}
