/*
 * Displays one note loaded from the server. The intent's parcel gives the message id, onResume
 * requests the note through NoteInfoTask, and onAsyncTaskComplete passes each task result, by its
 * type, to a response method. For a note, that method fills the header, the web view body and the
 * attachment panel. The loaded NoteInfoItem is shared state that the reply, forward, move,
 * receiver list and profile actions read, so those actions rely on the info response having
 * arrived first. Delete and move run their own tasks and finish with a result code on success, and
 * horizontal swipes above the body finish with previous or next codes.
 */
package com.albeto.android.hanatalk.note.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albeto.android.common.network.socket.SocketConstants;
import com.albeto.android.common.util.DateTimeUtils;
import com.albeto.android.common.util.FileUtils;
import com.albeto.android.common.util.LayoutUtils;
import com.albeto.android.common.util.StringUtils;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.common.util.log.LoggerInfo;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.AttachmentItem;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.common.ui.BaseActivity;
import com.albeto.android.hanatalk.common.ui.DialogCreator;
import com.albeto.android.hanatalk.common.ui.GestureListener;
import com.albeto.android.hanatalk.common.ui.WebViewClinet;
import com.albeto.android.hanatalk.common.util.ActivityStarter;
import com.albeto.android.hanatalk.common.util.ParameterUtils;
import com.albeto.android.hanatalk.constants.NoteConstants;
import com.albeto.android.hanatalk.constants.PushConstants;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.note.data.AttachmentDownloadManager;
import com.albeto.android.hanatalk.note.data.NoteAttachmentItem;
import com.albeto.android.hanatalk.note.data.NoteBoxItem;
import com.albeto.android.hanatalk.note.data.NoteBoxListResult;
import com.albeto.android.hanatalk.note.data.NoteBoxListTask;
import com.albeto.android.hanatalk.note.data.NoteDeleteResult;
import com.albeto.android.hanatalk.note.data.NoteDeleteTask;
import com.albeto.android.hanatalk.note.data.NoteInfoItem;
import com.albeto.android.hanatalk.note.data.NoteInfoParcel;
import com.albeto.android.hanatalk.note.data.NoteInfoResult;
import com.albeto.android.hanatalk.note.data.NoteInfoTask;
import com.albeto.android.hanatalk.note.data.NoteListSimpleEmployeeInfo;
import com.albeto.android.hanatalk.note.data.NoteMoveResult;
import com.albeto.android.hanatalk.note.data.NoteMoveTask;
import com.albeto.android.hanatalk.push.NotificationUtils;
import com.albeto.android.hanatalk.settings.ui.ProfileActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements click handling for its buttons, callbacks for its four network tasks, and a list
 * scroll listener whose methods are empty.
 */
public class NoteInfoActivity extends BaseActivity implements View.OnClickListener, AdvancedAsyncTask.OnTaskListener, AbsListView.OnScrollListener {

    private static final String GRAY_F5F7F8 = "#f5f7f8";

    private TextView mReceiverNameText;
    private TextView mSenderNameText;
    private TextView mDateTimeText;
    private TextView mCCNameText;
    private TextView mSubjectText;
    private ImageView hasAttachmentImage;

    private RelativeLayout mAttachmentLayout;
    private RelativeLayout mNoteAttachmentLayout;
    private RelativeLayout mNoteAttachmentBackgroundLayout;
    private ListView mAttachmentListView;

    /**
     * The parcel's message id as a string, for example 42 becomes "42". It keys the info and
     * delete requests, the notification to cancel and the lookup of downloaded attachment files.
     */
    public String mNoteSedRcvSeq;

    private LinearLayout titleBar;

    public TitleBarWebView mNoteWebView;
    /**
     * Kept so that a move tap while the box chooser is still on screen does not build a second
     * chooser.
     */
    private AlertDialog mNoteBoxListAlertDialog = null;

    private ImageButton mCCShowMoreButton;
    private ImageButton mReceiverShowMoreButton;
    private NoteReceiveMemberPopup.Builder mReceiverPopup;

    private NoteInfoTask mNoteReadTask;
    private NoteDeleteTask mNoteDeleteTask;
    /**
     * Stored by onAsyncTaskComplete just before responseNoteInfo reads it.
     */
    private NoteInfoResult mNoteInfoResult;
    private NoteDeleteResult mNoteDeleteResult;
    private NoteMoveTask mNoteMoveTask;

    private NoteBoxListTask mNoteBoxListTask;

    /**
     * Set only in responseNoteInfo. Reply and forward return early while it is null. Move,
     * receiver list and the show-more popup read it without that check.
     */
    private NoteInfoItem mNoteInfo;

    private Button mReplyAllButton;
    private Button mReplyButton;
    private Button mForwardButton;
    private Button mDeleteButton;

    private ImageView mAttachmentIcon;

    private NoteAttachmentListAdapter mAttachmentListAdapter = new NoteAttachmentListAdapter(this);
    /**
     * Starts empty and is replaced by the note's own attachment list in showAttachmentLayout. The
     * adapter, the animations and the list height all derive from whatever list is current here.
     */
    private ArrayList<NoteAttachmentItem> mAttachmentList = new ArrayList<NoteAttachmentItem>();
    private Intent mIntent;

    private TextView mNoteBoxNameTextView;
    /**
     * Box name passed by the opener. It may be null, in which case responseNoteInfo shows the
     * server's name instead.
     */
    private String mNoteBoxName;
    /**
     * Box seq of the loaded note. The value "2" switches the show-more buttons to
     * NoteReceiverListActivity and keeps the menu_read option.
     */
    private String mNoteBoxSeq;

    /**
     * Raised in onCreate and onNewIntent, and again when a request is deferred for an invalid
     * ticket. onResume and onTicketUpdate fetch the note while it is raised.
     */
    private boolean mRequestNoteInfo = true;

