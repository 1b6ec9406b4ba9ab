/*
 * Runs one chat room screen: it finds the room (from the intent, or by asking the server for a new
 * one), connects a socket of its own to the room server, joins, and then copies every room packet
 * into chat rows of the content provider. The list is an AsyncQueryHandler query over those rows,
 * bounded below by mChatIdToQuery so that only a window of recent rows loads until the user asks
 * for more. Outgoing text, stickers and files are written as rows first and sent afterwards; the
 * row's transaction key ties later acks and failures back to it. mRoomInfo holds the shared room
 * state (id, address, join id, last message id, members) that all of these paths read and raise.
 */
package com.albeto.android.hanatalk.chat.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albeto.android.common.network.socket.SocketClient;
import com.albeto.android.common.transfer.DownloadRun;
import com.albeto.android.common.transfer.FileDownloadData;
import com.albeto.android.common.transfer.FileTransferDAO;
import com.albeto.android.common.transfer.FileTransferData;
import com.albeto.android.common.transfer.FileTransferManager;
import com.albeto.android.common.transfer.FileTransferService;
import com.albeto.android.common.transfer.FileUploadData;
import com.albeto.android.common.transfer.TransferRun;
import com.albeto.android.common.transfer.UploadRun;
import com.albeto.android.common.util.DataEncryption;
import com.albeto.android.common.util.FileUtils;
import com.albeto.android.common.util.SqliteWrapper;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.chat.data.AttachmentReceivePacket;
import com.albeto.android.hanatalk.chat.data.AttachmentSendPacket;
import com.albeto.android.hanatalk.chat.data.ChatHistoryResult;
import com.albeto.android.hanatalk.chat.data.ChatHistoryTask;
import com.albeto.android.hanatalk.chat.data.ChatRoomEndedReceivePacket;
import com.albeto.android.hanatalk.chat.data.ChatRoomInfoParcel;
import com.albeto.android.hanatalk.chat.data.ChatStickerManager;
import com.albeto.android.hanatalk.chat.data.DeleteChatRoomTask;
import com.albeto.android.hanatalk.chat.data.EmployeeJoinedReceivePacket;
import com.albeto.android.hanatalk.chat.data.EmployeeLeftReceivePacket;
import com.albeto.android.hanatalk.chat.data.ForceLeaveReceivePacket;
import com.albeto.android.hanatalk.chat.data.InitChatRoomReceivePacket;
import com.albeto.android.hanatalk.chat.data.InitChatRoomSendPacket;
import com.albeto.android.hanatalk.chat.data.InviteEmployeesSendPacket;
import com.albeto.android.hanatalk.chat.data.InviteesSendPacket;
import com.albeto.android.hanatalk.chat.data.JoinChatRoomReceivePacket;
import com.albeto.android.hanatalk.chat.data.JoinChatRoomSendPacket;
import com.albeto.android.hanatalk.chat.data.LeaveSendPacket;
import com.albeto.android.hanatalk.chat.data.MessageReceiveAckPacket;
import com.albeto.android.hanatalk.chat.data.MessageReceivePacket;
import com.albeto.android.hanatalk.chat.data.MessageSendAckPacket;
import com.albeto.android.hanatalk.chat.data.MessageSendPacket;
import com.albeto.android.hanatalk.chat.data.MessageSendResultAckPacket;
import com.albeto.android.hanatalk.chat.data.MessageSendResultPacket;
import com.albeto.android.hanatalk.chat.data.NewChatRoomResult;
import com.albeto.android.hanatalk.chat.data.NewChatRoomTask;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.common.data.GetStateSendPacket;
import com.albeto.android.hanatalk.common.ui.BaseActivity;
import com.albeto.android.hanatalk.common.ui.DialogCreator;
import com.albeto.android.hanatalk.common.ui.EmployeeSelectActivity;
import com.albeto.android.hanatalk.common.util.ParameterUtils;
import com.albeto.android.hanatalk.constants.PushConstants;
import com.albeto.android.hanatalk.constants.StatusConstants;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.packet.PacketConstants;
import com.albeto.android.hanatalk.push.NotificationUtils;
import com.albeto.android.hanatalk.provider.DatabaseConstants;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The chat room. Opened with "room_info" (a known room) and "room_members" (the other members), or
 * with "room_members" alone for a new 1:1 chat: then the room comes from GetNewRoom.php and is set
 * up with 3073 before the join. It keeps its own socket to the room server while it lives; the
 * rows of the chat table for the room are the list, and every packet of the room ends up there.
 */
public class ChatListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        ChatListItemView.OnFileItemClickListener {
    private static final String TAG = "ChatListActivity";

    /**
     * Only query results with this token are bound to the list; QueryHandler closes the cursor of
     * any other token.
     */
    private static final int TOKEN_QUERY_CHAT_LIST = 3000;
    private static final int TOKEN_UPDATE_ROOM = 2100;
    private static final int TOKEN_ROOM_MEMBER = 2200;
    private static final int TOKEN_INSERT_CHAT_MESSAGE = 3100;

    /**
     * Size of the window of recent rows that loads on open and is added on each "more" tap.
     */
    private static final int MAX_CHAT_QUERY_COUNT = 50;

    private static final int REQUEST_INVITE = 1;
    private static final int REQUEST_ATTACHMENT = 2;

    private ChatListView mListView;
    private ChatListAdapter mListAdapter;
    private QueryHandler mQueryHandler;

    private RelativeLayout mHeaderLoadingLayout;
    private View mViewMoreLayout;
    private View mRecentlyMessageLayout;
    private TextView mRecentlyMessage;
    private View mStickerLayout;
    private GridView mStickerGrid;
    private int mStickerGroup;

    private TextView mTitle;
    private EditText mInput;
    private ProgressBar mProgress;

    private ChatListRoomInfo mRoomInfo = new ChatListRoomInfo();
    /** 3073 still has to set the room up before the join. */
    private boolean mNewRoom;
    /**
     * One socket per screen, separate from the session socket that SessionManager holds; onDestroy
     * disconnects it.
     */
    private SocketClient mRoomSocket = new SocketClient();
    private ChatHistoryTask mChatHistoryTask;
    /**
     * Source of transaction keys and download job ids; sendNewMessage shows the range these values
     * fall in.
     */
    private final Random mRandom = new Random();
    /** The file of a camera capture, read when the camera returns. */
    private File mCaptureFile;

