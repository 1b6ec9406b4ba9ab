/*
 * Composes and sends a note to To and CC recipients, either new or as a resend that shows the
 * original note in a collapsible web view below the editor. Recipients chosen in other screens
 * come back through onActivityResult, but the send request reads them from the static
 * EmployeeSelectInfo and EmployeeSelectInfo_cc holders, which writeFinish resets on leaving. Three
 * AdvancedAsyncTask requests (storage quota, original note info, send) report to
 * onAsyncTaskComplete, which routes each result by task type; onPause cancels all three.
 * Attachments upload one at a time on plain worker threads under a shared attach key, and results
 * are posted back to the UI thread into mUploadFileList. Two gesture detectors cooperate: one sees
 * every dispatched touch and records fling position and speed, and the other, attached to the
 * original note header, resizes, toggles or hides that area.
 */
package com.albeto.android.hanatalk.note.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.albeto.android.common.network.http.multipart.FilePart;
import com.albeto.android.common.network.socket.SocketConstants;
import com.albeto.android.common.transfer.UploadRun;
import com.albeto.android.common.util.ActivityUtils;
import com.albeto.android.common.util.FileUtils;
import com.albeto.android.common.util.LayoutUtils;
import com.albeto.android.common.util.StringUtils;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.common.util.log.LoggerInfo;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.common.data.EmployeeSelectInfo;
import com.albeto.android.hanatalk.common.data.EmployeeSelectInfo_cc;
import com.albeto.android.hanatalk.common.data.HttpResult;
import com.albeto.android.hanatalk.common.data.TotalUsedCapacityResult;
import com.albeto.android.hanatalk.common.data.TotalUsedCapacityTask;
import com.albeto.android.hanatalk.common.ui.BaseActivity;
import com.albeto.android.hanatalk.common.ui.CommonWebView;
import com.albeto.android.hanatalk.common.ui.DialogCreator;
import com.albeto.android.hanatalk.common.ui.EmployeeSelectActivity;
import com.albeto.android.hanatalk.common.ui.NonLinkWebViewClient;
import com.albeto.android.hanatalk.common.util.ParameterUtils;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.note.data.NoteInfoParcel;
import com.albeto.android.hanatalk.note.data.NoteWritingInfoItem;
import com.albeto.android.hanatalk.note.data.NoteWritingInfoResult;
import com.albeto.android.hanatalk.note.data.NoteWritingInfoTask;
import com.albeto.android.hanatalk.note.data.NoteWritingInfoWriteBody;
import com.albeto.android.hanatalk.note.data.NoteWritingResult;
import com.albeto.android.hanatalk.note.data.NoteWritingTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Hosts both the new-note and the resend flow; isResend picks between them by whether the
 * launching intent carries a note_info extra. It listens for clicks, for touches and gestures on
 * the original note header, and for soft keyboard changes reported by NoteWritingLayout.
 */