    /**
     * Flipped only in the end callbacks of the show and hide animations. The attachment title is
     * disabled while either slide runs, so a tap cannot start the opposite slide halfway.
     */
    private boolean mIsAttachmentListVisible;
    private Animation mAttachmentViewVisibleAnimation;
    private Animation mAttachmentViewGoneAnimation;

    /**
     * Row height in dp, multiplied by at most four rows in calculateListViewHeight.
     */
    private static final double DEFAULT_ATTACHMENT_LISTVIEW_ITEM_HEIGHT_DP = 44;

    /**
     * Fed only from dispatchTouchEvent, and only for touches above the horizon_sv view.
     */
    private GestureDetector gestureDetector;

    /**
     * checkIntent must run before initViews, because initViews writes the box name that
     * checkIntent reads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_info);

        checkIntent(getIntent());

        initViews();
        addWebView(titleBar);

        // The first onResume sees this flag and requests the note.
        mRequestNoteInfo = true;
        mIsAttachmentListVisible = false;
    }

    /**
     * setIntent comes first so that the getIntent reads in checkIntent and responseNoteInfo see
     * the new intent. Raising the flag makes the next onResume reload the note.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        checkIntent(intent);
        mRequestNoteInfo = true;
    }

    /**
     * Requires a "note_info" parcel in the intent and turns its message id into mNoteSedRcvSeq.
     * The box name is read from getIntent(), which matches the argument once onNewIntent has
     * called setIntent.
     */
    private void checkIntent(Intent intent) {
        mIntent = intent;

        NoteInfoParcel parcel = intent.getParcelableExtra("note_info");
        mNoteSedRcvSeq = Integer.toString(parcel.getMsgId());
        mNoteBoxName = getIntent().getStringExtra("note_box_name");
    }

    @Override
    protected void onResume() {
        // Registered before the early returns below, so it always pairs with the unregister in
        // onPause.
        registerFileDownloadReceiver();

        super.onResume();

        // Stops here when BaseActivity's blockChild flag is set, skipping the login check and the
        // note request.
        if (blockChild) {
            return;
        }

        // Without a login, hands the current extras to the login manager and closes this screen.
        if (SessionManager.isLoggedIn == false) {
            ActivityStarter.startLoginManagerActivity(this, getIntent().getExtras());
            finish();
            return;
        }

        // Recomputes each attachment's open label from the files on disk. This covers downloads
        // whose broadcast arrived while the receiver was unregistered.
        if (mAttachmentList != null) {
            modifyAttachmentOpenText();
        }

        // The flag is cleared before the request so later resumes do not repeat it.
        // requestNoteInfo raises it again when it has to defer.
        if (mRequestNoteInfo == true) {
            mRequestNoteInfo = false;
            requestNoteInfo();
        }
    }

    @Override
    protected void onPause() {
        // Unregisters first, mirroring the registration at the start of onResume.
        unregisterFileDownloadReceiver();

        super.onPause();

        // Cancels the pending info, delete and move tasks, and closes any dialog held in mDialog,
        // such as the receiver popup.
        AdvancedAsyncTask.cancel(mNoteReadTask, true);
        AdvancedAsyncTask.cancel(mNoteDeleteTask, true);
        AdvancedAsyncTask.cancel(mNoteMoveTask, true);
        if (mDialog != null) {
            mDialog.cancel();
        }
    }