    /**
     * Rows with a chat_id above this bound are listed; -1 means no bound, so every row of the room
     * shows and the "more" header is hidden.
     */
    private int mChatIdToQuery = -1;
    /**
     * How many rows the last queryChatIdToQuery added to the window; setAdapter selects this
     * position after "more" so the view stays near where the user was.
     */
    private int mUnloadChatCount;
    /**
     * True while the history request runs, so list refreshes do not jump to the bottom in the
     * meantime.
     */
    private boolean isSyncing;
    /**
     * Set when the join came before a valid session ticket; onTicketUpdate then starts the history
     * request once.
     */
    private boolean isHistoryWaitingForTicket;
    /**
     * Tells setAdapter to restore the scroll position after the next cursor swap.
     */
    private boolean isLoadMoreChatClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_list_activity);
        mQueryHandler = new QueryHandler(getContentResolver());

        // Without the parcel only the room type is set here, and the id check further down decides
        // between joining a known room and requesting a new one.
        ChatRoomInfoParcel pc = getIntent().getParcelableExtra("room_info");
        mRoomInfo.mRoomType = 1;
        if (pc != null) {
            mRoomInfo.mRoomId = pc.getRoomId();
            mRoomInfo.mRoomIp = pc.getRoomIp();
            mRoomInfo.mRoomPort = pc.getRoomPort();
            mRoomInfo.mRoomType = pc.getRoomType();
        }
        // addMember leaves the current user out, so the list holds the other members only.
        mRoomInfo.mMembers = new ArrayList<EmployeeInfoParcel>();
        mRoomInfo.addMembers(getIntent().<EmployeeInfoParcel>getParcelableArrayListExtra("room_members"));
        // A new chat with two or more other members is a group room (type 10), which
        // setRoomTitleBar titles by count rather than by the first member's name.
        if (pc == null && mRoomInfo.getMemberCount() > 1) {
            mRoomInfo.mRoomType = 10;
        }

        initViews();
        FileTransferManager.getInstance(this);

        // The listener is attached before any connect call, so onConnected cannot come before it
        // is in place.
        mRoomSocket.addEventListener(mRoomListener);
        // A known room: clear its notification, restore the unsent draft, set the window bound,
        // show the stored rows, then connect; the local query runs before the socket so stored
        // rows show while the join is pending.
        if (mRoomInfo.mRoomId > 0) {
            NotificationUtils.cancelNotification(this, PushConstants.OFFSET_CHAT + mRoomInfo.mRoomId);
            mInput.setText(mRoomInfo.queryTyppedMessage(this));
            queryChatIdToQuery(MAX_CHAT_QUERY_COUNT);
            queryChatList();
            connectRoom();
        } else if (mRoomInfo.getMemberCount() > 0) {
            // No room yet but someone to talk to: the server names the room first, and
            // requestNewRoom carries on with the same steps once it answers.
            requestNewRoom();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drafts are stored per room, so nothing is kept until a room id exists.
        if (mRoomInfo.mRoomId > 0) {
            mRoomInfo.updateTyppedMessage(this, mInput.getText().toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running history request and detaches the socket listener before disconnecting,
        // so the room socket no longer reports to this finishing screen.
        AdvancedAsyncTask.cancel(mChatHistoryTask, true);
        mRoomSocket.removeListeners();
        mRoomSocket.disconnect();
        if (mListAdapter != null) {
            // A null cursor makes the adapter release the cursor the list was showing.
            mListAdapter.changeCursor(null);
        }
    }

    private void initViews() {
        mTitle = (TextView) findViewById(R.id.title_bar_text);
        setRoomTitleBar();
        findViewById(R.id.title_bar_left_button).setOnClickListener(this);
        View menuButton = findViewById(R.id.title_bar_right_button);
        menuButton.setOnClickListener(this);
        // Both buttons open context menus from a click; registering them is what lets
        // openContextMenu in onClick work, and onCreateContextMenu picks the menu by view id.
        registerForContextMenu(menuButton);
        View uploadButton = findViewById(R.id.chat_file_upload_button_layout);
        uploadButton.setOnClickListener(this);
        registerForContextMenu(uploadButton);

        mInput = (EditText) findViewById(R.id.chat_input);
        mInput.setMinHeight(getResources().getDimensionPixelSize(R.dimen.chat_input_min_height));
        mInput.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.chat_input_max_height));
        findViewById(R.id.chat_send).setOnClickListener(this);
        mProgress = (ProgressBar) findViewById(R.id.progress);

        mRecentlyMessageLayout = findViewById(R.id.chat_layout_recently_message);
        mRecentlyMessageLayout.setOnClickListener(this);
        mRecentlyMessage = (TextView) findViewById(R.id.chat_recently_message);

        // 스티커: 그룹 아이콘 셋, 고른 그룹의 썸네일 그리드
        mStickerLayout = findViewById(R.id.chat_sticker_layout);
        findViewById(R.id.chat_sticker_button_layout).setOnClickListener(this);
        findViewById(R.id.sticker_close_view).setOnClickListener(this);
        LinearLayout groups = (LinearLayout) findViewById(R.id.sticker_group_view);
        // The first thumbnail of each group serves as its icon, and the index i becomes the group
        // number used when a sticker is sent.
        Integer[][] thumbs = { ChatStickerManager.child1ThumbImageList, ChatStickerManager.child2ThumbImageList,
                ChatStickerManager.child3ThumbImageList };
        for (int i = 0; i < thumbs.length; i++) {
            // Copied to a final local so the anonymous listener can capture the loop index.
            final int group = i;
            ImageView icon = new ImageView(this);
            icon.setImageResource(thumbs[i][0]);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mStickerGroup has to change together with the grid, because the item click
                    // below reads it to build the sticker code.
                    mStickerGroup = group;
                    mStickerGrid.setAdapter(new ChatStickerAdapter(ChatListActivity.this, group));
                }
            });
            groups.addView(icon);
        }
        mStickerGrid = (GridView) findViewById(R.id.sticker_child_view);
        mStickerGrid.setAdapter(new ChatStickerAdapter(this, 0));
        mStickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // "그룹_번호", e.g. "2_5"
                sendNewMessage((mStickerGroup + 1) + "_" + (position + 1), 4);
                mStickerLayout.setVisibility(View.GONE);
            }
        });

        mListView = (ChatListView) findViewById(R.id.chat_list);
        mListView.setDivider(null);
        // The header holds the "more" button and its loading spinner; the footer's text part is
        // hidden, so only the empty footer layout stays.
        RelativeLayout header = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.chat_list_header, null, false);
        mViewMoreLayout = header.findViewById(R.id.view_more_layout);
        mViewMoreLayout.setOnClickListener(this);
        mHeaderLoadingLayout = (RelativeLayout) header.findViewById(R.id.centered_loading_layout);
        View footer = LayoutInflater.from(this).inflate(R.layout.chat_list_footer, null, false);
        footer.findViewById(R.id.footer_text_layout).setVisibility(View.GONE);
        mListView.addHeaderView(header);
        mListView.addFooterView(footer);
        mListView.setOnScrollListener(this);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only text rows (type 1) offer copying; returning false for any other row leaves
                // the long click unconsumed.
                if (!(view instanceof ChatListItemView) || ((ChatListItemView) view).getItem().mType != 1) {
                    return false;
                }
                final String text = ((ChatListItemView) view).getItem().mMessage;
                showDialog(DialogCreator.createCopyDialog(ChatListActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip has no label, and the copied text is the message as the row
                        // item holds it.
                        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
                        Toast.makeText(ChatListActivity.this, R.string.chat_copy_complete, Toast.LENGTH_SHORT).show();
                    }
                }));
                return true;
            }
        });
    }

    /**
     * A type 1 room is titled with the first other member's name, or a placeholder when nobody
     * else is left; any other type shows a group title counting the other members plus the current
     * user, e.g. 3 others give 4.
     */
    private void setRoomTitleBar() {
        if (mRoomInfo.mRoomType == 1) {
            mRoomInfo.mRoomTitle = mRoomInfo.getMemberCount() >= 1 ? mRoomInfo.mMembers.get(0).getName()
                    : getString(R.string.chat_no_employee);
        } else {
            mRoomInfo.mRoomTitle = getString(R.string.chat_group_name, Integer.toString(mRoomInfo.getMemberCount() + 1));
        }
        mTitle.setText(mRoomInfo.mRoomTitle);
    }

    /**
     * dismissDialog runs before mDialog is replaced, so at most one dialog of this screen is open
     * at a time.
     */
    private void showDialog(Dialog dialog) {
        dismissDialog();
        mDialog = dialog;
        mDialog.show();
    }

    // ==========================================================
    // Room set-up: GetNewRoom.php, then the room server
    // ==========================================================

    private void requestNewRoom() {
        // The progress stays visible through connect and join; onJoined, onJoinFailed, a socket
        // error or the request error turns it off.
        showProgress(true);
        List<NameValuePair> params = ParameterUtils.createEmptyParams();
        params.add(new BasicNameValuePair("empids", mRoomInfo.getMembersString(",")));
        ParameterUtils.addDefaultParams(params);
        NewChatRoomTask task = new NewChatRoomTask(this);
        task.setTaskListener(new AdvancedAsyncTask.OnTaskListener() {
            public void onTaskProgress(AdvancedAsyncTask<?, ?, ?> task, int progress) {}

            public void onTaskComplete(AdvancedAsyncTask<?, ?, ?> task, Object result) {
                NewChatRoomResult room = (NewChatRoomResult) result;
                // A null result, or a result code that checkHttpResult rejects, takes the same
                // path as a failed request.
                if (room == null || !SessionManager.checkHttpResult(ChatListActivity.this, room.getResult())) {
                    onTaskError(task);
                    return;
                }
                mRoomInfo.mRoomId = room.getRoomInfo().getRoomId();
                mRoomInfo.mRoomIp = room.getRoomInfo().getServerInfo().getIpAddress();
                mRoomInfo.mRoomPort = room.getRoomInfo().getServerInfo().getPort();
                // mNewRoom makes onConnected send the set-up packet instead of the join.
                mNewRoom = true;
                // Same order as for a known room in onCreate: window bound, stored rows, then the
                // socket.
                queryChatIdToQuery(MAX_CHAT_QUERY_COUNT);
                queryChatList();
                connectRoom();
            }

            public void onTaskError(AdvancedAsyncTask<?, ?, ?> task) {
                showProgress(false);
                showNetworkErrorDialog(true, false);
            }

            public void onTaskCancelled(AdvancedAsyncTask<?, ?, ?> task) {}
        });
        task.execute(params);
    }

    private void connectRoom() {
        showProgress(true);
        mRoomSocket.connect(this, mRoomInfo.mRoomIp, mRoomInfo.mRoomPort, true);
    }

    /**
     * Callbacks of the room socket: reads go to onRoomRead, and a completed leave write starts the
     * local room deletion.
     */
    private final SocketClient.OnSocketListener mRoomListener = new SocketClient.OnSocketListener() {
        public void onConnected(String address, int port) {
            // A new room is first set up on the server with the creator, names and members, and
            // its reply in onRoomRead triggers the join; a known room joins at once, also on every
            // later reconnect.
            if (mNewRoom) {
                InitChatRoomSendPacket packet = new InitChatRoomSendPacket();
                packet.setRoomId(mRoomInfo.mRoomId);
                packet.setCreatorId(UserConstants.getId());
                packet.setNames(getNameAndNickname());
                packet.setMembers(mRoomInfo.mMembers);
                mRoomSocket.writePacket(PacketConstants.CMD_SEND_INIT_CHAT_ROOM, packet.getBytes());
            } else {
                sendJoin();
            }
        }

        public void onDisconnected() {}

        /** 3104 (leave) is out: the room goes from this device too, then the screen closes. */
        public void onWrite(int command) {
            // Only the leave packet needs a follow-up; every other completed write is ignored.
            if (command != PacketConstants.CMD_SEND_LEAVE) {
                return;
            }
            NotificationUtils.cancelNotification(ChatListActivity.this, PushConstants.OFFSET_CHAT + mRoomInfo.mRoomId);
            DeleteChatRoomTask task = new DeleteChatRoomTask(ChatListActivity.this);
            task.setTaskListener(new AdvancedAsyncTask.OnTaskListener() {
                public void onTaskProgress(AdvancedAsyncTask<?, ?, ?> task, int progress) {}

                public void onTaskComplete(AdvancedAsyncTask<?, ?, ?> task, Object result) {
                    // Once the room is deleted the main tab's unread count query restarts and the
                    // screen closes; if the deletion fails the screen stays open.
                    MainTabActivity.startUnreadCountQuery();
                    finish();
                }

                public void onTaskError(AdvancedAsyncTask<?, ?, ?> task) {}

                public void onTaskCancelled(AdvancedAsyncTask<?, ?, ?> task) {}
            });
            task.execute(mRoomInfo.mRoomId);
        }

        public void onRead(int command, byte[] data) {
            onRoomRead(command, data);
        }

        public void onError(int command, int errorCode, String errorMessage) {
            // A socket error only hides the progress; the screen stays, and sends made while the
            // socket is not connected mark their rows failed.
            showProgress(false);
        }

        public void onCheck(int command, int errorCode) {}
    };

    /** 3074 the first time, 3108 when the connection comes back after a join. */
    private void sendJoin() {
        // Either a join id from an earlier join or any known message id makes it a rejoin, e.g.
        // after a reconnect once onJoined has stored a join id; both at 0 gives the first join.
        int command = mRoomInfo.mJoinId > 0 || mRoomInfo.mLastMsgId > 0 ? PacketConstants.CMD_SEND_REJOIN_CHAT_ROOM : PacketConstants.CMD_SEND_JOIN_CHAT_ROOM;
        JoinChatRoomSendPacket packet = new JoinChatRoomSendPacket(command);
        packet.setRoomId(mRoomInfo.mRoomId);
        packet.setUserId(UserConstants.getId());
        packet.setNameAndNickname(getNameAndNickname());
        mRoomSocket.writePacket(command, packet.getBytes());
    }

    /**
     * Name and nickname travel in one field joined by a bar, e.g. "A" and "B" give "A|B".
     */
    private static String getNameAndNickname() {
        return UserConstants.getName() + "|" + UserConstants.getNickname();
    }

    /**
     * Handles each room packet by command; every branch that adds a message raises mLastMsgId
     * through insertChat or raiseLastMessageId.
     */
    private void onRoomRead(int command, byte[] data) {
        switch (command) {
            case PacketConstants.CMD_RECV_INIT_CHAT_ROOM: {
                InitChatRoomReceivePacket packet = new InitChatRoomReceivePacket(data);
                // A failed set-up ends the same way as a failed join.
                if (packet.getResultCode() != 0) {
                    onJoinFailed(packet.getResultCode());
                    return;
                }
                // Cleared before the join so that a later reconnect joins directly instead of
                // setting the room up again.
                mNewRoom = false;
                sendJoin();
                break;
            }
            case PacketConstants.CMD_RECV_JOIN_CHAT_ROOM:
            case PacketConstants.CMD_RECV_REJOIN_CHAT_ROOM: {
                JoinChatRoomReceivePacket packet = new JoinChatRoomReceivePacket(data);
                if (packet.getResultCode() != 0) {
                    onJoinFailed(packet.getResultCode());
                    return;
                }
                onJoined(packet);
                break;
            }
            case PacketConstants.CMD_SEND_MESSAGE_ACK:
            case PacketConstants.CMD_SEND_ATTACH_ACK: {
                // Own message or attachment acknowledged: the row found by its transaction key
                // takes the server message id as both chat_id and server_chat_id, state 3 and the
                // server time.
                MessageSendAckPacket packet = new MessageSendAckPacket(data);
                ContentValues cv = new ContentValues();
                cv.put("chat_id", packet.getMessageId());
                cv.put("server_chat_id", packet.getMessageId());
                cv.put("state", 3);
                cv.put("msg_ymdt", packet.getTime());
                // Raised so that the next sending row's provisional chat_id (last id + 1) comes
                // after this one.
                raiseLastMessageId(packet.getMessageId());
                mQueryHandler.startUpdate(TOKEN_INSERT_CHAT_MESSAGE, null, DatabaseConstants.Chat.CONTENT_URI, cv,
                        "trx_key=" + packet.getTransactionKey() + " AND " + roomWhere(), null);
                break;
            }
            case PacketConstants.CMD_SEND_MESSAGE_RESULT:
                onSendResult(new MessageSendResultPacket(data));
                break;
            case PacketConstants.CMD_RECV_MESSAGE: {
                MessageReceivePacket packet = new MessageReceivePacket(data);
                // Stored first, then acknowledged to the room server with the same message id and
                // transaction key.
                insertChat(packet.getMessageId(), packet.getEmployeerId(), packet.getName(), packet.getMessageType(),
                        packet.getMessage(), packet.getMessageTime(), packet.getOsType(), packet.getTransactionKey());
                sendReceiveAck(packet.getMessageId(), packet.getTransactionKey());
                // The banner shows a text message as it is and any other type as a fixed sticker
                // label, and only while the user is scrolled up.
                showRecentlyMessage(packet.getName() + " : " + (packet.getMessageType() == 1 ? packet.getMessage()
                        : getString(R.string.chat_receive_sticker)));
                break;
            }
            case PacketConstants.CMD_RECV_ATTACH: {
                AttachmentReceivePacket packet = new AttachmentReceivePacket(data);
                // An attachment is stored as a type 5 row whose message packs "name|size|download
                // url", the same layout uploadFile uses with a local path.
                insertChat(packet.getMessageId(), packet.getEmployeerId(), packet.getName(), 5, packet.getFileName() + "|"
                        + packet.getFileSize() + "|" + packet.getDownloadUrl(), packet.getMessageTime(), packet.getOsType(),
                        packet.getTransactionKey());
                sendReceiveAck(packet.getMessageId(), packet.getTransactionKey());
                showRecentlyMessage(packet.getName() + " : " + getString(R.string.chat_reveive_file));
                break;
            }
            case PacketConstants.CMD_RECV_EMPLOYEE_JOINED: {
                EmployeeJoinedReceivePacket packet = new EmployeeJoinedReceivePacket(data);
                // The new member leaves the pending invite list, is stored as a member and has its
                // state requested.
                mRoomInfo.removeInvitedMember(mRoomInfo.getMember(mRoomInfo.mInviteMembers, packet.getUserId()));
                mRoomInfo.insertMember(mQueryHandler, TOKEN_ROOM_MEMBER, packet.getUserId(), packet.getName(), null, null);
                requestStates(Collections.singletonList(new EmployeeInfoParcel(packet.getUserId(), packet.getName(), null, null)));
                // More than two members in the packet's count makes the room a group (10),
                // otherwise the type stays; e.g. a 1:1 room where a third person joins reports 3
                // and becomes a group.
                onMembersChanged(packet.getMemberCount() > 2 ? 10 : mRoomInfo.mRoomType);
                // An info row (type 2, trxKey 0) marks the join in the list.
                insertChat(packet.getMessageId(), packet.getUserId(), packet.getName(), 2, null, packet.getMessageTime(),
                        packet.getOsType(), 0);
                break;
            }
            case PacketConstants.CMD_RECV_EMPLOYEE_LEFT: {
                EmployeeLeftReceivePacket packet = new EmployeeLeftReceivePacket(data);
                mRoomInfo.removeMember(mQueryHandler, TOKEN_ROOM_MEMBER, packet.getUserId());
                onMembersChanged(mRoomInfo.mRoomType);
                // An info row of type 3, also with trxKey 0, marks the departure.
                insertChat(packet.getMessageId(), packet.getUserId(), packet.getName(), 3, null, packet.getMessageTime(),
                        packet.getOsType(), 0);
                break;
            }
            case PacketConstants.CMD_RECV_FORCE_LEAVE: {
                ForceLeaveReceivePacket packet = new ForceLeaveReceivePacket(data);
                // Someone else removed: only the member list and title change; the current user
                // removed: a dialog says so, and its button deletes the local room and closes the
                // screen.
                if (!UserConstants.getId().equals(packet.getLeaveUserId())) {
                    mRoomInfo.removeMember(mQueryHandler, TOKEN_ROOM_MEMBER, packet.getLeaveUserId());
                    onMembersChanged(mRoomInfo.mRoomType);
                    return;
                }
                showDialog(DialogCreator.createForceLeaveDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mRoomInfo.deleteRoomInfo(mQueryHandler, TOKEN_UPDATE_ROOM);
                        finish();
                    }
                }));
                break;
            }
            case PacketConstants.CMD_RECV_CHAT_ROOM_ENDED:
                // 끝난 방은 읽기 전용으로 (ChatListHistoryViewActivity)
                if (new ChatRoomEndedReceivePacket(data).getRoomId() == mRoomInfo.mRoomId) {
                    startActivity(new Intent(this, ChatListHistoryViewActivity.class).putParcelableArrayListExtra("room_members",
                            mRoomInfo.mMembers).putExtra("room_info", new ChatRoomInfoParcel(UserConstants.getId(),
                            mRoomInfo.mRoomId, mRoomInfo.mRoomIp, mRoomInfo.mRoomPort, mRoomInfo.mRoomType)));
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /** 100: the room is gone, 110: not a member (any other code counts as that too). */
    private void onJoinFailed(int result) {
        showProgress(false);
        // The room socket closes, so any send from now on marks its row failed instead of writing.
        mRoomSocket.disconnect();
        showDialog(result == 100 ? DialogCreator.createNoRoomDialog(this) : DialogCreator.createNotInvitedDialog(this));
    }

    private void onJoined(JoinChatRoomReceivePacket packet) {
        showProgress(false);
        // The join id goes into the history request's join_number and turns later joins into
        // rejoins.
        mRoomInfo.mJoinId = packet.getJoinId();
        // The server's last id can only raise mLastMsgId, never lower it.
        raiseLastMessageId(packet.getLastMessageId());
        // Stored members the server no longer lists are removed first, then every listed member is
        // inserted, so the stored list ends up matching the packet.
        mRoomInfo.removeUnjoinedMembers(mQueryHandler, TOKEN_ROOM_MEMBER, packet.getMembers());
        for (EmployeeInfoParcel member : packet.getMembers()) {
            mRoomInfo.insertMember(mQueryHandler, TOKEN_ROOM_MEMBER, member.getId(), member.getName(), null, null);
        }
        // The server's room type wins, and the title is rebuilt from the new member list.
        onMembersChanged(packet.getRoomType());
        mRoomInfo.updateUnreadToRead(mQueryHandler, TOKEN_UPDATE_ROOM);
        // 세션 로그인 전(앱이 푸시로 시작된 경우)이면 티켓을 받은 뒤 onTicketUpdate에서 받는다
        isHistoryWaitingForTicket = !SessionManager.isTicketValid;
        if (!isHistoryWaitingForTicket) {
            requestChatHistory();
        }

        // States are requested for all stored members, which now match the join packet.
        requestStates(mRoomInfo.mMembers);
    }

    /** 대화 상대의 접속 상태 (대화 상대 목록에 보인다) */
    private void requestStates(List<EmployeeInfoParcel> members) {
        // Goes over the session socket, so nothing is sent when the list is empty or that socket
        // is not connected.
        if (members.size() > 0 && SessionManager.isSocketConnected()) {
            GetStateSendPacket state = new GetStateSendPacket();
            state.setUserId(UserConstants.getId());
            state.setUserGroup(StatusConstants.GROUP_CHAT_ROOM_LIST);
            for (EmployeeInfoParcel member : members) {
                state.addId(member.getId());
            }
            SessionManager.getSocketClient().writePacket(PacketConstants.CMD_SEND_GET_STATE, state.getBytes());
        }
    }

    /**
     * Stores the type, writes the room row and then rebuilds the title, since setRoomTitleBar
     * reads both the type and the member count.
     */
    private void onMembersChanged(int roomType) {
        mRoomInfo.mRoomType = roomType;
        mRoomInfo.updateRoomInfo(mQueryHandler, TOKEN_UPDATE_ROOM);
        setRoomTitleBar();
    }

    /**
     * Keeps mLastMsgId from going down: with 40 stored, 38 is ignored and 45 replaces it.
     */
    private void raiseLastMessageId(int messageId) {
        if (messageId > mRoomInfo.mLastMsgId) {
            mRoomInfo.mLastMsgId = messageId;
        }
    }

    /**
     * Limits rows to this room and the current user's thread_id; chat queries, updates and the
     * transaction key lookups all append it, so an equal key in another room is not touched.
     */
    private String roomWhere() {
        return "room_id=" + mRoomInfo.mRoomId + " AND thread_id=" + UserConstants.getThreadId();
    }

    // ==========================================================
    // Messages
    // ==========================================================

    /**
     * One chat row (received, or an info row with trxKey 0). The provider turns a second delivery
     * of the same message into an update of its row.
     */
    private void insertChat(int chatId, String empId, String name, int type, String msg, long time, int osType, int trxKey) {
        // The server id fills both chat_id and server_chat_id; state and send time are 0, unlike
        // own sending rows.
        raiseLastMessageId(chatId);
        ContentValues cv = chatValues(chatId, empId, name, type, msg, time, 0, osType, 0, trxKey);
        cv.put("server_chat_id", chatId);
        mQueryHandler.startInsert(TOKEN_INSERT_CHAT_MESSAGE, null, DatabaseConstants.Chat.CONTENT_URI, cv);
    }

    /**
     * Builds a full chat row: the message is stored encrypted, a throwing encryption writes the
     * column as null so the row is still stored, and a null msg (info rows) leaves the column out.
     */
    private ContentValues chatValues(int chatId, String empId, String name, int type, String msg, long time, long sendTime,
                                     int osType, int state, int trxKey) {
        ContentValues cv = new ContentValues();
        cv.put("thread_id", UserConstants.getThreadId());
        cv.put("room_id", mRoomInfo.mRoomId);
        cv.put("chat_id", chatId);
        cv.put("emp_id", empId);
        cv.put("name", name);
        cv.put("msg_type", type);
        if (msg != null) {
            try {
                cv.put("msg", DataEncryption.encrypt(msg.getBytes()));
            } catch (Exception e) {
                cv.putNull("msg");
            }
        }
        // msg_ymdt and send_ymdt may use different units: own sending rows put seconds and
        // milliseconds of the same moment here.
        cv.put("msg_ymdt", time);
        cv.put("send_ymdt", sendTime);
        cv.put("os_type", osType);
        cv.put("state", state);
        cv.put("trx_key", trxKey);
        cv.put("fail_cnt", 0);
        return cv;
    }

    private void sendReceiveAck(int messageId, int trxKey) {
        MessageReceiveAckPacket ack = new MessageReceiveAckPacket();
        ack.setRoomId(mRoomInfo.mRoomId);
        ack.setMessageId(messageId);
        ack.setUserId(UserConstants.getId());
        ack.setTransactionKey(trxKey);
        mRoomSocket.writePacket(PacketConstants.CMD_RECV_MESSAGE_ACK, ack.getBytes());
    }

    /** Own text (1) or sticker (4): a sending row first, then 3088. */
    private void sendNewMessage(String msg, int type) {
        // Without a room id (the new room is still being requested) the message is dropped.
        if (mRoomInfo.mRoomId <= 0) {
            return;
        }
        // nextInt(MAX_VALUE - 1) + 1 gives 1 to MAX_VALUE - 1, so a key is never 0, the value info
        // rows carry.
        int trxKey = mRandom.nextInt(Integer.MAX_VALUE - 1) + 1;
        long now = System.currentTimeMillis();
        // Marking the list as at its end makes the coming refresh scroll down to the new row.
        mListView.setLast(true);
        // Written synchronously, unlike received rows, so the row exists before sendMessage may
        // mark it failed by its key; its chat_id is provisional, e.g. 41 with mLastMsgId 40, until
        // the ack writes the server id.
        SqliteWrapper.insert(this, getContentResolver(), DatabaseConstants.Chat.CONTENT_URI, chatValues(mRoomInfo.mLastMsgId + 1,
                UserConstants.getId(), UserConstants.getName(), type, msg, now / 1000, now, 2, 2, trxKey));
        sendMessage(msg, type, trxKey, 0);
    }

    /** Without a room connection the row fails at once, so it offers the resend. */
    private void sendMessage(String msg, int type, int trxKey, int serverChatId) {
        // State 4 marks the row failed; the socket state is checked on every send, so after a
        // reconnect the next send goes out.
        if (mRoomSocket.getState() != SocketClient.STATE_CONNECTED) {
            setSendState(trxKey, 4);
            return;
        }
        MessageSendPacket packet = new MessageSendPacket();
        packet.setRoomId(mRoomInfo.mRoomId);
        packet.setUserId(UserConstants.getId());
        packet.setName(getNameAndNickname());
        packet.setMessage(msg);
        packet.setTransactionKey(trxKey);
        // 0 on a first send; a resend passes the server id stored on the row.
        packet.setServerMessageId(serverChatId);
        packet.setMessageType(type);
        mRoomSocket.writePacket(PacketConstants.CMD_SEND_MESSAGE, packet.getBytes());
    }

    /**
     * Resets fail_cnt along with the state, finding the row by transaction key within this room.
     */
    private void setSendState(int trxKey, int state) {
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        cv.put("fail_cnt", 0);
        SqliteWrapper.update(this, getContentResolver(), DatabaseConstants.Chat.CONTENT_URI, cv,
                "trx_key=" + trxKey + " AND " + roomWhere(), null);
    }

    /**
     * The row goes back to sending (2) and the message goes out again with the same key, so the
     * ack updates that same row.
     */
    public void resendMessage(int rowId, int roomId, int chatId, int serverChatId, String msg, long msgYmdt, int trxKey, int msgType) {
        setSendState(trxKey, 2);
        sendMessage(msg, msgType, trxKey, serverChatId);
    }

    /** 3121: a result row per recipient that did not get it; the rows raise fail_cnt. Then 35889. */
    private void onSendResult(MessageSendResultPacket packet) {
        // Entries with result 1 are skipped; every other entry becomes a row of the result table
        // with its fail type and time, keyed by the packet's transaction id.
        if (packet.getResult() != null) {
            for (MessageSendResultPacket.MessageSendResult result : packet.getResult()) {
                if (result.getResult() == 1) {
                    continue;
                }
                ContentValues cv = new ContentValues();
                cv.put("thread_id", UserConstants.getThreadId());
                cv.put("room_id", packet.getRoomId());
                cv.put("chat_id", packet.getMessageId());
                cv.put("server_chat_id", packet.getMessageId());
                cv.put("emp_id", result.getId());
                cv.put("name", result.getName());
                cv.put("fail_type", result.getResult());
                cv.put("fail_ymdt", packet.getTime());
                cv.put("trx_key", packet.getTransactionId());
                mQueryHandler.startInsert(TOKEN_INSERT_CHAT_MESSAGE, null, DatabaseConstants.Chat.RESULT_CONTENT_URI, cv);
            }
        }
        // The ack goes out even when the list is null or every entry was skipped, carrying the
        // packet's result sequence.
        MessageSendResultAckPacket ack = new MessageSendResultAckPacket();
        ack.setRoomId(packet.getRoomId());
        ack.setMessageId(packet.getMessageId());
        ack.setTransactionKey(packet.getTransactionId());
        ack.setResultSeq(packet.getResultSeq());
        mRoomSocket.writePacket(PacketConstants.CMD_SEND_MESSAGE_RESULT_ACK, ack.getBytes());
    }

    private void showRecentlyMessage(String text) {
        // Shown only when the user has scrolled up; at the end the new row is in view anyway, and
        // onScroll hides the banner once the end is reached.
        if (!mListView.isLast()) {
            mRecentlyMessage.setText(text);
            mRecentlyMessageLayout.setVisibility(View.VISIBLE);
        }
    }

    // ==========================================================
    // Files
    // ==========================================================

    /** A sending row ("name|size|local path" until the server path is known), then the upload. */
    private void uploadFile(File file) {
        int trxKey = mRandom.nextInt(Integer.MAX_VALUE - 1) + 1;
        // The row is stored with status started and the transaction key also as its transfer id,
        // which is how addTransferJob and the runs find it.
        FileTransferDAO.insertFileTransferData(this, mRoomInfo.mRoomId, UserConstants.getId(), UserConstants.getName(),
                mRoomInfo.mLastMsgId + 1, 0, 5, file.getName() + "|" + file.length() + "|" + file.getAbsolutePath(),
                System.currentTimeMillis(), 0, 2, 5, trxKey, FileTransferData.STATUS_STARTED, trxKey);
        FileUploadData data = new FileUploadData();
        data.setMode(FileTransferData.FILE_TRANSFER_MODE_UPLOAD);
        data.setFileName(file.getName());
        data.setFilePath(file.getAbsolutePath());
        // file.length() is a long, and the int cast keeps sizes only up to Integer.MAX_VALUE bytes
        // as they are.
        data.setFileSize((int) file.length());
        data.setTransactionKey(trxKey);
        data.setRoomId(mRoomInfo.mRoomId);
        addTransferJob(new UploadRun(this, data), trxKey);
    }

    /** The job id is set before addJob, so the runs find the row by file_transfer_id. */
    private void addTransferJob(TransferRun run, int jobId) {
        run.setJobId(jobId);
        FileTransferManager manager = FileTransferManager.getInstance(this);
        manager.setListener(mFileTransferListener);
        // A return of 0 from addJob means the job was not taken, and the row's transfer is marked
        // failed at once.
        if (manager.addJob(run) == 0) {
            FileTransferDAO.updateStatus(this, mRoomInfo.mRoomId, -1, 0, jobId, FileTransferData.STATUS_FAILED, 0);
        }
    }

    /** The uploaded file goes to the room as 3136 with the server path. */
    private void sendAttachment(String name, int size, String path, int trxKey, int serverChatId) {
        ContentValues cv = new ContentValues();
        try {
            // The row's message is rewritten with the server path before sending, so a later
            // resend reads that path; if encryption throws, nothing is updated or sent and the row
            // keeps its state.
            cv.put("msg", DataEncryption.encrypt((name + "|" + size + "|" + path).getBytes()));
        } catch (Exception e) {
            return;
        }
        SqliteWrapper.update(this, getContentResolver(), DatabaseConstants.Chat.CONTENT_URI, cv, "trx_key=" + trxKey + " AND " + roomWhere(), null);
        // Not connected: the row fails with 4 as a text message does, but it already holds the
        // server path, so resendAttachmentMessage can skip the upload.
        if (mRoomSocket.getState() != SocketClient.STATE_CONNECTED) {
            setSendState(trxKey, 4);
            return;
        }
        AttachmentSendPacket packet = new AttachmentSendPacket();
        packet.setRoomId(mRoomInfo.mRoomId);
        packet.setUserId(UserConstants.getId());
        packet.setName(getNameAndNickname());
        packet.setTransactionKey(trxKey);
        packet.setServerMessageId(serverChatId);
        packet.setMessageType(5);
        packet.setFileName(name);
        packet.setFileSize(size);
        packet.setDownloadUrl(path);
        mRoomSocket.writePacket(PacketConstants.CMD_SEND_ATTACH, packet.getBytes());
    }

    /** An uploaded file is sent again; one that did not reach the server is uploaded again. */
    public void resendAttachmentMessage(ChatListItem item) {
        // State 5 first, then either the attachment packet with the stored server path when the
        // upload had completed, or a new upload of the local file under the same transaction key.
        setSendState(item.mTransactionKey, 5);
        if (item.mFileStatus == FileTransferData.STATUS_COMPLETE) {
            // Integer.parseInt throws on a size string that is not a whole number.
            sendAttachment(item.mFileName, Integer.parseInt(item.mFileSize), item.mFileDownloadUrl, item.mTransactionKey, item.mServerChatId);
            return;
        }
        FileUploadData data = new FileUploadData();
        data.setMode(FileTransferData.FILE_TRANSFER_MODE_UPLOAD);
        data.setFileName(item.mFileName);
        // Before a completed upload the row's path field still holds the local file path, so it
        // serves as the upload source.
        data.setFilePath(item.mFileDownloadUrl);
        data.setFileSize(Integer.parseInt(item.mFileSize));
        data.setTransactionKey(item.mTransactionKey);
        data.setRoomId(mRoomInfo.mRoomId);
        addTransferJob(new UploadRun(this, data), item.mTransactionKey);
    }

    private final FileTransferService.FileTransferListener mFileTransferListener = new FileTransferService.FileTransferListener() {
        public void onDone(long jobId) {}

        // Only a finished upload whose reply says "OK" goes to the room, as a first send with
        // server id 0; any other result, and every error or cancel, leaves the row as the transfer
        // code set it.
        public void onSuccess(long jobId, Object response) {
            if (response instanceof FileUploadData) {
                FileUploadData data = (FileUploadData) response;
                if ("OK".equals(data.getResult().getResult())) {
                    sendAttachment(data.getFileName(), data.getFileSize(), data.getResult().getFilePath(), data.getTransactionKey(), 0);
                }
            }
        }

        public void onError(long jobId, int statusCode, InputStream errorResponse) {}

        public void onCancel(long jobId) {}

        public void onProgress(long jobId, long totalSize, long transferedSize, long responseTemp) {}
    };

    public void onDownloadClick(ChatListItem item) {
        FileDownloadData data = new FileDownloadData();
        data.setMode(FileTransferData.FILE_TRANSFER_MODE_DOWNLOAD);
        data.setFileName(item.mFileName);
        data.setDownloadUrl(item.mFileDownloadUrl);
        data.setMessageId(item.mChatId);
        data.setRoomId(mRoomInfo.mRoomId);
        // Each attempt gets a fresh job id, written on the row (found by its _id) with status
        // started and progress 0 before the job is added, so a retry replaces the earlier id.
        int jobId = mRandom.nextInt(Integer.MAX_VALUE - 1) + 1;
        ContentValues cv = new ContentValues();
        cv.put("file_transfer_id", jobId);
        cv.put("file_transfer_status", FileTransferData.STATUS_STARTED);
        cv.put("file_transfer_progress", 0);
        SqliteWrapper.update(this, getContentResolver(), ContentUris.withAppendedId(DatabaseConstants.Chat.CONTENT_URI, item.mId), cv, null, null);
        addTransferJob(new DownloadRun(this, data), jobId);
    }

    public void onDownloadRetryClick(ChatListItem item) {
        // A retry is an ordinary new download with a new job id.
        onDownloadClick(item);
    }

    /** The run stops on its own; the row shows the cancel. */
    public void onDownloadCancelClick(ChatListItem item) {
        FileTransferManager.getInstance(this).cancelJob(item.mFileJobId);
        // The row is found by its job id within this room.
        FileTransferDAO.updateStatus(this, mRoomInfo.mRoomId, -1, item.mFileJobId, FileTransferData.STATUS_CANCELED, 0);
    }

    /** 보기 또는 보내기 */
    public void onFileOpen(ChatListItem item) {
        final Uri uri = FileProvider.getUriForFile(this, "com.albeto.android.hanatalk.provider",
                FileUtils.getDownloadedFile(this, item.mFileDownloadUrl));
        final String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getExtension(item.mFileName).toLowerCase());
        showDialog(DialogCreator.createListDialog(this, R.string.chat_attachment_open_choose,
                new String[] { getString(R.string.chat_attachment_open_viewer), getString(R.string.chat_attachment_open_share) }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 opens a viewer and item 1 sends the file; both need the read
                        // grant because the URI is a FileProvider content URI.
                        Intent intent = which == 0 ? new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type == null ? "*/*" : type)
                                : new Intent(Intent.ACTION_SEND).setType(type == null ? "*/*" : type).putExtra(Intent.EXTRA_STREAM, uri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // With no app for the intent a dialog appears instead of the exception
                            // leaving the method.
                            showDialog(DialogCreator.createHasNoFileReaderSingleButtonDialog(ChatListActivity.this, null));
                        }
                    }
                }));
    }

    // ==========================================================
    // History and the list
    // ==========================================================

    @Override
    public void onTicketUpdate() {
        // Clearing the flag first makes the history request start only once, even if further
        // ticket updates follow.
        if (isHistoryWaitingForTicket) {
            isHistoryWaitingForTicket = false;
            requestChatHistory();
        }
    }

    private void requestChatHistory() {
        showProgress(true);
        // isSyncing keeps the adapter from jumping to the end while history rows arrive.
        isSyncing = true;
        List<NameValuePair> param = ParameterUtils.createEmptyParams();
        param.add(new BasicNameValuePair("room_id", Integer.toString(mRoomInfo.mRoomId)));
        // msg_number is the sync key stored by updateSyncKey from the previous reply; join_number
        // is the join id from onJoined.
        param.add(new BasicNameValuePair("msg_number", Integer.toString(mRoomInfo.querySyncKey(this))));
        param.add(new BasicNameValuePair("direction", "1"));
        param.add(new BasicNameValuePair("join_number", Integer.toString(mRoomInfo.mJoinId)));
        ParameterUtils.addDefaultParams(param);

        ChatHistoryTask task = new ChatHistoryTask(this);
        // Kept so onDestroy can cancel it.
        mChatHistoryTask = task;
        task.setTaskListener(new AdvancedAsyncTask.OnTaskListener() {
            public void onTaskProgress(AdvancedAsyncTask<?, ?, ?> task, int percent) {}

            public void onTaskError(AdvancedAsyncTask<?, ?, ?> task) {
                showProgress(false);
                isSyncing = false;
            }

            public void onTaskComplete(AdvancedAsyncTask<?, ?, ?> task, Object result) {
                // Completion first runs the error handler's clean-up: progress off and isSyncing
                // cleared.
                onTaskError(task);
                ChatHistoryResult history = (ChatHistoryResult) result;
                if (history != null && SessionManager.checkHttpResult(ChatListActivity.this, history.getResult())) {
                    // The sync key and mLastMsgId both move to the reply's newest message id.
                    mRoomInfo.updateSyncKey(ChatListActivity.this, history.getRecentMessageId());
                    raiseLastMessageId(history.getRecentMessageId());
                    // 처음 열 때는 최근 50개만 (나머지는 "이전 대화 보기")
                    if (mChatIdToQuery < 0) {
                        queryChatIdToQuery(MAX_CHAT_QUERY_COUNT);
                    }
                    queryChatList();
                }
            }

            public void onTaskCancelled(AdvancedAsyncTask<?, ?, ?> task) {}
        });
        task.execute(param);
    }

    private void queryChatList() {
        // Rows above the bound, ordered by chat_id and then send time, so a sending row with a
        // provisional id sits after received rows with lower ids.
        mQueryHandler.startQuery(TOKEN_QUERY_CHAT_LIST, null, DatabaseConstants.Chat.CONTENT_URI, null,
                "chat_id>" + mChatIdToQuery + " AND " + roomWhere(), null, "chat_id, send_ymdt");
    }

    /** Moves the window bound so that pastChatCount more rows show (see ChatListHistoryViewActivity). */
    private void queryChatIdToQuery(int pastChatCount) {
        // Counts back from the current bound, or from the newest row the first time, asking for
        // one row more than requested; e.g. bound -1 with 120 rows returns 51 ids, the 51st newest
        // becomes the bound, 50 rows show and mUnloadChatCount is 50, while with 30 rows the bound
        // stays -1 and all show.
        String where = (mChatIdToQuery < 0 ? "" : "chat_id<=" + mChatIdToQuery + " AND ") + roomWhere();
        Cursor cursor = SqliteWrapper.query(this, getContentResolver(), DatabaseConstants.Chat.CONTENT_URI,
                new String[] { "chat_id" }, where, null, "chat_id DESC LIMIT " + (pastChatCount + 1));
        mChatIdToQuery = -1;
        mUnloadChatCount = cursor.getCount();
        if (cursor.moveToLast() && cursor.getCount() > pastChatCount) {
            mChatIdToQuery = cursor.getInt(0);
            mUnloadChatCount = cursor.getCount() - 1;
        }
        cursor.close();
        // The "more" header shows only while older rows stay hidden.
        mViewMoreLayout.setVisibility(mChatIdToQuery < 0 ? View.GONE : View.VISIBLE);
    }

    private void setAdapter(Cursor cursor) {
        // The first cursor creates the adapter and jumps to the end; later cursors are swapped in.
        if (mListAdapter == null) {
            mListAdapter = new ChatListAdapter(this, cursor, false);
            mListAdapter.setOnDataSetChangedListener(new ChatListAdapter.OnDataSetChangedListener() {
                public void onDataSetChanged(ChatListAdapter adapter) {
                    // On each data change the list follows to the end only if the user is already
                    // there and no history sync is running.
                    if (!isSyncing && mListView.isLast()) {
                        mListView.endFling();
                        mListView.setSelection(mListView.getCount());
                    }
                }

                public void onContentChanged(ChatListAdapter adapter) {
                    // A content change re-runs the windowed query rather than refreshing the old
                    // cursor.
                    queryChatList();
                }
            });
            mListView.setAdapter(mListAdapter);
            mListView.setSelection(mListView.getCount());
        } else {
            mListAdapter.changeCursor(cursor);
            if (isLoadMoreChatClicked) {
                // After "more", selecting the count of newly loaded rows puts the view about where
                // the former first row now sits, e.g. 50 new rows select position 50.
                mListView.setSelection(mUnloadChatCount);
                isLoadMoreChatClicked = false;
            }
        }
    }

    private void showProgress(boolean show) {
        mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // ==========================================================
    // Views and menus
    // ==========================================================

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_left_button:
                finish();
                break;
            case R.id.title_bar_right_button:
            case R.id.chat_file_upload_button_layout:
                openContextMenu(view);
                break;
            case R.id.chat_send:
                String text = mInput.getText().toString();
                // Whitespace-only input is not sent; the field is cleared before the send.
                if (text.trim().length() > 0) {
                    mInput.setText(null);
                    sendNewMessage(text, 1);
                }
                break;
            case R.id.chat_sticker_button_layout:
                mStickerLayout.setVisibility(mStickerLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.sticker_close_view:
                mStickerLayout.setVisibility(View.GONE);
                break;
            case R.id.chat_layout_recently_message:
                mRecentlyMessageLayout.setVisibility(View.GONE);
                // endFling stops a running scroll so that selecting the count lands on the last
                // row.
                mListView.endFling();
                mListView.setSelection(mListView.getCount());
                break;
            case R.id.view_more_layout:
                // The flag tells setAdapter to restore the position once the query returns;
                // onQueryComplete hides the spinner.
                isLoadMoreChatClicked = true;
                mHeaderLoadingLayout.setVisibility(View.VISIBLE);
                queryChatIdToQuery(MAX_CHAT_QUERY_COUNT);
                queryChatList();
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The title bar button gets the room menu, and any other registered view (the upload
        // button) the attachment menu.
        getMenuInflater().inflate(v.getId() == R.id.title_bar_right_button ? R.menu.chat_list_optoin_menu
                : R.menu.chat_file_upload_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.menu_attendance:
                startActivity(new Intent(this, ChatRoomAttendeesActivity.class).putParcelableArrayListExtra("room_members",
                        mRoomInfo.mMembers));
                return true;
            case R.id.menu_invite:
                startActivityForResult(new Intent(this, EmployeeSelectActivity.class).putExtra("employee_select_chat", true),
                        REQUEST_INVITE);
                return true;
            case R.id.menu_leave:
                // The leave is only written here; onWrite deletes the room and closes the screen
                // once the packet is out.
                LeaveSendPacket leave = new LeaveSendPacket();
                leave.setRoomId(mRoomInfo.mRoomId);
                leave.setUserId(UserConstants.getId());
                leave.setNameAndNickname(getNameAndNickname());
                mRoomSocket.writePacket(PacketConstants.CMD_SEND_LEAVE, leave.getBytes());
                return true;
            case R.id.menu_capture_photo:
                // The capture file is chosen before the camera starts and handed over as a
                // FileProvider URI with read and write grants; onActivityResult reads this file.
                mCaptureFile = FileUtils.getOutputMediaFile(this, "image");
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this, "com.albeto.android.hanatalk.provider", mCaptureFile))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                break;
            case R.id.menu_capture_video:
                intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                break;
            case R.id.menu_select_photo:
                intent = new Intent(Intent.ACTION_PICK).setType("image/*");
                break;
            case R.id.menu_select_video:
                intent = new Intent(Intent.ACTION_PICK).setType("video/*");
                break;
            case R.id.menu_select_common_attachment:
                intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
                break;
            default:
                // Items this screen does not handle go to the base class.
                return super.onContextItemSelected(item);
        }
        // Every other choice clears mCaptureFile, so onActivityResult takes the path from the
        // returned URI instead.
        if (item.getItemId() != R.id.menu_capture_photo) {
            mCaptureFile = null;
        }
        startActivityForResult(intent, REQUEST_ATTACHMENT);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera ends here with nothing uploaded.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_INVITE) {
            inviteMembers(data.<EmployeeInfoParcel>getParcelableArrayListExtra("note_writing_activity_request"));
            return;
        }
        // The capture file wins; otherwise the returned URI is turned into a path, and a missing
        // intent or URI gives null.
        String path = mCaptureFile != null ? mCaptureFile.getPath()
                : (data == null || data.getData() == null) ? null : FileUtils.getAbsolutePath(this, data.getData());
        // A path starting with http is a web album entry and is refused; a null or non-existing
        // path shows the unsupported-type toast.
        if (path != null && path.startsWith("http")) {
            Toast.makeText(this, R.string.chat_attachment_web_album_attach_error_message, Toast.LENGTH_LONG).show();
        } else if (path == null || !new File(path).exists()) {
            Toast.makeText(this, R.string.popup_message_device_not_support_attachment_file_type, Toast.LENGTH_SHORT).show();
        } else {
            uploadFile(new File(path));
        }
    }

    /** 3076 to the room (the server answers 3075 per new member), 1033 to the invitees' sessions. */
    private void inviteMembers(ArrayList<EmployeeInfoParcel> selected) {
        ArrayList<EmployeeInfoParcel> invitees = new ArrayList<EmployeeInfoParcel>();
        // The current user and anyone already a member are left out; if nobody remains, nothing is
        // sent.
        for (EmployeeInfoParcel parcel : selected) {
            if (!parcel.getId().equals(UserConstants.getId()) && !mRoomInfo.hasMember(mRoomInfo.mMembers, parcel.getId())) {
                invitees.add(parcel);
            }
        }
        if (invitees.isEmpty()) {
            return;
        }
        // Kept as pending invites until the server reports each join, where EMPLOYEE_JOINED
        // removes them.
        mRoomInfo.addInviteMembers(invitees);
        InviteesSendPacket packet = new InviteesSendPacket();
        packet.setRoomId(mRoomInfo.mRoomId);
        packet.setMembers(invitees);
        mRoomSocket.writePacket(PacketConstants.CMD_SEND_INVITEES, packet.getBytes());

        InviteEmployeesSendPacket invitation = new InviteEmployeesSendPacket();
        invitation.setMembers(invitees);
        invitation.setMessageType(1);
        invitation.setTitle(mRoomInfo.mRoomTitle);
        invitation.setId(UserConstants.getId());
        invitation.setName(UserConstants.getName());
        invitation.setNickname(UserConstants.getNickname());
        invitation.setRoomId(mRoomInfo.mRoomId);
        invitation.setRoomIp(mRoomInfo.mRoomIp);
        invitation.setRoomPort(Integer.toString(mRoomInfo.mRoomPort));
        // The invitation names the room as type 10 whatever the current room type is.
        invitation.setRoomType(10);
        SessionManager.getSocketClient().writePacket(PacketConstants.CMD_SEND_INVITE_EMPLOYEES, invitation.getBytes());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list counts as at its end when the last visible position reaches the second-last
        // item or beyond, so the footer need not be in view; e.g. 10 visible from 40 of 51 gives
        // 50 >= 50.
        mListView.setLast(firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        if (mListView.isLast()) {
            mRecentlyMessageLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private final class QueryHandler extends AsyncQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            // Results of other tokens, and results that arrive after finish, are closed here so no
            // cursor is left open; only the chat list query is bound.
            if (token != TOKEN_QUERY_CHAT_LIST || isFinishing()) {
                if (c != null) {
                    c.close();
                }
                return;
            }
            setAdapter(c);
            // Hides the "more" spinner after any list query, whether or not "more" started it.
            mHeaderLoadingLayout.setVisibility(View.GONE);
        }
    }
}