public class NoteWritingActivity extends BaseActivity implements View.OnClickListener, GestureDetector.OnGestureListener,
		View.OnTouchListener, NoteWritingLayout.OnKeyboardChangedListener {
	/** 拍摄 */
	public static final int CAPTURE_IMAGE_REQUEST_CODE = 1;

	/**
	 * Request code for recording a video; unlike image capture, the result path comes from the
	 * returned intent's data URI.
	 */
	public static final int CAPTURE_VIDEO_REQUEST_CODE = 2;
	/** 选择照片 */
	public static final int SELECT_IMAGE_REQUEST_CODE = 3;
	/** 选择视频 */
	public static final int SELECT_VIDEO_REQUEST_CODE = 4;
	/** 其他文件 */
	public static final int SELECT_COMMON_ATTACHMENT_REQUEST_CODE = 5;
	/** 收件参照请求代码 */
	private static final int RECEIEVER_REQUEST_CODE = 100;
	/**
	 * Request code for picking CC recipients; its result is handled like RECEIEVER_REQUEST_CODE
	 * but fills the _cc fields.
	 */
	private static final int RECEIEVER_REQUEST_CODE_cc = 324324;
	/** 收件参照修改请求代码 */
	private static final int RECEIEVER_MODIFY_REQUEST_CODE = 200;
	/**
	 * Request code for editing an existing CC list in NoteReceiveEmployeeListActivity.
	 */
	private static final int RECEIEVER_MODIFY_REQUEST_CODE_cc = 324325;
	private static final String GRAY_F5F7F8 = "#f5f7f8";
	/** 上传文件大小限制 */
	private static final int MAX_ATTACHMENT_FILE_SIZE = 30 * 1024 * 1024;
	/** 保留请求代码 */
	private static final int RESERVATION_REQUEST_CODE = 300;
	/** 原邮件区域距离顶端的距离 */
	private static final double ORIGINAL_NOTE_TOP_MARGIN_DP = 44;
	/** 邮件标题布局 */
	private RelativeLayout mTitleLayout;
	/** 메모 기본 레이아웃 */
	private NoteWritingLayout mWritingLayout;
	/** 메모 타이틀 */
	private RelativeLayout mTitleBar;
	/** 邮件标题文本 */
	private EditText mTitleText;
	/** 邮件标题文本截断文本 */
	private TextView mTitleEllipsizeText;
	/** 输入框 */
	private EditText mInputBox;
	/** 输入框滚动布局 */
	private ScrollView mInputScrollView;

	/**
	 * Rows that open recipient picking or editing for To and CC; onClick opens the picker when the
	 * matching count is below 1 and the list editor otherwise.
	 */
	private RelativeLayout mEmployeeSetView;
	private RelativeLayout mEmployeeSetView_cc;

	/** 원문 레이아웃 */
	private RelativeLayout mOriginalNoteLayout;
	/** 原邮件顶端区域(有按钮的那块) */
	private RelativeLayout mOriginalNoteTopLayout;
	/** 原邮件区域中得checkbox按钮 */
	private CheckBox mOriginalNoteCheckbox;
	/** checkbox按钮点击响应区域 */
	private RelativeLayout moriginalNoteCheckLayout;
	/**
	 * Container whose layout height sets how much of the original note shows; a height of 0 counts
	 * as hidden in isOriginalNoteVisible. It is looked up only in initReSend.
	 */
	private RelativeLayout mOriginalNoteWebViewLayout;
	/** 原邮件区域（WebView） */
	private CommonWebView mOriginalNoteWebView;

	/** 添加收件参照人个数的文本 */
	private TextView mEmployeeCountText;
	private TextView mEmployeeCountText_cc;
	/** 添加收件参照人的按钮 */
	private ImageView mAddEmployee;
	private ImageView mAddEmployee_cc;
	/** 收件参照的人员信息传输对象 */
	private ArrayList<EmployeeInfoParcel> mEmployeeParcel;
	/**
	 * CC recipients as last received from the intent, the info response or a picker result; passed
	 * to the list editor when the CC list is changed.
	 */
	private ArrayList<EmployeeInfoParcel> mEmployeeParcel_cc;
	/** 查询邮件信息任务 */
	private NoteWritingInfoTask mNoteWritingInfoTask;

	/**
	 * Quota lookup started from onResume and onTicketUpdate; its result can end writing through a
	 * no-capacity dialog.
	 */
	private TotalUsedCapacityTask mTotalUsedCapacityTask;

	/** 发送邮件任务 */
	private NoteWritingTask mNoteWritingTask;

	/** 发送按钮 */
	private Button mSendButton;
	/** 收件人列表显示文本 */
	private TextView mReceivedEmployeeText;
	private TextView mReceivedEmployeeText_cc;
	/**
	 * Id-to-recipient map handed to EmployeeSelectInfo.setMap; keyed by employee id, so a repeated
	 * id keeps a single entry.
	 */
	private HashMap<String, EmployeeInfoParcel> mEmployeeParcelMap;
	private HashMap<String, EmployeeInfoParcel> mEmployeeParcelMap_cc;
	/** 记录邮件ID */
	private String mNoteSeq;
	/**
	 * Set on every configuration change and consumed by the next onKeyboardShown, which then
	 * returns without moving the title bar or collapsing the original note.
	 */
	private boolean mIsConfigurationChanged;

	/** 添加的参与者个数 */
	private int mEmployeeCount;
	/**
	 * CC count; with the To count it decides in finishEvent whether leaving needs confirmation,
	 * but setSendButton looks only at mEmployeeCount.
	 */
	private int mEmployeeCount_cc;
	/**
	 * Created only in initReSend and fed from the original note header's onTouch, so it exists
	 * whenever that listener is attached; drives resizing, toggling and fling-hiding of the
	 * original note.
	 */
	private GestureDetector mDetector;
	/**
	 * Sees every touch through dispatchTouchEvent before any view does, so the fling position and
	 * speed it stores are already updated when mDetector reports a fling for the same release.
	 */
	private GestureDetector mFlingDetector;
	/** 停止手势时候的Y坐标 */
	private float mLastY;
	/**
	 * Vertical fling speed in pixels per second recorded by mFlingDetector; onFling hides the
	 * original note only when it is positive, meaning a downward fling.
	 */
	private float mVelocityY;

	/**
	 * Rebuilt by initAnimations on every toggle: slides the original note up from a third of the
	 * display height to its resting place.
	 */
	private Animation mOriginalNoteViewVisibleAnimation;
	/**
	 * Slides the original note down by its height at the moment initAnimations ran, which is why
	 * it is rebuilt before each use.
	 */
	private Animation mOriginalNoteViewGoneAnimation;
	/**
	 * Launching intent, read in initViews and by isResend.
	 */
	private Intent mIntent;

	/** 预约发送时间显示 */
	private TextView mNoteReservationTime;
	/** 预约按钮 */
	private CheckBox mReservationCheck;

	/**
	 * Attachment icon on the title row; shown when the original note has attachments and toggled
	 * with the include-original checkbox.
	 */
	private ImageView mAttachmentItemImage;
	/**
	 * Set once the original note info lists at least one attachment; until then the
	 * include-original checkbox leaves the attachment icon alone.
	 */
	private boolean mIsHasAttachment;

	/** 写信类型 */
	private String mNoteWritingType;

	/**
	 * Where the camera writes a captured photo; from API 24 it holds a bare absolute path instead
	 * of a file URI, and in both cases getPath yields the file path read after capture.
	 */
	private Uri mCaptureOutputUri;
	/**
	 * Dialog listing uploaded attachments for deletion; the delete handler dismisses and clears it
	 * once the list is empty.
	 */
	private AlertDialog mDeleteAttachmentDialog = null;
	/**
	 * Attachments uploaded in this session with their server indexes; changed only inside
	 * UI-thread runnables, and its size caps further uploads at 10.
	 */
	private ArrayList<UploadFileList> mUploadFileList = new ArrayList<>();
	/** 附件id */
	private String mAttachKey;
	/**
	 * Upload threads hold this lock while checking mAttachKey and starting either an upload or an
	 * attach id request.
	 */
	private final Object mAttachKeyLock = new Object();

	/**
	 * Opening: the container gets its default height when the slide starts, and the editor's
	 * bottom margin is matched to the laid-out height when it ends, so text is not hidden behind
	 * the note.
	 */
	Animation.AnimationListener mVisibleAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			setOriginalNoteWebViewHeight(getDefaultOriginalNoteHeight());
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			setInputScrollViewBottomMargin(mOriginalNoteWebViewLayout.getHeight());
		}
	};
	/**
	 * Closing mirrors opening: the editor margin drops to the header height at the start, and the
	 * container collapses to 0 at the end so the content is seen moving out first.
	 */
	Animation.AnimationListener mHideAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			setInputScrollViewBottomMargin(0);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			setOriginalNoteWebViewHeight(0);
		}
	};
	/**
	 * Progress dialog shared by upload and delete; created and dismissed on the UI thread, and a
	 * non-null value stops a second one from being created.
	 */
	private ProgressDialog mProDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// NoteWritingLayout is the content root and also reports soft keyboard changes, which
		// onResume subscribes to.
		mWritingLayout = new NoteWritingLayout(this, null);
		setContentView(mWritingLayout);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// blockChild comes from BaseActivity; while it is set, no quota request is made and no
		// keyboard listener is added.
		if (blockChild)
			return;

		requestTotalUsedCapa();
		// Paired with the removal in onPause, so keyboard callbacks arrive only while the activity
		// is resumed.
		mWritingLayout.addKeyboardStateChangedListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		mIsConfigurationChanged = true;

		// The original note views exist only in resend mode, so there is nothing to rescale
		// otherwise; the flag above is still set first.
		if (!isResend())
			return;

		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int topMargin = LayoutUtils.dpToPixel(getWindowManager(), ORIGINAL_NOTE_TOP_MARGIN_DP);
		// Available height and width both subtract the top margin and twice the original note
		// header height from the layout's measured size.
		int height = mWritingLayout.getMeasuredHeight() - topMargin - getResources().getDimensionPixelSize(R.dimen.original_note_top_height) * 2;
		int width = mWritingLayout.getMeasuredWidth() - topMargin - getResources().getDimensionPixelSize(R.dimen.original_note_top_height) * 2;

		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				// rect.top is the top of the visible window frame, added back in portrait.
				height += rect.top;

				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				// In landscape the gap between display width and the layout's bottom edge is added
				// as soft key height.
				int softkeyHeight = getWindowManager().getDefaultDisplay().getWidth() - mWritingLayout.getBottom();
				height += softkeyHeight;

				break;
		}

		// Keeps the note's share of space: current container height divided by available height,
		// times available width. Example: 400 px in an available height of 1000 with width 600
		// gives 240 px.
		int webViewHeight = (int)((float)((RelativeLayout.LayoutParams)mOriginalNoteWebViewLayout.getLayoutParams()).height / (float)height * width);

		// Clamped at 0 so a negative result collapses the note instead of giving an invalid layout
		// height.
		webViewHeight = webViewHeight < 0 ? 0 : webViewHeight;
		setInputScrollViewBottomMargin(webViewHeight);
		setOriginalNoteWebViewHeight(webViewHeight);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pending requests are cancelled whenever the screen leaves the foreground; onResume
		// restarts only the quota check.
		AdvancedAsyncTask.cancel(mTotalUsedCapacityTask, true);
		AdvancedAsyncTask.cancel(mNoteWritingInfoTask, true);
		AdvancedAsyncTask.cancel(mNoteWritingTask, true);
		mWritingLayout.removeKeyboardStateChangedListener(this);
	}

	private void initViews() {

		mIntent = getIntent();
		mEmployeeParcel = new ArrayList<>();
		// Recipients preset by the caller; the extra is read again only when present, so a missing
		// extra leaves the empty list instead of null.
		ArrayList<EmployeeInfoParcel> tempArrayList = mIntent.getParcelableArrayListExtra("note_recieve_employee");
		if (tempArrayList != null) {
			mEmployeeParcel = mIntent.getParcelableArrayListExtra("note_recieve_employee");
		}

		StringBuilder builder = new StringBuilder();
		mEmployeeParcelMap = new HashMap<>();
		if (mIntent != null && mEmployeeParcel != null) {
			ArrayList<String> employeeList = new ArrayList<>();
			for (EmployeeInfoParcel employee : mEmployeeParcel) {
				builder.append(employee.getName() + "; ");
				mEmployeeParcelMap.put(employee.getId(), employee);
				// EmployeeSelectInfo holds the selection statically; requestSendNote reads the To
				// list from it, not from mEmployeeParcel.
				EmployeeSelectInfo.setMap(mEmployeeParcelMap);

				ArrayList<String> arrayList = new ArrayList<>();
				arrayList.add(employee.getId());
				employeeList.add(employee.getId());
				// Each iteration passes a list with just this employee's id; the full id list is
				// passed after the loop only when is_serveral_employee is true.
				EmployeeSelectInfo.setMapKey(arrayList);
				mEmployeeCount++;
			}

			if (mIntent.getBooleanExtra("is_serveral_employee", false)) {
				EmployeeSelectInfo.setMapKey(employeeList);
			}
		}

		mReceivedEmployeeText = (TextView)findViewById(R.id.note_write_recieved_employee);
		// Names are shown as A; B; with a trailing separator.
		mReceivedEmployeeText.setText(builder.toString());

		mEmployeeParcel_cc = new ArrayList<>();
		ArrayList<EmployeeInfoParcel> tempArrayList_cc = mIntent.getParcelableArrayListExtra("note_recieve_employee_cc");
		if (tempArrayList_cc != null) {
			mEmployeeParcel_cc = mIntent.getParcelableArrayListExtra("note_recieve_employee_cc");
		}

		StringBuilder builder_cc = new StringBuilder();
		mEmployeeParcelMap_cc = new HashMap<>();
		if (mIntent != null && mEmployeeParcel_cc != null) {
			for (EmployeeInfoParcel employee : mEmployeeParcel_cc) {
				builder_cc.append(employee.getName() + "; ");
				mEmployeeParcelMap_cc.put(employee.getId(), employee);
				EmployeeSelectInfo_cc.setMap(mEmployeeParcelMap_cc);

				ArrayList<String> arrayList = new ArrayList<>();
				arrayList.add(employee.getId());
				// CC has no multi-recipient flag, so the key list is only ever set per employee
				// here.
				EmployeeSelectInfo_cc.setMapKey(arrayList);
				mEmployeeCount_cc++;
			}
		}

		mReceivedEmployeeText_cc = (TextView)findViewById(R.id.note_write_recieved_employee_cc);
		mReceivedEmployeeText_cc.setText(builder_cc.toString());

		mTitleBar = (RelativeLayout)findViewById(R.id.note_title_bar);
		mTitleLayout = (RelativeLayout)findViewById(R.id.note_title_layout);
		mTitleLayout.setOnClickListener(this);
		findViewById(R.id.back_ib).setOnClickListener(this);

		mTitleEllipsizeText = (TextView)findViewById(R.id.note_title_ellipsize);
		mTitleEllipsizeText.setOnClickListener(this);
		// Taps on the shortened title are also forwarded to the real EditText; returning false
		// lets the click listener still run.
		mTitleEllipsizeText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				mTitleText.dispatchTouchEvent(motionEvent);

				return false;
			}
		});

		mTitleText = (EditText)findViewById(R.id.note_box_write_title);
		mTitleText.setEllipsize(TextUtils.TruncateAt.END);
		// Mirrors the title into the ellipsized view on every edit, so the focus listener below
		// can copy it back unchanged.
		mTitleText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// While typing in landscape with the keyboard up, the title bar slides away to
				// free space.
				if (mWritingLayout.isSoftKeyboardVisible() && isLandscape())
					hideTitleBar();
				setSendButton();

				mTitleEllipsizeText.setText(mTitleText.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mTitleText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On losing focus the editable title is swapped back for the single-line
				// ellipsized view.
				if (!hasFocus) {
					mTitleText.setVisibility(View.GONE);
					mTitleText.setText((mTitleEllipsizeText.getText()));
					mTitleEllipsizeText.setVisibility(View.VISIBLE);
				}
			}
		});
		// The title starts in its ellipsized form; a click on the title row switches to editing.
		mTitleText.setVisibility(View.GONE);

		mInputBox = (EditText)findViewById(R.id.note_input_box);
		mInputBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mWritingLayout.isSoftKeyboardVisible() && isLandscape())
					hideTitleBar();
				setSendButton();


			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mInputScrollView = (ScrollView)findViewById(R.id.note_writing_scrollview);

		mSendButton = (Button)findViewById(R.id.note_send_button);
		mSendButton.setOnClickListener(this);
		// Starts disabled; setSendButton and the text watchers enable it once a recipient and some
		// text exist.
		mSendButton.setEnabled(false);

		mAddEmployee = (ImageView)findViewById(R.id.note_add_employee);
		mAddEmployee.setOnClickListener(this);

		mEmployeeSetView = (RelativeLayout)findViewById(R.id.note_write_employee_sett_view);
		mEmployeeSetView.setOnClickListener(this);

		mEmployeeCountText = (TextView)findViewById(R.id.note_box_write_employee_count);
		mEmployeeCountText.setText("" + mEmployeeCount);

		mEmployeeSetView_cc = (RelativeLayout)findViewById(R.id.note_write_employee_sett_view_cc);
		mEmployeeSetView_cc.setOnClickListener(this);
		mAddEmployee_cc = (ImageView)findViewById(R.id.note_add_employee_cc);
		mAddEmployee_cc.setOnClickListener(this);
		mEmployeeCountText_cc = (TextView)findViewById(R.id.note_box_write_employee_count_cc);
		mEmployeeCountText_cc.setText("" + mEmployeeCount_cc);

		mAttachmentItemImage = (ImageView)findViewById(R.id.note_write_hasAttachment_image);

		mFlingDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mWritingLayout.isSoftKeyboardVisible() && isLandscape())
					showTitleBar();
				return super.onScroll(e1, e2, distanceX, distanceY);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Stored for mDetector's onFling, which reads these instead of its own arguments;
				// the event here is the one passed to the activity's dispatchTouchEvent.
				mLastY = e2.getY();
				mVelocityY = velocityY;
				return false;
			}
		});

		if (isResend()) {
            initReSend();
        }

		setSendButton();

		mReservationCheck = (CheckBox)findViewById(R.id.note_reservation_cb);
		mReservationCheck.setOnClickListener(this);
		mNoteReservationTime = (TextView)findViewById(R.id.note_reservation_time);

		findViewById(R.id.note_add_attach).setOnClickListener(this);
		findViewById(R.id.attach_count_rl).setOnClickListener(this);
		findViewById(R.id.note_write_attach).setOnClickListener(this);
	}

	private void initReSend() {
		NoteInfoParcel noteInfo = (NoteInfoParcel)mIntent.getParcelableExtra("note_info");
		// The message id becomes the noteSedRcvSeq parameter for both the info request and the
		// send.
		mNoteSeq = Integer.toString(noteInfo.getMsgId());
		mNoteWritingType = noteInfo.getMsgType();

		// The activity itself is the gesture listener; its onDown, onScroll, onSingleTapUp and
		// onFling act on the original note.
		mDetector = new GestureDetector(this, this);
		mOriginalNoteLayout = (RelativeLayout)findViewById(R.id.original_note_layout);
		mOriginalNoteLayout.setVisibility(View.VISIBLE);
		mOriginalNoteTopLayout = (RelativeLayout)findViewById(R.id.original_note_top);
		mOriginalNoteTopLayout.setOnClickListener(this);
		mOriginalNoteTopLayout.setOnTouchListener(this);
		mOriginalNoteCheckbox = (CheckBox)findViewById(R.id.original_note_checkbox);
		// Original content is included by default; the checkbox is changed only through the
		// surrounding area's click handler.
		mOriginalNoteCheckbox.setChecked(true);
		mOriginalNoteCheckbox.setFocusable(false);
		mOriginalNoteCheckbox.setClickable(false);
		moriginalNoteCheckLayout = (RelativeLayout) findViewById(R.id.original_note_checkbox_area);
		moriginalNoteCheckLayout.setOnClickListener(this);

		mOriginalNoteWebViewLayout = (RelativeLayout)findViewById(R.id.original_note_webview_layout);
		mOriginalNoteWebView = (CommonWebView)findViewById(R.id.original_note_webview);
		mOriginalNoteWebView.setVerticalScrollBarEnabled(true);
		mOriginalNoteWebView.setHorizontalScrollBarEnabled(true);
		mOriginalNoteWebView.setClickable(false);
		mOriginalNoteWebView.setFocusable(false);
		mOriginalNoteWebView.setWebViewClient(new NonLinkWebViewClient());
		mOriginalNoteWebView.setBackgroundColor(Color.WHITE);

		RelativeLayout.LayoutParams scrollLayoutParams = (RelativeLayout.LayoutParams)mInputScrollView
				.getLayoutParams();
		// Leaves room below the editor for the original note header, which stays visible even when
		// the note is collapsed.
		scrollLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.original_note_top_height);
		mInputScrollView.setLayoutParams(scrollLayoutParams);
		// The web view is filled and opened by responseNoteWritingInfo when this request
		// completes.
		requestNoteWritingInfo();
	}

	private boolean isLandscape() {
		// Rotation 90 or 270 counts as landscape, whatever the device's natural orientation.
		int rotation = getWindowManager().getDefaultDisplay().getOrientation();

		return (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180);
	}

	private boolean isResend() {
		return mIntent != null && mIntent.hasExtra("note_info");
	}

	private void showTitleBar() {
		// Only slides in when fully hidden, so repeated scroll events do not restart it.
		if (mTitleBar.getVisibility() == View.GONE) {
			setTitleBarAnimation(-1, 0, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					mTitleBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}

	private void hideTitleBar() {
		if (mTitleBar.getVisibility() == View.VISIBLE) {
			setTitleBarAnimation(0, -1, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mTitleBar.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}

	private void setTitleBarAnimation(int fromY, int toY, Animation.AnimationListener listener) {
		// Any running or pending animation on the bar blocks a new one, so show and hide never
		// overlap.
		if (mTitleBar.getAnimation() != null)
			return;

		// Y values are fractions of the bar's own height: 0 to -1 moves it up by its full height,
		// -1 to 0 brings it back.
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, fromY,
                TranslateAnimation.RELATIVE_TO_SELF, toY);
		animation.setDuration(200);
		animation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
		animation.setAnimationListener(listener);
		animation.setFillEnabled(true);
		mTitleBar.startAnimation(animation);
	}

	private void setVisivleAttachmentImage() {
		if (mIsHasAttachment)
			mAttachmentItemImage.setVisibility(View.VISIBLE);
	}

	private void setHideAttachmentIamge() {
		if (mIsHasAttachment)
			mAttachmentItemImage.setVisibility(View.GONE);
	}

	private void requestTotalUsedCapa() {
		// Without a valid session ticket no request is made; onTicketUpdate retries once a ticket
		// arrives.
		if (!SessionManager.isTicketValid) {
			return;
		}
		List<NameValuePair> pairs = ParameterUtils.createParams();
		mTotalUsedCapacityTask = new TotalUsedCapacityTask(this);
		mTotalUsedCapacityTask.setTaskListener(this);
		mTotalUsedCapacityTask.execute(pairs);
	}

	private void responseTotalUsedCapa(TotalUsedCapacityResult result) {
		HttpResult httpResult = result.getResult();
		// A failed HTTP check shows the system error and leaves the stored limits unchanged.
		if (!SessionManager.checkHttpResult(this, httpResult)) {
			Logger.w(LoggerInfo.getInstance().getClassAndMethodName(), "httpResult : " + httpResult);
			showSystemErrorDialog(false, false);
			return;
		}
		// The limits are stored globally before hasCapacity evaluates them.
		UserConstants.setLimitedCapa(result.getCapa().getLimitedCapa());
		UserConstants.setTotalUsedCapa(result.getCapa().getTotalUsedCapa());
		// 0 means enough space; 1 shows a dialog whose button leaves the screen; 2 only warns.
		switch (UserConstants.hasCapacity()) {
			case 0:
				break;
			case 1:
				DialogCreator.createNoCapacityLeftDialog(this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						writeFinish();
					}
				}).show();
				break;
			case 2:
				DialogCreator.createAlmostUsedCapacityLeftDialog(this, null).show();
				break;
		}
	}

	private void requestNoteWritingInfo() {
		// Unlike the quota request, this starts from empty params and adds the defaults after the
		// note-specific values.
		List<NameValuePair> pairs = ParameterUtils.createEmptyParams();
		pairs.add(new BasicNameValuePair("writeMode", mNoteWritingType));
		pairs.add(new BasicNameValuePair("noteSedRcvSeq", mNoteSeq));
		pairs.add(new BasicNameValuePair("defaultLanguage", UserConstants.getLanguageCode()));
		ParameterUtils.addDefaultParams(pairs);
		mNoteWritingInfoTask = new NoteWritingInfoTask(this, true);
		mNoteWritingInfoTask.setTaskListener(this);
		mNoteWritingInfoTask.execute(pairs);
	}

	private void responseNoteWritingInfo(NoteWritingInfoResult result) {
		if (result != null) {
			// FAIL shows the generic system error, ALERT shows the server's message, and any other
			// result is treated as success.
			if ("FAIL".equals(result.getResult())) {
				if (result != null) {
					Logger.w(LoggerInfo.getInstance().getClassAndMethodName(), "result.getResult() : "
							+ result.getResult());
				}
				showSystemErrorDialog(false, false);

				return;
			}

			if ("ALERT".equals(result.getResult())) {
				NoteErrorPopup.getInstance().setPopup(this, result.getErrorCode(), result.getMessage());

				return;
			}
		} else {
			showSystemErrorDialog(false, false);
			return;
		}

        StringBuilder builder = new StringBuilder();
        NoteWritingInfoWriteBody writeBody = result.getWriteBody();
        ArrayList<String> employeeList = new ArrayList<String>();

        // Recipients of the original note are appended to any taken from the intent, so counts add
        // up rather than restart.
        for (NoteWritingInfoItem toItem : writeBody.getToList()) {
            EmployeeInfoParcel employee = new EmployeeInfoParcel();
            employee.setId(toItem.getUserId());
            employee.setName(toItem.getUserName());
            builder.append(employee.getName() + "; ");
            mEmployeeParcel.add(employee);
            mEmployeeParcelMap.put(employee.getId(), employee);
            EmployeeSelectInfo.setMap(mEmployeeParcelMap);
            employeeList.add(employee.getId());
            // Here the same growing id list is passed each time, so after the loop it holds every
            // To recipient of the original note.
            EmployeeSelectInfo.setMapKey(employeeList);
            mEmployeeCount++;
        }
        mReceivedEmployeeText.setText(builder);
        mEmployeeCountText.setText("" + mEmployeeCount);


		StringBuilder builder_cc = new StringBuilder();
		ArrayList<String> employeeList_cc = new ArrayList<String>();

		for (NoteWritingInfoItem ccItem : writeBody.getCCList()) {
			EmployeeInfoParcel employee = new EmployeeInfoParcel();
			employee.setId(ccItem.getUserId());
			employee.setName(ccItem.getUserName());
			builder_cc.append(employee.getName() + "; ");
			mEmployeeParcel_cc.add(employee);
			mEmployeeParcelMap_cc.put(employee.getId(), employee);
			EmployeeSelectInfo_cc.setMap(mEmployeeParcelMap_cc);
			employeeList_cc.add(employee.getId());
			EmployeeSelectInfo_cc.setMapKey(employeeList_cc);
			mEmployeeCount_cc++;
		}
		mReceivedEmployeeText_cc.setText(builder_cc);
		mEmployeeCountText_cc.setText("" + mEmployeeCount_cc);

		// Later uploads in doFileUpload reuse this attach id instead of requesting a new one.
		mAttachKey = writeBody.getAttachId();
		mTitleText.setText(StringUtils.replaceBracket(writeBody.getNoteTtl()));
		mTitleEllipsizeText.setText(StringUtils.replaceBracket(writeBody.getNoteTtl()));

		// When the original note has attachments, both title views get a right margin to leave
		// room for the attachment icon.
		if (writeBody.getAttachFileInfoList().size() > 0) {
			mAttachmentItemImage.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mTitleEllipsizeText.getLayoutParams();
			params.rightMargin = getResources().getDimensionPixelSize(R.dimen.note_title_right_margin);
			mTitleEllipsizeText.setLayoutParams(params);

			RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)mTitleText.getLayoutParams();
			titleParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.note_title_right_margin);
			mTitleText.setLayoutParams(titleParams);

			mIsHasAttachment = true;
		}

		// A viewport meta header is prepended so the HTML body shows at scale 1.0 and cannot be
		// zoomed out below it.
		mOriginalNoteWebView
				.loadDataWithBaseURL(null, "<head><meta name='viewport' content='initial-scale=1.0, minimum-scale=1.0' /></head>" + writeBody.getNoteContent(), "text/html", "UTF-8", null);
		setOriginalNoteViewVisibleAnimation();
	}

	private void requestSendNote() {
		List<NameValuePair> pairs = ParameterUtils.createEmptyParams();

        StringBuilder builder = new StringBuilder();
        // Builds Name<id> entries joined by ';' with no trailing separator, e.g. A<a1>;B<b2>, in
        // the order of the static key list.
        for (int i = 0; i < EmployeeSelectInfo.getMapKey().size(); i++) {
            builder.append(EmployeeSelectInfo.getMap().get(EmployeeSelectInfo.getMapKey().get(i)).getName());
            builder.append("<");
            builder.append(EmployeeSelectInfo.getMap().get(EmployeeSelectInfo.getMapKey().get(i)).getId());
            builder.append(">");
            if (i == EmployeeSelectInfo.getMapKey().size() - 1) break;
            builder.append(";");
        }


		// ccIdList is added only when a CC key list exists, while toIdList is always added.
		if(EmployeeSelectInfo_cc.getMapKey() != null) {
			StringBuilder builder_cc = new StringBuilder();
			for (int i = 0; i < EmployeeSelectInfo_cc.getMapKey().size(); i++) {
				builder_cc.append(EmployeeSelectInfo_cc.getMap().get(EmployeeSelectInfo_cc.getMapKey().get(i)).getName());
				builder_cc.append("<");
				builder_cc.append(EmployeeSelectInfo_cc.getMap().get(EmployeeSelectInfo_cc.getMapKey().get(i)).getId());
				builder_cc.append(">");
				if (i == EmployeeSelectInfo_cc.getMapKey().size() - 1) break;
				builder_cc.append(";");
			}
			pairs.add(new BasicNameValuePair("ccIdList", builder_cc.toString()));
		}

		Linkify.addLinks(mInputBox, Linkify.WEB_URLS);
        // Literal <br> typed by the user is dropped first, then each newline becomes <br>; a,
        // <br>, newline, b is sent as a<br>b.
        String noteContent = mInputBox.getText().toString().replaceAll("<br>", "");
        noteContent = noteContent.replaceAll("\n", "<br>");

		pairs.add(new BasicNameValuePair("toIdList", builder.toString()));
		pairs.add(new BasicNameValuePair("noteTtl", mTitleText.getText().toString()));
		pairs.add(new BasicNameValuePair("noteContent", noteContent));
		pairs.add(new BasicNameValuePair("attachId", mAttachKey));
		pairs.add(new BasicNameValuePair("includeOriginalNoteYn", isIncludeOriginalNote()));
		pairs.add(new BasicNameValuePair("noteSedRcvSeq", mNoteSeq));

		String reservationTime = mNoteReservationTime.getText().toString();
		// Any non-blank reservation text means a scheduled send; onActivityResult writes it as
		// yyyy-MM-dd HH:mm:ss.
		if (reservationTime != null && !reservationTime.isEmpty() && !reservationTime.trim().isEmpty()) {
			// Pattern Z formats the device default time zone's offset, such as +0900; the GMT
			// calendar only supplies the current instant.
			SimpleDateFormat format = new SimpleDateFormat("Z");
			Date time = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
			String timeZoneStr = format.format(time);
			// The sign, then two hour digits and two minute digits, are cut from the offset.
			String tmTpCd = timeZoneStr.substring(0, 1);

			int hour = Integer.parseInt(timeZoneStr.substring(1, 3));

			int minute = Integer.parseInt(timeZoneStr.substring(3, 5));
			String minuteString;
			if (minute == 0) {
				minuteString = String.format("%s%d", tmTpCd, hour);
			} else {
				// Minutes are scaled by 5/3 with integer division, so +0530 gives hour 5 and
				// minute 50, sent as +5.50, while +0900 is sent as +9.
				minute = minute * 5 / 3;
				minuteString = String.format("%s%d.%d", tmTpCd, hour, minute);
			}
			tmTpCd = minuteString;

			pairs.add(new BasicNameValuePair("rsvDsphYn", "Y"));
			pairs.add(new BasicNameValuePair("rsvDsphYmdt", reservationTime));
			pairs.add(new BasicNameValuePair("tmTpCd", tmTpCd));
		} else {
			// Unscheduled sends still carry all three keys, with null time and zone values.
			pairs.add(new BasicNameValuePair("rsvDsphYn", "N"));
			pairs.add(new BasicNameValuePair("rsvDsphYmdt", null));
			pairs.add(new BasicNameValuePair("tmTpCd", null));
		}

		ParameterUtils.addDefaultParams(pairs);
		mNoteWritingTask = new NoteWritingTask(this);
		mNoteWritingTask.setTaskListener(this);
		mNoteWritingTask.execute(pairs);
	}

	private void responseSendNote(NoteWritingResult result) {
		// An empty result code is handled like FAIL; success closes the screen through
		// writeFinish.
		String resultCode = result.getResult();
		if (TextUtils.isEmpty(resultCode) || "FAIL".equals(resultCode)) {
			Logger.w(LoggerInfo.getInstance().getClassAndMethodName(), "resultCode : " + resultCode);

			showSystemErrorDialog(false, false);
		} else if ("ALERT".equals(result.getResult())) {
			NoteErrorPopup.getInstance().setPopup(this, result.getErrorCode(), result.getMessage());
		} else {
			writeFinish();
		}
	}

	/**
	 * Pairs a local file path with the index the server returned for it; the index is what
	 * deleteAttachment needs, and the path is used for names and size totals.
	 */
	private class UploadFileList {
		private String filePath;
		private int realIndex;

		private UploadFileList(String filePath, int realIndex) {
			this.filePath = filePath;
			this.realIndex = realIndex;
		}
	}

	public void writeFinish() {
		ActivityUtils.hideKeyPad(this, mInputBox);

		// The selection holders are static and outlive this activity; every exit routed through
		// writeFinish clears both.
		EmployeeSelectInfo.resetNoteConstants();
		EmployeeSelectInfo_cc.resetNoteConstants();
		finish();
	}

	private void setSendButton() {
		// Sending needs at least one To recipient and a non-empty title or body; CC recipients
		// alone never enable the button.
		if (mEmployeeCount <= 0) {
			mSendButton.setEnabled(false);
		} else {
			if (mTitleText.getText().length() > 0 || mInputBox.getText().length() > 0) {
				mSendButton.setEnabled(true);
			} else {
				mSendButton.setEnabled(false);
			}
		}
	}

	/** 是否包含原邮件内容 */
	private String isIncludeOriginalNote() {
		// Outside resend mode the checkbox is never looked up, so the answer is N.
		if (mOriginalNoteCheckbox != null && mOriginalNoteCheckbox.isChecked()) {
			return "Y";
		} else {
			return "N";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.attach_count_rl:
			case R.id.note_add_attach:
				// Positions in upload_file_select map to: 0 take photo, 1 record video, 2 pick
				// image, 3 pick video, 4 any openable file.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setItems(R.array.upload_file_select, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								File file = FileUtils.getOutputMediaFile(NoteWritingActivity.this, "image");
								mCaptureOutputUri = Uri.fromFile(file);

								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

								// From API 24 file URIs cannot be handed to other apps, so the
								// camera gets a FileProvider content URI with read and write
								// grants, while the stored URI keeps the plain path for reading
								// back.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									Uri imageUri = FileProvider.getUriForFile(NoteWritingActivity.this,
											"com.albeto.android.hanatalk.provider", file);
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
									mCaptureOutputUri = Uri.parse(file.getAbsolutePath());
								} else {
									intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureOutputUri);
								}
								// Quality 0 requests the low-quality setting.
								intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
								startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);
								break;
							case 1:
								intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
								startActivityForResult(intent, CAPTURE_VIDEO_REQUEST_CODE);
								break;
							case 2:
								intent = new Intent(Intent.ACTION_PICK);
								intent.setType("image/*");
								startActivityForResult(intent, SELECT_IMAGE_REQUEST_CODE);
								break;
							case 3:
								intent = new Intent(Intent.ACTION_PICK);
								intent.setType("video/*");
								startActivityForResult(intent, SELECT_VIDEO_REQUEST_CODE);
								break;
							case 4:
								intent = new Intent(Intent.ACTION_GET_CONTENT);
								intent.setType("*/*");
								intent.addCategory(Intent.CATEGORY_OPENABLE);
								startActivityForResult(intent, SELECT_COMMON_ATTACHMENT_REQUEST_CODE);
								break;
							default:
								break;
						}
						dialog.dismiss();
					}
				});

				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				break;
			case R.id.back_ib:
				// The header back button goes through the same check as the hardware back key.
				finishEvent();
				break;

			// 添加收件参照
			case R.id.note_add_employee:
				Intent intent = new Intent(NoteWritingActivity.this, EmployeeSelectActivity.class);
				intent.putExtra("employee_select_chat", false);
				startActivityForResult(intent, RECEIEVER_REQUEST_CODE);
				break;

			case R.id.note_add_employee_cc:
				intent = new Intent(NoteWritingActivity.this, EmployeeSelectActivity.class);
				intent.putExtra("isCC", true);
				intent.putExtra("employee_select_chat", false);
				startActivityForResult(intent, RECEIEVER_REQUEST_CODE_cc);
				break;

			case R.id.note_reservation_cb:
				if (mReservationCheck.isChecked()) {
					startActivityForResult(new Intent(this, SettingsReservationActivity.class), RESERVATION_REQUEST_CODE);
				} else {
					mNoteReservationTime.setText("");
				}
				break;
			case R.id.note_send_button:
				// At least one of the static To or CC key lists must exist; the button's enabled
				// state already requires a To recipient.
				if (EmployeeSelectInfo.getMapKey() != null || EmployeeSelectInfo_cc.getMapKey() != null) {
					requestSendNote();
				}
				break;
			case R.id.note_title_ellipsize:
			case R.id.note_title_layout:
				// Switches to the editable title with the cursor at its end and opens the
				// keyboard; the focus listener switches back.
				mTitleEllipsizeText.setVisibility(View.GONE);
				mTitleText.setVisibility(View.VISIBLE);
				mTitleText.setSelection(mTitleText.getText().length());
				mTitleText.requestFocus();
				ActivityUtils.showKeyPad(this, mTitleText);
				break;
			case R.id.note_write_attach:
				// With nothing uploaded, no delete dialog is shown.
				if (mUploadFileList.isEmpty()) {
					return;
				}
				ListView listView = new ListView(this);
				listView.setAdapter(new AttachmentDeleteAdapter());

				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.chat_attachment);
				builder.setView(listView);
				// The positive button has no listener and only closes the dialog.
				builder.setPositiveButton(R.string.inquiry, null);
				mDeleteAttachmentDialog = builder.create();
				mDeleteAttachmentDialog.show();
				break;
			// 修改收件参照
			case R.id.note_write_employee_sett_view:
				// With no To recipients the picker opens directly; otherwise the current list goes
				// to the list editor, whose result replaces it.
				if (mEmployeeCount < 1) {
					intent = new Intent(this, EmployeeSelectActivity.class);
					startActivityForResult(intent, RECEIEVER_REQUEST_CODE);
				} else {
					intent = new Intent(this, NoteReceiveEmployeeListActivity.class);
					intent.putExtra("reciever_activity_request", mEmployeeParcel);
					startActivityForResult(intent, RECEIEVER_MODIFY_REQUEST_CODE);
				}
				break;
			case R.id.note_write_employee_sett_view_cc:
				if (mEmployeeCount_cc < 1) {
					intent = new Intent(this, EmployeeSelectActivity.class);
					intent.putExtra("isCC", true);
					startActivityForResult(intent, RECEIEVER_REQUEST_CODE_cc);
				} else {
					intent = new Intent(this, NoteReceiveEmployeeListActivity.class);
					intent.putExtra("isCC", true);
					intent.putExtra("reciever_activity_request", mEmployeeParcel_cc);
					startActivityForResult(intent, RECEIEVER_MODIFY_REQUEST_CODE_cc);
				}
				break;
			case R.id.original_note_checkbox_area:
				// The checkbox itself is not clickable, so this area toggles it and the attachment
				// icon together.
				if (mOriginalNoteCheckbox.isChecked()) {
					mOriginalNoteCheckbox.setChecked(false);
					setHideAttachmentIamge();
				} else {
					mOriginalNoteCheckbox.setChecked(true);
					setVisivleAttachmentImage();
				}
				break;
			default:
				break;
		}
	}

	// -----------------------------------------------------------------------------

	/**
	 * 初始化截取手势需要使用的动画
	 */
	private void initAnimations() {
		// ABSOLUTE values are pixels: the note starts a third of the display height below its
		// place and slides to 0 in 300 ms.
		mOriginalNoteViewVisibleAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, getDefaultOriginalNoteHeight(), Animation.ABSOLUTE, 0);
		mOriginalNoteViewVisibleAnimation.setDuration(300);
		mOriginalNoteViewVisibleAnimation.setFillBefore(false);
		mOriginalNoteViewVisibleAnimation.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.decelerate_interpolator));
		mOriginalNoteViewVisibleAnimation.setAnimationListener(mVisibleAnimationListener);

		mOriginalNoteViewGoneAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, getCurrentOriginalNoteWebViewHeight());
		mOriginalNoteViewGoneAnimation.setDuration(300);
		mOriginalNoteViewGoneAnimation.setFillEnabled(true);
		mOriginalNoteViewGoneAnimation.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.decelerate_interpolator));
		mOriginalNoteViewGoneAnimation.setAnimationListener(mHideAnimationListener);
	}

	private void setOriginalNoteViewVisibleAnimation() {
		initAnimations();

		// A visible note (height above 0) slides out and a hidden one slides in; both animations
		// were just rebuilt, so their distances are current.
		if (!isOriginalNoteVisible()) {
			mOriginalNoteViewVisibleAnimation.reset();
			mOriginalNoteLayout.startAnimation(mOriginalNoteViewVisibleAnimation);
		} else {
			mOriginalNoteViewGoneAnimation.reset();
			mOriginalNoteLayout.startAnimation(mOriginalNoteViewGoneAnimation);
		}
	}

	/**
	 * 修改原邮件布局的Height
	 */
	private void setOriginalNoteWebViewHeight(int height) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mOriginalNoteWebViewLayout
				.getLayoutParams();
		layoutParams.height = height;
		mOriginalNoteWebViewLayout.setLayoutParams(layoutParams);
	}

	// ------------------------------------原邮件尺寸获取------------------------------------

	/**
	 * 获取当前原邮件的高度
	 *
	 * @return 获取当前WebView的高度
	 */
	private int getCurrentOriginalNoteWebViewHeight() {
		return mOriginalNoteWebViewLayout.getHeight();
	}

	/**
	 * 获取默认的原邮件的高度
	 *
	 * @return 返回默认的原邮件高度
	 */
	private int getDefaultOriginalNoteHeight() {
		// Example: a 1920 px display height gives 640 px.
		return getWindowManager().getDefaultDisplay().getHeight() / 3;
	}

	/**
	 * 原邮件区域是否可见
	 *
	 * @return 原邮件区域是否可见
	 */
	private boolean isOriginalNoteVisible() {
		if (getCurrentOriginalNoteWebViewHeight() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 改变文字输入区域的距离底端距离
	 */
	private void setInputScrollViewBottomMargin(int bottomMargin) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mInputScrollView.getLayoutParams();
		// The header height is always added, so passing 0 leaves exactly room for the original
		// note header; e.g. 300 with a 132 px header gives 432.
		bottomMargin += getResources().getDimensionPixelSize(R.dimen.original_note_top_height);
		layoutParams.bottomMargin = bottomMargin;
		mInputScrollView.setLayoutParams(layoutParams);
	}

	// -------------------------------确定文本区域当前位置及大小
	// -------------------------------

	/**
	 * 获取文本输入区域的下边距
	 */
	private int getInputBoxBottomMargin() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mInputScrollView.getLayoutParams();
		return params.bottomMargin;
	}

	/**
	 * 获取文本区中剩余内容高度
	 */
	private int getRemainNoteContentSize() {
		View contentView = mInputScrollView.getChildAt(0);
		// Content height below the visible bottom, plus the header height. Example: content 2000,
		// scroll 500, view 1000 and header 100 give 600.
		return contentView.getHeight() - (mInputScrollView.getScrollY() + mInputScrollView.getHeight())
				+ getResources().getDimensionPixelSize(R.dimen.original_note_top_height);
	}

	// ----------------------------------------------------------------------

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		int mEmployeeTotalCount;
		StringBuilder builder;

		// Every cancelled or failed result returns here; a cancelled reservation also clears the
		// checkbox and time so no schedule is sent.
		if (resultCode != RESULT_OK) {
			if (requestCode == RESERVATION_REQUEST_CODE) {
				mReservationCheck.setChecked(false);
				mNoteReservationTime.setText("");
			}

			return;
		}

		switch (requestCode) {
			case RESERVATION_REQUEST_CODE:
				// Fallback when the extra is missing: now, rounded down to a 10-minute boundary of
				// the epoch clock, plus 10 minutes, so 10:37:15 becomes 10:40:00.
				long time = data.getLongExtra("SETTINGS_RESERVATION_TIME", System.currentTimeMillis() / 10L / 60L / 1000L * 10L * 60L * 1000L + 10L * 60L * 1000L);
				// Same text that requestSendNote sends as rsvDsphYmdt, formatted in the device
				// default time zone.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				mNoteReservationTime.setText(format.format(time));
				break;
			// -----------------------------------添加收件参照-----------------------------------------

			case RECEIEVER_REQUEST_CODE:
				// The returned list replaces the old one; the count restarts at 0 and is rebuilt
				// by counting it.
				mEmployeeCount = 0;
				mEmployeeParcel = null;
				mEmployeeParcel = data
						.getParcelableArrayListExtra("note_writing_activity_request");
				if (mEmployeeParcel == null) {
					return;
				}
				mEmployeeTotalCount = mEmployeeParcel.size();
				builder = new StringBuilder();
				for (int i = 0; i < mEmployeeTotalCount; i++) {
					builder.append(mEmployeeParcel.get(i).getName() + "; ");
					mEmployeeCount++;
				}
				mEmployeeCountText.setText(mEmployeeCount + "");
				mReceivedEmployeeText.setText(builder.toString());
				setSendButton();
				break;

			case RECEIEVER_REQUEST_CODE_cc:
				mEmployeeCount_cc = 0;
				mEmployeeParcel_cc = null;
				mEmployeeParcel_cc = data
						.getParcelableArrayListExtra("note_writing_activity_request");
				if (mEmployeeParcel_cc == null) {
					return;
				}
				mEmployeeTotalCount = mEmployeeParcel_cc.size();
				builder = new StringBuilder();
				for (int i = 0; i < mEmployeeTotalCount; i++) {
					builder.append(mEmployeeParcel_cc.get(i).getName() + "; ");
					mEmployeeCount_cc++;
				}
				mEmployeeCountText_cc.setText(mEmployeeCount_cc + "");
				mReceivedEmployeeText_cc.setText(builder.toString());
				setSendButton();
				break;

			// Same as the picker result, but reads the extra returned by
			// NoteReceiveEmployeeListActivity.
			case RECEIEVER_MODIFY_REQUEST_CODE:
				mEmployeeCount = 0;
				mEmployeeParcel = null;
				mEmployeeParcel = data
						.getParcelableArrayListExtra("reciever_activity_request");
				if (mEmployeeParcel == null) {
					return;
				}
				mEmployeeTotalCount = mEmployeeParcel.size();
				builder = new StringBuilder();
				for (int i = 0; i < mEmployeeTotalCount; i++) {
					builder.append(mEmployeeParcel.get(i).getName() + "; ");
					mEmployeeCount++;
				}
				mEmployeeCountText.setText(mEmployeeCount + "");
				mReceivedEmployeeText.setText(builder.toString());
				setSendButton();
				break;

			case RECEIEVER_MODIFY_REQUEST_CODE_cc:
				mEmployeeCount_cc = 0;
				mEmployeeParcel_cc = null;
				mEmployeeParcel_cc = data
						.getParcelableArrayListExtra("reciever_activity_request");
				if (mEmployeeParcel_cc == null) {
					return;
				}
				mEmployeeTotalCount = mEmployeeParcel_cc.size();
				builder = new StringBuilder();
				for (int i = 0; i < mEmployeeTotalCount; i++) {
					builder.append(mEmployeeParcel_cc.get(i).getName() + "; ");
					mEmployeeCount_cc++;
				}
				mEmployeeCountText_cc.setText(mEmployeeCount_cc + "");
				mReceivedEmployeeText_cc.setText(builder.toString());
				setSendButton();
				break;
			case CAPTURE_IMAGE_REQUEST_CODE:
			case CAPTURE_VIDEO_REQUEST_CODE:
				Uri captureUri;
				// A photo's location is known in advance; a video's comes back as the result's
				// data URI.
				if (requestCode == CAPTURE_IMAGE_REQUEST_CODE) {
					captureUri = mCaptureOutputUri;
				} else {
					captureUri = data.getData();
				}
				if (captureUri != null) {
					String capturePath;
					if (requestCode == CAPTURE_IMAGE_REQUEST_CODE) {
						capturePath = mCaptureOutputUri.getPath();
					} else {
						capturePath = FileUtils.getAbsolutePath(this, captureUri);
					}
					if (capturePath != null && !capturePath.isEmpty()) {
						doFileUpload(new File(capturePath));
					} else {
						Toast.makeText(this, R.string.popup_message_device_not_support_attachment_file_type,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case SELECT_IMAGE_REQUEST_CODE:
			case SELECT_VIDEO_REQUEST_CODE:
			case SELECT_COMMON_ATTACHMENT_REQUEST_CODE:
				if (data == null || data.getData() == null) {
					Toast.makeText(this, R.string.popup_message_device_not_support_attachment_file_type,
							Toast.LENGTH_SHORT).show();
				} else {
					// A null or empty resolved path is reported as an unsupported file type.
					String filePath = FileUtils.getAbsolutePath(this, data.getData());
					// Paths starting with http point at web albums, which are refused with their
					// own message.
					if (filePath != null && filePath.startsWith("http")) {
						Toast.makeText(this, R.string.chat_attachment_web_album_attach_error_message,
								Toast.LENGTH_LONG).show();
					} else {
						if (filePath != null && !filePath.isEmpty()) {
							File file = new File(filePath);
							doFileUpload(file);
						} else {
							Toast.makeText(this, R.string.popup_message_device_not_support_attachment_file_type,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Callable from any thread: the work is posted to the UI thread, the progress dialog is closed
	 * if showing, and the message is toasted.
	 */
	private void attachSendFail(final int message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProDialog != null) {
					if (mProDialog.isShowing()) {
						mProDialog.dismiss();
						mProDialog = null;
					}
				}
				Toast.makeText(NoteWritingActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private boolean isExceedAttachFileListSize(File currentFile) {
		// Sums the sizes of files already uploaded this session and adds the new file's length.
		// Example: 20 MiB uploaded plus a 12 MiB file is 32 MiB, above the 30 MiB limit, so it is
		// refused.
		long fileSize = 0;
		for (UploadFileList entity : mUploadFileList) {
			fileSize += FileUtils.getFileSize(entity.filePath);
		}
		// A null file counts as exceeding; an unreadable file passes this check without being
		// added to the sum.
		if (currentFile == null) {
			return true;
		} else {
			if (!currentFile.canRead()) {
				return false;
			}
			fileSize += currentFile.length();
			return (fileSize > MAX_ATTACHMENT_FILE_SIZE);
		}
	}


	private void doFileUpload(final File file) {
		// Missing files are refused before the size and count checks.
		if (file == null || !file.exists()) {
			Toast.makeText(this, R.string.popup_message_device_not_support_attachment_file_type, Toast.LENGTH_SHORT).show();
			return;
		}
		if (isExceedAttachFileListSize(file)) {
			Toast.makeText(this, R.string.chat_attachment_max_length_toast, Toast.LENGTH_SHORT).show();
			return;
		}
		// At most 10 files per note: the tenth upload is allowed, the eleventh refused.
		if (mUploadFileList.size() >= 10) {
			Toast.makeText(this, R.string.max_limited_attachment_count, Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Under the lock a thread either reuses the known attach id or asks UploadRun
					// for one, stores it in mAttachKey and uploads with it.
					synchronized (mAttachKeyLock) {
					if (mAttachKey != null && !mAttachKey.isEmpty()) {
						requestUpload(mAttachKey);
					} else {
						UploadRun.getAttachId(new UploadRun.OnGetAttachIdResult() {
							@Override
							public void onResult(String keyRslt) {
								try {
									mAttachKey = keyRslt;
									requestUpload(keyRslt);
								} catch (Exception e) {
									attachSendFail(R.string.chat_attachment_status_send_fail);
								}
							}
						});
					}
					}
				} catch (Exception e) {
					attachSendFail(R.string.chat_attachment_status_send_fail);
				}
			}

			// Runs on the worker thread: the blocking upload happens here, and only dialog and
			// list updates are posted to the UI thread.
			private void requestUpload(String attachKey) throws Exception {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mProDialog == null) {
							mProDialog = new ProgressDialog(NoteWritingActivity.this);
							mProDialog.setMessage(getString(R.string.loading));
							mProDialog.show();
						}
					}
				});
				final int realIndex = UploadRun.requestFileUploadToNote(file, attachKey, new FilePart.FilePartProgressListener() {

					@Override
					public void onProgress(long processed, long total, long percent) {

					}
				});
				// A returned index of 0 or less is treated as failure.
				if (realIndex <= 0) {
					attachSendFail(R.string.chat_attachment_status_send_fail);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Added inside a UI-thread runnable so the list is only changed on
							// that thread.
							mUploadFileList.add(new UploadFileList(file.getAbsolutePath(), realIndex));
							reFreshFileAttachList();
						}
					});
				}
				// Posted after both the success and the failure path; the null check covers the
				// case where attachSendFail already dismissed the dialog.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mProDialog != null) {
							mProDialog.dismiss();
							mProDialog = null;
						}
					}
				});
			}
		}).start();
	}

	private void reFreshFileAttachList() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Rebuilds the name summary and count from the whole list.
				String str = "";
				for (UploadFileList entity : mUploadFileList) {
					str += FileUtils.getFileName(entity.filePath) + "; ";
				}
				((TextView)findViewById(R.id.note_write_attach)).setText(str);
				((TextView)findViewById(R.id.note_box_write_attach_count)).setText(mUploadFileList.size() + "");
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press of back only starts tracking; finishEvent runs on release if the press
		// was not canceled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			finishEvent();

			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	private void finishEvent() {
		// Leaves without asking only when title, body and both recipient counts are empty.
		if (!(mTitleText.getText().length() > 0 || mInputBox.getText().length() > 0) && mEmployeeCount <= 0 && mEmployeeCount_cc <= 0)	{
			writeFinish();
		} else {
			showWriteCancelDialog();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches mFlingDetector before normal dispatch, whichever view handles it.
		mFlingDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// When the finger lifts, the editor's bottom margin is synced to the note's current
		// height.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (isOriginalNoteVisible()) {
				setInputScrollViewBottomMargin(getCurrentOriginalNoteWebViewHeight());
			}
		}
		return mDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// A touch on the header takes focus from the body; the margin then shrinks by the content
		// remaining below the view, with the header height added back.
		mInputBox.clearFocus();
		int remainNoteContentSize = getRemainNoteContentSize();
		// Example: margin 432 and a remaining size of 500 give -68, so the margin falls to 0 plus
		// the header height.
		remainNoteContentSize = getInputBoxBottomMargin() - remainNoteContentSize;

		if (remainNoteContentSize > 0) {
			setInputScrollViewBottomMargin(remainNoteContentSize);
		} else {
			setInputScrollViewBottomMargin(0);
		}
		// Undoes the GONE set in onKeyboardShown so the note can be dragged open again.
		mOriginalNoteWebViewLayout.setVisibility(View.VISIBLE);

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		ActivityUtils.hideKeyPad(this, mInputBox);
		setOriginalNoteViewVisibleAnimation();
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		ActivityUtils.hideKeyPad(this, mInputBox);

		// The touch Y relative to the header view is the offset: dragging below the header's top
		// shrinks the note and moves it down by that amount.
		int totalScroll = (int)e2.getY();

		// Refuses moves that would push the note layout above its parent's top.
		if (mOriginalNoteLayout.getTop() + totalScroll < 0) {
			return false;
		}
		RelativeLayout.LayoutParams webViewLayoutParams = (RelativeLayout.LayoutParams)mOriginalNoteWebViewLayout
				.getLayoutParams();
		webViewLayoutParams.height -= totalScroll;

		// Clamped at 0, and the editor margin then returns to the header height.
		if (webViewLayoutParams.height < 0) {
			webViewLayoutParams.height = 0;
			setInputScrollViewBottomMargin(0);
		}

		mOriginalNoteWebViewLayout.setLayoutParams(webViewLayoutParams);

		// Moves the view at once with layout(); the next layout pass places it again from the new
		// params.
		mOriginalNoteLayout.layout(mOriginalNoteLayout.getLeft(), mOriginalNoteLayout.getTop() + totalScroll,
				mOriginalNoteLayout.getRight(), mOriginalNoteLayout.getBottom());
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Ignores flings released above two thirds of the display height; a 1920 px display needs
		// a release below 1280 px.
		if (mLastY < getDefaultOriginalNoteHeight() * 2) {
			return false;
		}

		// Only a downward fling hides the note, with the same listener as the hide toggle but over
		// 200 ms.
		if (mVelocityY > 0) {
			Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, getCurrentOriginalNoteWebViewHeight());
			animation.setDuration(200);
			animation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
			animation.setAnimationListener(mHideAnimationListener);
			animation.setFillEnabled(true);
			mOriginalNoteLayout.startAnimation(animation);
		}
		return false;
	}

	@Override
	public void onKeyboardShown() {
		// The first keyboard-shown report after a configuration change is skipped and clears the
		// flag.
		if (mIsConfigurationChanged) {
			mIsConfigurationChanged = false;
			return;
		}

		if (isLandscape()) {
			hideTitleBar();
		} else {
			showTitleBar();
		}

		// In resend mode the original note collapses and is hidden while typing; onDown makes it
		// visible again.
		if (isResend()) {
			setInputScrollViewBottomMargin(0);
			setOriginalNoteWebViewHeight(0);
			mOriginalNoteWebViewLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onKeyboardHidden() {
		// The title bar is shown again in both orientations.
		if (isLandscape()) {
			showTitleBar();
		} else {
			showTitleBar();
		}
	}

	//------------------------------NetworkCallback------------------------------

	@Override
	public void onAsyncTaskComplete(AdvancedAsyncTask< ? , ? , ? > task, Object result) {
		// A null result goes through the same path as a task error.
		if (result == null) {
			onAsyncTaskError(task);
			return;
		}

		if (task instanceof NoteWritingTask) {
			NoteWritingResult noteResult = (NoteWritingResult)result;

			// An expired ticket is handled by SessionManager and the response is dropped.
			if (SessionManager.checkTicketExpired(this, noteResult.getErrorCode())) {
				return;
			}

			responseSendNote(noteResult);
		} else if (task instanceof NoteWritingInfoTask) {
			NoteWritingInfoResult noteResult = (NoteWritingInfoResult)result;

			if (SessionManager.checkTicketExpired(this, noteResult.getErrorCode())) {
				return;
			}

			responseNoteWritingInfo(noteResult);
		} else if (task instanceof TotalUsedCapacityTask) {
			TotalUsedCapacityResult capacityResult = (TotalUsedCapacityResult)result;

			// Unlike the other two, the quota result passes its result field rather than an error
			// code to the expiry check.
			if (SessionManager.checkTicketExpired(this, capacityResult.getResult())) {
				return;
			}
			responseTotalUsedCapa(capacityResult);
		}
	}

	@Override
	public void onAsyncTaskCancelled(AdvancedAsyncTask< ? , ? , ? > task) {
		// A cancelled send keeps the screen open; a cancelled info or quota request closes it
		// through writeFinish.
		if (task instanceof NoteWritingTask) {

		} else if (task instanceof NoteWritingInfoTask) {
			writeFinish();
		} else if (task instanceof TotalUsedCapacityTask) {
			writeFinish();
		}
	}

	@Override
	public void onAsyncTaskError(AdvancedAsyncTask< ? , ? , ? > task) {
		// Every task error shows the same network error dialog.
		showNetworkErrorDialog(false, false);
		if (task instanceof NoteWritingTask) {
		} else if (task instanceof NoteWritingInfoTask) {
		} else if (task instanceof TotalUsedCapacityTask) {
		}
	}

	@Override
	public void onSocketError(int command, int errorCode, String errorMessage) {
		// No network gets its own dialog; any other socket error gets the general network one.
		if (errorCode == SocketConstants.ERROR_NO_NETWORK) {
			showNoNetworkErrorDialog(false, true);
		} else {
			showNetworkErrorDialog(false, true);
		}
	}//------------------------------------------------------------------------------


	@Override
	public void onTicketUpdate() {
		// A refreshed ticket retries the quota check that requestTotalUsedCapa skips without one.
		requestTotalUsedCapa();
	}

	private void showWriteCancelDialog() {
		// Yes discards the draft through writeFinish; No leaves the screen as it is.
		DialogCreator.createTwoButtonDialog(this, android.R.drawable.ic_dialog_alert, R.string.popup_title_message_write_cancel, R.string.popup_msg_message_write_cancel, R.string.popup_btn_yes, R.string.popup_btn_no, true, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				writeFinish();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}, null).show();
	}

	private class AttachmentDeleteAdapter extends BaseAdapter {
		/**
		 * Each delete button carries its row position as a tag; the entry is looked up by it and,
		 * after the server confirms, removed by object rather than by index.
		 */
		View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final UploadFileList entity = mUploadFileList.get((Integer)v.getTag());
				if (mProDialog == null) {
					mProDialog = new ProgressDialog(NoteWritingActivity.this);
					mProDialog.setMessage(getString(R.string.chat_attachment_status_send_cancel));
					mProDialog.show();
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The server deletion uses the shared attach id and the file's server
							// index; false or an exception goes through attachSendFail.
							if (UploadRun.deleteAttachment(mAttachKey, entity.realIndex)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mUploadFileList.remove(entity);
										reFreshFileAttachList();
										notifyDataSetChanged();
										mProDialog.dismiss();
										mProDialog = null;
										// When the last file is removed the list dialog closes
										// itself.
										if (mUploadFileList.isEmpty()) {
											mDeleteAttachmentDialog.dismiss();
											mDeleteAttachmentDialog = null;
										}
									}
								});
							} else {
								attachSendFail(R.string.chat_attachment_status_send_fail);
							}
						} catch (Exception e) {
							attachSendFail(R.string.chat_attachment_status_send_fail);
						}
					}
				}).start();
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.attachment_delete, parent, false);
			}
			TextView name_tv = (TextView)convertView.findViewById(R.id.filename_tv);
			name_tv.setText(FileUtils.getFileName(mUploadFileList.get(position).filePath));
			ImageView delete_ib = (ImageView)convertView.findViewById(R.id.delete_ib);
			delete_ib.setOnClickListener(onDeleteClickListener);
			// Set on every bind because rows are recycled and a reused row must point at its new
			// position.
			delete_ib.setTag(position);
			return convertView;
		}

		@Override
		public int getCount() {
			return mUploadFileList.size();
		}

		@Override
		public Object getItem(int position) {
			return mUploadFileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

}