    /**
     * Listens for the download-complete broadcast that mAttachmentDownloadReceiver handles.
     */
    private void registerFileDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.albeto.android.hanatalk.ATTACHMENT_DOWNLOAD_COMPLETE");
        registerReceiver(mAttachmentDownloadReceiver, filter);
    }

    private void unregisterFileDownloadReceiver() {
        if (mAttachmentDownloadReceiver != null) {
            unregisterReceiver(mAttachmentDownloadReceiver);
        }
    }

    /**
     * Binds the header views inside titlebar_in and routes the buttons to this activity's onClick.
     * It hides both show-more buttons, the attachment title and the list until responseNoteInfo
     * decides their state, then wires the swipe and move handlers. It needs mNoteBoxName from
     * checkIntent.
     */
    private void initViews() {
        mNoteBoxNameTextView = (TextView) findViewById(R.id.note_read_note_box_name);

        if (mNoteBoxName != null) {
            mNoteBoxNameTextView.setText(mNoteBoxName);
        }

        mReplyAllButton = (Button) findViewById(R.id.btn_note_reply_all);
        mReplyButton = (Button) findViewById(R.id.btn_note_reply);
        mForwardButton = (Button) findViewById(R.id.btn_note_forward);
        mDeleteButton = (Button) findViewById(R.id.btn_note_delete);

        mReplyAllButton.setOnClickListener(this);
        mReplyButton.setOnClickListener(this);
        mForwardButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);

        findViewById(R.id.write_me_button).setOnClickListener(this);

        findViewById(R.id.back_iv).setOnClickListener(this);

        titleBar = (LinearLayout) findViewById(R.id.titlebar_in);

        mSenderNameText = (TextView) titleBar.findViewById(R.id.note_sender_name_text);
        mDateTimeText = (TextView) titleBar.findViewById(R.id.note_day_time_text);

        mReceiverNameText = (TextView) titleBar.findViewById(R.id.note_receiver_name_text);
        mCCNameText = (TextView) titleBar.findViewById(R.id.note_cc_name_text);

        mCCShowMoreButton = (ImageButton) titleBar.findViewById(R.id.note_receiver_see_more_cc_button);
        mCCShowMoreButton.setVisibility(View.GONE);
        mCCShowMoreButton.setOnClickListener(this);

        mReceiverShowMoreButton = (ImageButton) titleBar.findViewById(R.id.note_receiver_see_more_receiver_button);
        mReceiverShowMoreButton.setVisibility(View.GONE);
        mReceiverShowMoreButton.setOnClickListener(this);

        mSubjectText = (TextView) titleBar.findViewById(R.id.note_title_text);
        hasAttachmentImage = (ImageView) titleBar.findViewById(R.id.note_receive_hasAttachment_image);
        mNoteAttachmentLayout = (RelativeLayout) findViewById(R.id.attachment_layout);
        mNoteAttachmentBackgroundLayout = (RelativeLayout) findViewById(R.id.attachment_background_title);

        mAttachmentLayout = (RelativeLayout) findViewById(R.id.attachment_title);
        mAttachmentLayout.setVisibility(View.GONE);
        mNoteAttachmentBackgroundLayout.setVisibility(View.GONE);
        mAttachmentLayout.setOnClickListener(this);

        mAttachmentListView = (ListView) findViewById(R.id.attachment_list);
        mAttachmentListView.setVisibility(View.GONE);

        mAttachmentIcon = (ImageView) findViewById(R.id.attachment_icon);

        // A right swipe finishes with NOTE_PREV_RESULT_CODE and a left swipe with
        // NOTE_NEXT_RESULT_CODE.
        gestureDetector = new GestureDetector(this, new GestureListener() {

            @Override
            public void onSwipeRight() {
                setResult(NoteConstants.NOTE_PREV_RESULT_CODE);
                finish();
            }

            @Override
            public void onSwipeLeft() {
                setResult(NoteConstants.NOTE_NEXT_RESULT_CODE);
                finish();
            }
        });

        // Tapping move only fetches the box list; the chooser itself is built in
        // responseNoteBoxList.
        findViewById(R.id.btn_note_move).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestNoteBoxList();
            }
        });

    }

    /**
     * Feeds the swipe detector only with touches whose y value is less than the top of horizon_sv
     * on screen. For example, with that top at 300 px, a touch at y 120 can swipe and one at y 500
     * cannot. Every event still goes on to normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        int[] location = new int[2];
        View sv = findViewById(R.id.horizon_sv);
        sv.getLocationOnScreen(location);

        if (event.getY() < location[1]) {
            gestureDetector.onTouchEvent(event);
        }

        return super.dispatchTouchEvent(event);
    }


    /**
     * Returns quietly while the ticket is invalid. Unlike requestNoteInfo, it raises no retry
     * flag, so the user has to tap move again.
     */
    private void requestNoteBoxList() {
        if (SessionManager.isTicketValid == false) {
            return;
        }

        List<NameValuePair> params = ParameterUtils.createParams();
        params.add(new BasicNameValuePair("defaultLanguage", UserConstants.getLanguageCode()));

        mNoteBoxListTask = new NoteBoxListTask(this);
        mNoteBoxListTask.setTaskListener(this);
        mNoteBoxListTask.execute(params);
    }

    /**
     * On an "OK" result, keeps each box whose seq is non-empty, differs from the note's current
     * box (ignoring case) and passes isMoveAbleNoteBox. With boxes 1, 2 and 100 and the note in
     * box 1, only box 100 is offered. Names and items are added in the same order, so the dialog's
     * index picks the matching box. Any other result logs and shows the system error dialog.
     */
    private void responseNoteBoxList(NoteBoxListResult noteBoxListResult) {

        String resultString = noteBoxListResult.getResult();
        if (TextUtils.isEmpty(resultString) == false && "OK".equals(resultString)) {

            final ArrayList<NoteBoxItem> noteBoxArrayFinal = new ArrayList<NoteBoxItem>();
            ArrayList<String> noteBoxNames = new ArrayList<String>();

            for (int i = 0; i < noteBoxListResult.getNoteboxList().size(); i++) {
                NoteBoxItem nb = noteBoxListResult.getNoteboxList().get(i);
                String boxSeq = nb.getNotebxSeq();

                if (boxSeq != null && !boxSeq.isEmpty()) {
                    if (!boxSeq.equalsIgnoreCase(mNoteInfo.getNotebxSeq())
                            && isMoveAbleNoteBox(boxSeq))
                    {
                        noteBoxNames.add(nb.getNotebxNm());
                        noteBoxArrayFinal.add(nb);
                    }
                }
            }

            // A new chooser is built only when none is showing, so repeated taps do not stack
            // dialogs.
            if (mNoteBoxListAlertDialog == null || mNoteBoxListAlertDialog.isShowing() == false) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String[] list = new String[noteBoxNames.size()];
                noteBoxNames.toArray(list);

                builder.setItems(list, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the chooser before starting the move request for the picked box.
                        mNoteBoxListAlertDialog.dismiss();
                        requestMoveNote(noteBoxArrayFinal.get(which).getNotebxSeq());
                    }

                });

                mNoteBoxListAlertDialog = builder.create();
                mNoteBoxListAlertDialog.show();
            }
        }
        else {
            Logger.w(LoggerInfo.getInstance().getClassAndMethodName(), "resultString : " + resultString);
            showSystemErrorDialog(false, false);
        }
    }

    /**
     * Builds the show and hide slides only when there is at least one attachment. Both move the
     * panel by calculateListViewHeight pixels on the y axis over 500 ms. Show starts that far down
     * and ends at 0, and hide does the reverse. The listeners disable the title while a slide runs
     * and record the new state only when it ends.
     */
    private void initAnimations() {

        if (mAttachmentList != null && mAttachmentList.size() > 0) {

            mAttachmentViewVisibleAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, calculateListViewHeight(),
                    Animation.ABSOLUTE, 0.0f);
            mAttachmentViewVisibleAnimation.setDuration(500);
            mAttachmentViewVisibleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            mAttachmentViewVisibleAnimation.setFillBefore(true);

            mAttachmentViewVisibleAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    mAttachmentLayout.setEnabled(false);
                    // The list is made visible when the slide starts, so it is drawn while it
                    // moves up.
                    mAttachmentListView.setVisibility(View.VISIBLE);
                    mAttachmentIcon.setBackgroundResource(R.drawable.ic_arrow_show);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The background strip is hidden only once the panel is fully up; the hide
                    // slide shows it again as it begins.
                    mNoteAttachmentBackgroundLayout.setVisibility(View.GONE);
                    mIsAttachmentListVisible = true;
                    mAttachmentLayout.setEnabled(true);
                }
            });

            mAttachmentViewGoneAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, calculateListViewHeight());
            mAttachmentViewGoneAnimation.setDuration(500);
            mAttachmentViewGoneAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            mAttachmentViewGoneAnimation.setFillBefore(true);

            mAttachmentViewGoneAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    mNoteAttachmentBackgroundLayout.setVisibility(View.VISIBLE);
                    mAttachmentLayout.setEnabled(false);
                    mAttachmentIcon.setBackgroundResource(R.drawable.ic_arrow_hide);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The list goes away only after the panel has slid down, so it stays drawn
                    // during the slide.
                    mAttachmentListView.setVisibility(View.GONE);
                    mIsAttachmentListVisible = false;
                    mAttachmentLayout.setEnabled(true);
                }
            });
        }

    }

    /**
     * Looks up the note body web view, sets its client and attaches touchListener to both scroll
     * containers around it.
     */
    private void addWebView(LinearLayout titleBar) {
        mNoteWebView = (TitleBarWebView) findViewById(R.id.note_body_webview);
        mNoteWebView.setVerticalScrollBarEnabled(true);
        mNoteWebView.setWebViewClient(new WebViewClinet(this));
        View sv = findViewById(R.id.webscroll_sv);
        sv.setOnTouchListener(touchListener);
        View sv2 = findViewById(R.id.horizon_sv);
        sv2.setOnTouchListener(touchListener);
    }

    /**
     * Gestures with more than one pointer go straight to the web view and are consumed, so the
     * scroll container does not act on them. Single-finger events return false and scroll as
     * usual.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 두손가락일때
            if (event.getPointerCount() > 1) {
                mNoteWebView.dispatchTouchEvent(event);
                return true;
            }
            return false;
        }
    };

    /**
     * A null count means no attachments. Otherwise the string is parsed as a decimal count, so "0"
     * gives false and "3" gives true.
     */
    private boolean hasAttachment(String attachFileCountString) {
        if (attachFileCountString == null)
            return false;

        int attachmentFileCount = Integer.parseInt(attachFileCountString);
        return attachmentFileCount >= 1;
    }

    /**
     * Points the adapter at the current attachment list and note seq, then attaches it. It runs
     * after showAttachmentLayout has replaced mAttachmentList.
     */
    private void showAttachmentListView() {
        mAttachmentListAdapter.setItems(mAttachmentList);
        mAttachmentListAdapter.setSedRcvSeq(mNoteSedRcvSeq);
        mAttachmentListView.setAdapter(mAttachmentListAdapter);
        mAttachmentListAdapter.notifyDataSetChanged();
    }

    /**
     * For each row, chooses note_attachment_open_execute when the file already exists in this
     * note's download folder and is not the item AttachmentDownloadManager is downloading now.
     * Every other row gets note_attachment_open. The current item is matched by hash code, which
     * is 0 when nothing is downloading.
     */
    private void modifyAttachmentOpenText() {
        int downloadItemHashCode = 0;

        if (AttachmentDownloadManager.getInstance().getCurrentDownloadItem() != null) {
            downloadItemHashCode = AttachmentDownloadManager.getInstance().getCurrentDownloadItem().hashCode();
        }

        for (int i = 0; i < mAttachmentListView.getCount(); ++i) {
            AttachmentItem item = (AttachmentItem) mAttachmentListView.getAdapter().getItem(i);
            View listItemView = mAttachmentListView.getAdapter().getView(i, null, null);
            TextView openText = (TextView) listItemView.findViewById(R.id.attachment_open);
            if (FileUtils.isExistsHanaTalkDownloadedFile(item.getFileName(), mNoteSedRcvSeq)) {
                if (downloadItemHashCode == item.hashCode()) {
                    openText.setText(getResources().getString(R.string.note_attachment_open));
                } else {
                    openText.setText(getResources().getString(R.string.note_attachment_open_execute));
                }
            } else {
                openText.setText(getResources().getString(R.string.note_attachment_open));
            }
            mAttachmentListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Appends "; " after every name, so users X and Y give "X; Y; ". This joined text feeds the
     * show-more popup.
     */
    private String getAllNoteReceivedUsers(ArrayList<NoteListSimpleEmployeeInfo> userList) {
        StringBuffer buff = new StringBuffer();

        for (NoteListSimpleEmployeeInfo user : userList) {
            buff.append(user.getUserName());
            buff.append("; ");
        }
        return buff.toString();
    }

    /**
     * Returns the first user's name, adding the total count in parentheses when there are more.
     * For example, three users starting with X give "X (3)". A null or empty list gives "".
     */
    private String getNoteReceivedUsers(ArrayList<NoteListSimpleEmployeeInfo> userList) {
        if (userList == null) {
            return "";
        }

        int toListSize = userList.size();
        if (toListSize <= 0) {
            return "";
        }
        String user = userList.get(0).getUserName();

        if (toListSize > 1) {
            user += " (" + Integer.toString(toListSize) + ")";
        }

        return user;
    }

    /**
     * With an invalid ticket, raises mRequestNoteInfo again so that onTicketUpdate or the next
     * onResume retries. Otherwise it sends the note seq, the language and the default params
     * through NoteInfoTask. The result comes back through onAsyncTaskComplete.
     */
    private void requestNoteInfo() {
        if (SessionManager.isTicketValid == false) {
            mRequestNoteInfo = true;
            return;
        }

        List<NameValuePair> params = ParameterUtils.createEmptyParams();
        params.add(new BasicNameValuePair("noteSedRcvSeq", mNoteSedRcvSeq));
        params.add(new BasicNameValuePair("defaultLanguage", UserConstants.getLanguageCode()));
        ParameterUtils.addDefaultParams(params);

        mNoteReadTask = new NoteInfoTask(this, true);
        mNoteReadTask.setTaskListener(this);
        mNoteReadTask.execute(params);
    }


    /**
     * A null or "FAIL" result shows the system error dialog, and "ALERT" shows the server's code
     * and message through NoteErrorPopup. Both return before any view changes. Any other result
     * fills the header, body, attachments and profile links from the note.
     */
    private void responseNoteInfo() {
        if (mNoteInfoResult == null || "FAIL".equals(mNoteInfoResult.getResult())) {
            if (mNoteInfoResult != null) {
                Logger.w(LoggerInfo.getInstance().getClassAndMethodName(), "mNoteInfoResult.getResult() : " + mNoteInfoResult.getResult());
            } else {
                Logger.w(LoggerInfo.getInstance().getClassAndMethodName(), "Result is null");
            }
            showSystemErrorDialog(false, false);
            return;
        }

        if ("ALERT".equals(mNoteInfoResult.getResult())) {
            NoteErrorPopup.getInstance().setPopup(this, mNoteInfoResult.getErrorCode(), mNoteInfoResult.getMessage());
            return;
        }

        if (StringUtils.isDigitsOnly(mNoteSedRcvSeq)) {
            // Clears this note's push notification, whose id is the numeric seq plus
            // PushConstants.OFFSET_NOTE. Seq "42" cancels id 42 + OFFSET_NOTE. The digit check
            // keeps parseInt away from non-numeric seqs.
            NotificationUtils.cancelNotification(this, Integer.parseInt(mNoteSedRcvSeq) + PushConstants.OFFSET_NOTE);
        }

        // The server's box name is shown only when the opening intent did not supply one.
        boolean needToReplaceNoteBoxName = getIntent().getStringExtra("note_box_name") == null;

        mNoteInfo = mNoteInfoResult.getNoteInfo();

        NoteListSimpleEmployeeInfo from = mNoteInfo.getFrom();

        if (needToReplaceNoteBoxName) {
            mNoteBoxNameTextView.setText(mNoteInfo.getNotebxNm());
        }
        mSenderNameText.setText(from.getUserName());

        // Reply is enabled only when the sender has a name.
        if (from.getUserName() != null) {
            mReplyButton.setEnabled(true);
        }
        else {
            mReplyButton.setEnabled(false);
        }

        mNoteBoxSeq = mNoteInfo.getNotebxSeq();

        String receivedUsers = getNoteReceivedUsers(mNoteInfo.getToList());
        String ccUsers = getNoteReceivedUsers(mNoteInfo.getCCList());

        // In box "2", both lines use the short form, and any non-empty list gets a show-more
        // button that onClick sends to NoteReceiverListActivity. In other boxes, the button
        // appears only for more than one recipient and opens the inline popup.
        if ("2".equals(mNoteBoxSeq)) {
            mReceiverNameText.setText(receivedUsers);

            if (!receivedUsers.isEmpty()) {
                mReceiverShowMoreButton.setVisibility(View.VISIBLE);
            }

            mCCNameText.setText(ccUsers);
            if (!ccUsers.isEmpty()) {
                mCCShowMoreButton.setVisibility(View.VISIBLE);
            }
        } else {

            if (mNoteInfo.getToList().size() > 1) {
                mReceiverNameText.setText(receivedUsers);
                mReceiverShowMoreButton.setVisibility(View.VISIBLE);
            } else {
                mReceiverNameText.setText(receivedUsers);
                mReceiverShowMoreButton.setVisibility(View.GONE);
            }

            if (mNoteInfo.getCCList() != null && mNoteInfo.getCCList().size() > 1) {
                mCCNameText.setText(ccUsers);
                mCCShowMoreButton.setVisibility(View.VISIBLE);
            } else {
                mCCNameText.setText(ccUsers);
                mCCShowMoreButton.setVisibility(View.GONE);
            }
        }

        mSubjectText.setText(StringUtils.replaceBracket(mNoteInfo.getNoteTtl()));

        boolean hasAttachment = hasAttachment(mNoteInfo.getAttachFileCount());
        if (hasAttachment) {
            showAttachmentIconByTheTitle();
        } else {
            removeAttachmentIconByTheTitle();
        }

        // The body is wrapped with a viewport head at scale 1.0. On API 16 and above, eight line
        // breaks are appended, adding blank space below the text. A null body leaves the web view
        // as it was.
        mNoteWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        if (mNoteInfo.getNoteContent() != null) {
            if (Build.VERSION.SDK_INT >= 16) {
                mNoteWebView.loadDataWithBaseURL(null, "<head><meta name='viewport' content='initial-scale=1.0, minimum-scale=1.0' /></head>"
                        + mNoteInfo.getNoteContent() + "<br/><br/><br/><br/><br/><br/><br/><br/>", "text/html", "UTF-8", null);
            } else {
                mNoteWebView.loadDataWithBaseURL(null, "<head><meta name='viewport' content='initial-scale=1.0, minimum-scale=1.0' /></head>"
                        + mNoteInfo.getNoteContent(), "text/html","UTF-8", null);
            }
        }

        // The panel is laid out after the body load. showAttachmentLayout also builds the
        // animations and binds the list.
        if (hasAttachment) {
            showAttachmentLayout();
        } else {
            hideAttachmentLayout();
        }

        // The send/receive time comes as a numeric string that is parsed into a long for
        // DateTimeUtils to format.
        long dateTime = Long.parseLong(mNoteInfo.getSedRcvTime());
        mDateTimeText.setText(DateTimeUtils.getDateAndTimeString(this, dateTime));

        // The sender line always opens the sender's profile. The To and CC lines get a profile
        // link here only when they hold exactly one user.
        mSenderNameText.setOnClickListener(new OpenProFileClick(from.getUserId(), from.getUserName()));

        if(mNoteInfo.getToList() != null && mNoteInfo.getToList().size() == 1) {
            mReceiverNameText.setOnClickListener(new OpenProFileClick(mNoteInfo.getToList().get(0).getUserId(), mNoteInfo.getToList().get(0).getUserName()));
        }

        if(mNoteInfo.getCCList() != null && mNoteInfo.getCCList().size() == 1) {
            mCCNameText.setOnClickListener(new OpenProFileClick(mNoteInfo.getCCList().get(0).getUserId(), mNoteInfo.getCCList().get(0).getUserName()));
        }

        /* Enable move and delete buttons for movable note boxes */
        if (isMoveAbleNoteBox(mNoteInfo.getNotebxSeq())) {
            ((LinearLayout)findViewById(R.id.note_read_buttons)).setWeightSum(6);
            // Reveals the delete separator and the move button alongside the weight sum change
            // above.
            findViewById(R.id.btn_note_delete_button_vv).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_note_move).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Box 1 and every box numbered 100 or more are movable: "1" and "120" give true, "2" and "99"
     * give false. The seq must be a decimal integer string.
     */
    private boolean isMoveAbleNoteBox(String notebxSeq) {
        return Integer.parseInt(notebxSeq) == 1 || Integer.parseInt(notebxSeq) >= 100;
    }

    /**
     * Opens the profile screen with a parcel holding only the id and name, flagged as a personal
     * profile and not already in a chat.
     */
    private void startProfileActivity(String id, String userName) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("member_info", new EmployeeInfoParcel(id, userName, null, null));
        intent.putExtra("personal_profile", true);
        intent.putExtra("already_chat", false);

        startActivity(intent);
    }

    private void removeAttachmentIconByTheTitle() {
        hasAttachmentImage.setVisibility(View.GONE);
    }

    /**
     * Sets the subject's right margin from note_title_right_margin before showing the attachment
     * icon beside it.
     */
    private void showAttachmentIconByTheTitle() {
        RelativeLayout.LayoutParams textParam = (RelativeLayout.LayoutParams) mSubjectText.getLayoutParams();
        textParam.rightMargin = getResources().getDimensionPixelSize(R.dimen.note_title_right_margin);
        mSubjectText.setLayoutParams(textParam);

        hasAttachmentImage.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the attachment title and background and removes the web view's margins, undoing
     * showAttachmentLayout.
     */
    private void hideAttachmentLayout() {
        mAttachmentLayout.setVisibility(View.GONE);
        mNoteAttachmentBackgroundLayout.setVisibility(View.GONE);

        RelativeLayout.LayoutParams webviewParam = (RelativeLayout.LayoutParams) mNoteWebView.getLayoutParams();
        webviewParam.setMargins(0, 0, 0, 0);
        mNoteWebView.setLayoutParams(webviewParam);
    }

    /**
     * Gives the web view a 28 dp bottom margin next to the visible attachment title. The list is
     * swapped in before initAnimations and setListViewHeight because both size themselves from it.
     */
    private void showAttachmentLayout() {
        mAttachmentLayout.setVisibility(View.VISIBLE);
        mNoteAttachmentBackgroundLayout.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams webviewParam = (RelativeLayout.LayoutParams) mNoteWebView.getLayoutParams();
        webviewParam.setMargins(0, 0, 0, LayoutUtils.dpToPixel(getWindowManager(), 28));
        mNoteWebView.setLayoutParams(webviewParam);

        mAttachmentList = mNoteInfo.getAttachFileInfoList();

        initAnimations();
        showAttachmentListView();
        setListViewHeight();
    }

    /**
     * Height in pixels for at most four rows of 44 dp. Two attachments give 88 dp, six give 176
     * dp, and a null list gives 0. The same value is the slide distance in initAnimations.
     */
    private int calculateListViewHeight() {
        if (mAttachmentList == null) {
            return 0;
        }

        int VIEWABLE_ITEM_COUNT_MAX = 4;
        int heightitemCount = 0;
        if (mAttachmentList.size() >= VIEWABLE_ITEM_COUNT_MAX) {
            heightitemCount = VIEWABLE_ITEM_COUNT_MAX;
        } else {
            heightitemCount = mAttachmentList.size();
        }
        return LayoutUtils.dpToPixel(getWindowManager(), (heightitemCount * DEFAULT_ATTACHMENT_LISTVIEW_ITEM_HEIGHT_DP));
    }

    /**
     * Fixes the list's height to the visible-row height so that more than four items scroll inside
     * it.
     */
    private void setListViewHeight() {
        ViewGroup.LayoutParams params = mAttachmentListView.getLayoutParams();
        params.height = calculateListViewHeight();
        mAttachmentListView.setLayoutParams(params);
        mAttachmentListView.invalidate();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Box "2" opens the full receiver list and other boxes open the popup; the web view is
            // invalidated afterwards.
            case R.id.note_receiver_see_more_receiver_button:
                if ("2".equals(mNoteBoxSeq)) {
                    showReceiverList(false);
                } else {
                    showMoreReceiverPopup(false);
                }

                mNoteWebView.invalidate();
                break;

            case R.id.note_receiver_see_more_cc_button:
                if ("2".equals(mNoteBoxSeq)) {
                    showReceiverList(true);
                } else {
                    showMoreReceiverPopup(true);
                }

                mNoteWebView.invalidate();
                break;

            case R.id.back_iv:
                finish();
                break;

            // The compose-to-self button reuses the reply path with mode "toMe".
            case R.id.write_me_button:
                onClickReply("toMe");
                break;

            case R.id.btn_note_reply_all:
                onClickReply("replyAll");
                break;

            case R.id.btn_note_reply:
                onClickReply("reply");
                break;

            case R.id.btn_note_forward:
                onClickForward();
                break;

            case R.id.btn_note_delete:
                showDeleteDialog();
                break;

            // Tapping the attachment title toggles the list with a slide.
            case R.id.attachment_title:
                setAttachmentViewVisibleAnimation();
                break;
        }
    }

    /**
     * Passes the note seq and whether the CC list is wanted to NoteReceiverListActivity.
     */
    private void showReceiverList(boolean showCCList) {
        Intent intent = new Intent(this, NoteReceiverListActivity.class);

        intent.putExtra("note_seq_no", mNoteInfo.getNoteSeq());

        intent.putExtra("isCC", showCCList);

        startActivity(intent);
    }

    /**
     * Builds the popup from the chosen list's joined names, its size and the list itself. The
     * dialog is kept in mDialog so that onPause can cancel it.
     */
    private void showMoreReceiverPopup(boolean isCC) {
        String userList = getAllNoteReceivedUsers(isCC ? mNoteInfo.getCCList() : mNoteInfo.getToList());
        int toListSize = isCC ? mNoteInfo.getCCList().size() : mNoteInfo.getToList().size();

        mReceiverPopup = new NoteReceiveMemberPopup.Builder(this, userList, toListSize, isCC ? mNoteInfo.getCCList() : mNoteInfo.getToList());
        mDialog = mReceiverPopup.create();
        mDialog.show();
    }

    /**
     * Opens NoteWritingActivity with a parcel of the current user's id, this note's numeric seq
     * and the send mode: "reply", "replyAll" or "toMe" from the callers here.
     */
    private void onClickReply(String sendMode) {

        if (mNoteInfo == null) {
            return;
        }

        Intent intent = new Intent(this, NoteWritingActivity.class);

        int seq = Integer.parseInt(mNoteInfo.getNoteSedRcvSeq());
        intent.putExtra("note_info", new NoteInfoParcel(UserConstants.getId(), seq, sendMode));

        startActivity(intent);
    }

    /**
     * Opens NoteWritingActivity the same way as onClickReply, with the fixed mode "forward".
     */
    private void onClickForward() {

        // Guards taps made before the note has loaded, as onClickReply does.
        if (mNoteInfo == null) {
            return;
        }

        Intent intent = new Intent(this, NoteWritingActivity.class);

        int seq = Integer.parseInt(mNoteInfo.getNoteSedRcvSeq());
        intent.putExtra("note_info", new NoteInfoParcel(UserConstants.getId(), seq, "forward"));

        startActivity(intent);
    }

    /**
     * Sends this note's seq as a one-item noteSedRcvSeqList together with the current box seq. The
     * result reaches responseDeleteNote through onAsyncTaskComplete.
     */
    private void requestDeleteNote() {
        mNoteDeleteTask = new NoteDeleteTask(this, true);
        mNoteDeleteTask.setTaskListener(this);

        List<NameValuePair> params = ParameterUtils.createEmptyParams();
        params.add(new BasicNameValuePair("noteSedRcvSeqList", mNoteSedRcvSeq));
        params.add(new BasicNameValuePair("currentNotebxSeq", mNoteBoxSeq));
        params.add(new BasicNameValuePair("defaultLanguage", UserConstants.getLanguageCode()));
        ParameterUtils.addDefaultParams(params);

        mNoteDeleteTask.execute(params);
    }

    /**
     * Failure and alert handling match responseNoteInfo. On success, the opener receives
     * NOTE_DELETE_RESULT_CODE and this screen closes.
     */
    private void responseDeleteNote() {
        if (mNoteDeleteResult == null || "FAIL".equals(mNoteDeleteResult.getResult())) {
            if (mNoteDeleteResult != null) {
                Logger.w(LoggerInfo.getInstance().getClassAndMethodName(), "mNoteDeleteResult.getResult() : " + mNoteDeleteResult.getResult());
            } else {
                Logger.w(LoggerInfo.getInstance().getClassAndMethodName(), "mNoteDeleteResult is null");
            }
            showSystemErrorDialog(false, false);
            return;
        }

        if ("ALERT".equals(mNoteDeleteResult.getResult())) {
            NoteErrorPopup.getInstance().setPopup(this, mNoteDeleteResult.getErrorCode(), mNoteDeleteResult.getMessage());
            return;
        }

        setResult(NoteConstants.NOTE_DELETE_RESULT_CODE);

        finish();
    }

    /**
     * Uses the seq from the loaded note, not the intent's, together with the box picked in the
     * chooser.
     */
    private void requestMoveNote(String targetNoteBoxSeq) {
        mNoteMoveTask = new NoteMoveTask(this, true);
        mNoteMoveTask.setTaskListener(this);

        List<NameValuePair> params = ParameterUtils.createEmptyParams();

        params.add(new BasicNameValuePair("targetNotebxSeq", targetNoteBoxSeq));
        params.add(new BasicNameValuePair("noteSedRcvSeqList", mNoteInfo.getNoteSedRcvSeq()));
        params.add(new BasicNameValuePair("defaultLanguage", UserConstants.getLanguageCode()));
        ParameterUtils.addDefaultParams(params);

        mNoteMoveTask.execute(params);
    }

    /**
     * On success, shows the room_edit_complete toast and finishes with NOTE_DELETE_RESULT_CODE,
     * the same code a delete returns.
     */
    private void responseNoteMove(NoteMoveResult noteMoveResult) {
        if(noteMoveResult == null || "FAIL".equals(noteMoveResult.getResult())) {
            if (noteMoveResult != null) {
                Logger.w(LoggerInfo.getInstance().getClassAndMethodName(), "notemoveresult.getResult() : " + noteMoveResult.getResult());
            } else {
                Logger.w(LoggerInfo.getInstance().getClassAndMethodName(), "mNoteDeleteResult is null");
            }
            showSystemErrorDialog(false, false);
            return;
        }

        if("ALERT".equals(noteMoveResult.getResult())) {
            NoteErrorPopup.getInstance().setPopup(this, noteMoveResult.getErrorCode(), noteMoveResult.getMessage());
            return;
        }

        Toast.makeText(this, R.string.room_edit_complete, Toast.LENGTH_SHORT).show();

        setResult(NoteConstants.NOTE_DELETE_RESULT_CODE);
        finish();
    }

    /**
     * A null result is passed to onAsyncTaskError and then matches no branch below. Each typed
     * result first goes through SessionManager.checkTicketExpired and is dropped when that returns
     * true. Box list and move results marked "FAIL" go to onAsyncTaskError, which shows its dialog
     * only for NoteInfoTask.
     */
    @Override
    public void onAsyncTaskComplete(AdvancedAsyncTask<?, ?, ?> task, Object result) {
        if (result == null) {
            onAsyncTaskError(task);
        }

        if (result instanceof NoteInfoResult) {
            NoteInfoResult noteInfoResult = (NoteInfoResult) result;

            if (SessionManager.checkTicketExpired(this, noteInfoResult.getErrorCode())) {
                return;
            }

            mNoteInfoResult = noteInfoResult;

            responseNoteInfo();
        } else if (result instanceof NoteDeleteResult) {
            NoteDeleteResult noteDeleteResult = (NoteDeleteResult) result;

            if (SessionManager.checkTicketExpired(this, noteDeleteResult.getErrorCode())) {
                return;
            }

            mNoteDeleteResult = noteDeleteResult;

            responseDeleteNote();
        }
        else if (result instanceof NoteBoxListResult) {
            NoteBoxListResult noteBoxListResult = (NoteBoxListResult) result;

            //Ticket Check
            if (SessionManager.checkTicketExpired(this, noteBoxListResult.getErrorCode())) {
                return;
            }

            if ("FAIL".equals(noteBoxListResult.getResult())) {
                onAsyncTaskError(task);
                return;
            }

            responseNoteBoxList(noteBoxListResult);
        }
        else if (result instanceof NoteMoveResult) {
            NoteMoveResult noteMoveResult = (NoteMoveResult)result;

            //Ticket Check
            if (SessionManager.checkTicketExpired(this, noteMoveResult.getErrorCode())) {
                return;
            }

            if ("FAIL".equals(noteMoveResult.getResult())) {
                onAsyncTaskError(task);
                return;
            }

            responseNoteMove(noteMoveResult);
        }
    }

    /**
     * Any task reported as cancelled closes this screen.
     */
    @Override
    public void onAsyncTaskCancelled(AdvancedAsyncTask<?, ?, ?> task) {
        finish();
    }

    @Override
    public void onAsyncTaskError(AdvancedAsyncTask<?, ?, ?> task) {
        // Only a failed note load shows the network error dialog.
        if (task instanceof NoteInfoTask) {
            showNetworkErrorDialog(true, false);
        }
    }

    @Override
    public void onSocketError(int command, int errorCode, String message) {
        // A no-network socket error gets its own dialog; every other code gets the general network
        // error dialog.
        if (errorCode == SocketConstants.ERROR_NO_NETWORK) {
            showNoNetworkErrorDialog(true, true);
        } else {
            showNetworkErrorDialog(false, true);
        }
    }

    /**
     * Retries a note request that requestNoteInfo deferred for an invalid ticket.
     */
    @Override
    public void onTicketUpdate() {
        if (mRequestNoteInfo) {
            requestNoteInfo();
        }
    }

    /**
     * The confirm button starts requestDeleteNote; the other button only dismisses the dialog.
     */
    private void showDeleteDialog() {

        DialogCreator.createSingleButtonDeleteDialog(this,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDeleteNote();
                    }
                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.note_info_receive_option_menu, menu);

        // Only box "2" keeps menu_read. Any other box drops it, including before the note loads,
        // while mNoteBoxSeq is still null.
        if (!"2".equals(mNoteBoxSeq)) {
            menu.removeItem(R.id.menu_read);
        }

        return true;
    }

    /**
     * The menu entries run the same actions as the matching buttons, then return the superclass's
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_read:
                showReceiverList(false);

                break;
            case R.id.menu_forward:
                onClickForward();

                break;
            case R.id.menu_delete:
                showDeleteDialog();

                break;


            case R.id.menu_compose_to_me:
                onClickReply("toMe");
                break;

            case R.id.menu_reply_all:
                onClickReply("replyAll");
                break;

            case R.id.menu_reply:
                onClickReply("reply");
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the show slide when the list is hidden and the hide slide otherwise. reset rewinds
     * the reused animation before each start.
     */
    private void setAttachmentViewVisibleAnimation() {
        if (mIsAttachmentListVisible == false) {
            mAttachmentViewVisibleAnimation.reset();
            mNoteAttachmentLayout.startAnimation(mAttachmentViewVisibleAnimation);
        } else {
            mAttachmentViewGoneAnimation.reset();
            mNoteAttachmentLayout.startAnimation(mAttachmentViewGoneAnimation);
        }
    }

    /**
     * Compares the broadcast's "hashCode" extra, 0 if absent, with each adapter item's hash code.
     * The matching row's label is set to note_attachment_open_execute.
     */
    private BroadcastReceiver mAttachmentDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int hashCode = intent.getIntExtra("hashCode", 0);
            if (mAttachmentList != null) {
                for (int i = 0; i < mAttachmentListView.getCount(); i++) {
                    if (hashCode == mAttachmentListView.getAdapter().getItem(i).hashCode()) {
                        View view = mAttachmentListView.getAdapter().getView(i, null, null);
                        TextView openTextView = (TextView) view.findViewById(R.id.attachment_open);
                        openTextView.setText(getResources().getString(R.string.note_attachment_open_execute));
                        mAttachmentListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * The scroll callbacks do nothing here.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Captures the user id and name when a header line is bound, so a tap opens that user's
     * profile through startProfileActivity.
     */
    private class OpenProFileClick implements View.OnClickListener {

        private String userId;
        private String userName;

        private OpenProFileClick(String userId, String userName) {
            this.userId = userId;
            this.userName = userName;
        }

        @Override
        public void onClick(View v) {
            startProfileActivity(userId, userName);
        }
    }

}
