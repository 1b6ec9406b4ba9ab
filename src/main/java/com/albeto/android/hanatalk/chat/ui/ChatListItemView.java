/*
 * Renders one row of the chat list, choosing between a message bubble (text, sticker or file
 * attachment) and an info line from the bound item's numeric type. bind is the entry point: it
 * aligns the bubble right for the user's own messages and left for others, sets date, time,
 * spinner and resend controls from the item's send state and failure count, and hands attachments
 * to bindAttachmentView. Child views are looked up once in onFinishInflate, so bind must only run
 * after inflation. File controls share one click listener that updates the item's file status and
 * forwards to an OnFileItemClickListener, while resend taps go straight to the hosting
 * ChatListActivity.
 */
package com.albeto.android.hanatalk.chat.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeto.android.common.util.DateTimeUtils;
import com.albeto.android.common.util.FileUtils;
import com.albeto.android.common.util.StringUtils;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.chat.data.ChatStickerManager;
import com.albeto.android.hanatalk.common.util.ChatFileTransferUtils;
import com.albeto.android.hanatalk.common.util.FileSizeFormatUtils;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.settings.data.ChatMessageSize;

import java.util.Locale;

/**
 * A row view can be bound to different items over time, so each branch of bind sets the
 * visibility, background and listener of every widget it depends on instead of relying on defaults
 * from the layout.
 */
public class ChatListItemView extends LinearLayout {

	private FrameLayout mInfoLayout;
	private TextView mInfo;

	private LinearLayout mMessageView;
	private LinearLayout mMessageBG;
	private LinearLayout mResendCountLayout;
	private TextView mMessage;
	private ImageView mSticker;
	private TextView mName;
	private TextView mDate;
	private TextView mTime;
	private ProgressBar mProgressBar;
	private Button mResendBtn;
	private TextView mResendCount;

	private LinearLayout mFileLayout;
	private ImageView mFileThumbImage;
	private TextView mFileInfoText;
	private LinearLayout mFileStatusLayout;
	private TextView mFileStatusText;
	private TextView mFileDownloadRetry;
	private RelativeLayout mFileProgressBarLayout;
	private ProgressBar mFileProgressBar;
	private ImageButton mCancelButton;
	private RelativeLayout mFileFailMessageLayout;
	private TextView mFileFialMessage;

	/**
	 * The item from the latest bind call; the click handlers read and change it, so they always
	 * act on whatever item the row currently shows.
	 */
	private ChatListItem mItem;

	public ChatListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatListItemView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mInfoLayout = (FrameLayout) findViewById(R.id.chat_info_layout);
		mInfo = (TextView) findViewById(R.id.chat_info);

		mMessageView = (LinearLayout) findViewById(R.id.chat_list_item);
		mMessageBG = (LinearLayout) findViewById(R.id.chat_message_bg);
		mResendCountLayout = (LinearLayout) findViewById(R.id.chat_resend_count_layout);
		mMessage = (TextView) findViewById(R.id.chat_message);
		mSticker = (ImageView) findViewById(R.id.chat_sticker);
		setChatMessageSize();

		mName = (TextView) findViewById(R.id.chat_name);
		mDate = (TextView) findViewById(R.id.chat_date);
		mTime = (TextView) findViewById(R.id.chat_time);
		mProgressBar = (ProgressBar) findViewById(R.id.chat_progress);
		mResendBtn = (Button) findViewById(R.id.chat_resend_btn);
		mResendCount = (TextView) findViewById(R.id.chat_resend_count_text);

		initAttachmentLayout();
	}

	/**
	 * The alignment methods pad mFileLayout and bind hides or shows the fail message layout for
	 * every message type, so these lookups have to finish before the first bind.
	 */
	private void initAttachmentLayout() {
		mFileLayout = (LinearLayout) findViewById(R.id.chat_attachment);
		mFileThumbImage = (ImageView) findViewById(R.id.chat_list_attachment_item_file_thumb_image);
		mFileInfoText = (TextView) findViewById(R.id.chat_list_attachment_item_file_info_text);

		mFileStatusLayout = (LinearLayout) findViewById(R.id.chat_list_attachment_item_file_status_layout);
		mFileStatusText = (TextView) findViewById(R.id.chat_list_attachment_item_file_status_text);
		mFileDownloadRetry = (TextView) findViewById(R.id.chat_list_attachment_item_file_download_retry);

		mFileProgressBarLayout = (RelativeLayout) findViewById(R.id.chat_list_attachment_item_progress_layout);
		mFileProgressBar = (ProgressBar) findViewById(R.id.chat_list_attachment_item_progress);
		mCancelButton = (ImageButton) findViewById(R.id.chat_list_attachment_download_cancel_button);

		mFileFailMessageLayout = (RelativeLayout) findViewById(R.id.chat_attachment_fail_message);
		mFileFialMessage = (TextView) findViewById(R.id.chat_list_attachment_fail_message);
	}

	/**
	 * Applies the user's saved chat text size, converted by ChatMessageSize into the value passed
	 * to setTextSize; the null check lets a layout without a chat_message view skip it.
	 */
	private void setChatMessageSize() {
		int size = UserConstants.getChatMessageSize();

		if (mMessage != null) {
			mMessage.setTextSize(ChatMessageSize.getChatMessageSizePixel(size));
		}
	}

	/**
	 * Lays out a received message: shows the sender name, pins the bubble to the parent's left
	 * edge and places date and time to its right. A fresh wrap-content LayoutParams replaces the
	 * bubble's current one, so other rules it carried are dropped, whereas alignMessageToRight
	 * edits the existing params. Rules are cleared by passing 0, which removes what the opposite
	 * alignment may have set on an earlier bind.
	 */
	private void alignMessageToLeft(boolean hasBg) {
		mName.setVisibility(View.VISIBLE);

		mMessageView.setGravity(Gravity.LEFT);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

		mMessageBG.setLayoutParams(params);
		if (hasBg) {
			mMessageBG.setBackgroundResource(R.drawable.chatlist_radius_receivebox);
		} else {
			mMessageBG.setBackgroundResource(0);
		}

		// Received bubbles take the left-side padding dimension; text, sticker and file content
		// all get the same padding so whichever one is visible sits the same way inside the
		// bubble.
		Resources r = getResources();
		int left_padding = r.getDimensionPixelSize(R.dimen.chat_message_left_padding);
		int top_padding = r.getDimensionPixelSize(R.dimen.chat_message_top_padding);
		int right_padding = r.getDimensionPixelSize(R.dimen.chat_message_default_padding);
		int bottom_padding = r.getDimensionPixelSize(R.dimen.chat_message_bottom_padding);
		mMessage.setPadding(left_padding, top_padding, right_padding, bottom_padding);
		mSticker.setPadding(left_padding, top_padding, right_padding, bottom_padding);
		mFileLayout.setPadding(left_padding, top_padding, right_padding, bottom_padding);

		RelativeLayout.LayoutParams dateParams = (RelativeLayout.LayoutParams) mDate.getLayoutParams();
		dateParams.addRule(RelativeLayout.LEFT_OF, 0);
		dateParams.addRule(RelativeLayout.RIGHT_OF, R.id.chat_message_bg);
		mDate.setLayoutParams(dateParams);

		RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) mTime.getLayoutParams();
		timeParams.addRule(RelativeLayout.LEFT_OF, 0);
		timeParams.addRule(RelativeLayout.RIGHT_OF, R.id.chat_message_bg);
		mTime.setLayoutParams(timeParams);

		// Received messages never show send progress or resend controls.
		mProgressBar.setVisibility(View.GONE);
		mResendBtn.setVisibility(View.GONE);
		mResendCountLayout.setVisibility(View.GONE);
	}

	/**
	 * Mirror of alignMessageToLeft for the user's own messages: hides the name, pins the bubble
	 * right and puts date and time on its left. It leaves the spinner and resend views alone
	 * because bind sets them from the send state straight afterwards.
	 */
	private void alignMessageToRight(boolean hasBg) {
		mName.setVisibility(View.GONE);

		mMessageView.setGravity(Gravity.RIGHT);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMessageBG.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		mMessageBG.setLayoutParams(params);

		if (hasBg) {
			mMessageBG.setBackgroundResource(R.drawable.chatlist_radius_sendbox);
		} else {
			mMessageBG.setBackgroundResource(0);
		}

		Resources r = getResources();
		int left_padding = r.getDimensionPixelSize(R.dimen.chat_message_default_padding);
		int top_padding = r.getDimensionPixelSize(R.dimen.chat_message_top_padding);
		int right_padding = r.getDimensionPixelSize(R.dimen.chat_message_right_padding);
		int bottom_padding = r.getDimensionPixelSize(R.dimen.chat_message_bottom_padding);
		mMessage.setPadding(left_padding, top_padding, right_padding, bottom_padding);
		mSticker.setPadding(left_padding, top_padding, right_padding, bottom_padding);
		mFileLayout.setPadding(left_padding, top_padding, right_padding, bottom_padding);

		RelativeLayout.LayoutParams dateParams = (RelativeLayout.LayoutParams) mDate.getLayoutParams();
		dateParams.addRule(RelativeLayout.RIGHT_OF, 0);
		dateParams.addRule(RelativeLayout.LEFT_OF, R.id.chat_message_bg);
		mDate.setLayoutParams(dateParams);

		RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) mTime.getLayoutParams();
		timeParams.addRule(RelativeLayout.RIGHT_OF, 0);
		timeParams.addRule(RelativeLayout.LEFT_OF, R.id.chat_message_bg);
		mTime.setLayoutParams(timeParams);
	}

	/**
	 * Fills the row from item and keeps it for the click handlers. A type outside 1 to 5 only gets
	 * the width limits and otherwise leaves the row as the previous bind left it.
	 */
	public void bind(ChatListItem item) {
		mItem = item;

		Resources r = getResources();
		// Message and file-info widths are capped at screen width minus a margin dimension; for
		// example a 1080 px wide screen with a 200 px margin allows 880 px.
		int width = r.getDisplayMetrics().widthPixels - r.getDimensionPixelSize(R.dimen.chat_message_default_margin);
		mMessage.setMaxWidth(width);
		width = r.getDisplayMetrics().widthPixels - r.getDimensionPixelSize(R.dimen.chat_attachment_default_margin);
		mFileInfoText.setMaxWidth(width);

		// types: 1 chat, 4 sticker, 5 file, 2 and 3 info lines
		if (mItem.mType == 1 || mItem.mType == 4 || mItem.mType == 5) {
			mMessageView.setVisibility(View.VISIBLE);
			mInfoLayout.setVisibility(View.GONE);

			if (mItem.isMine) {
				alignMessageToRight(true);

				// States 1, 2 and 5 show the spinner in place of date and time; 0 and 3 show date
				// and time. State 4 and any other value match no case here and are settled by the
				// check after the switch.
				switch (mItem.mState) {
				case 1:
				case 2:
				case 5:
					mDate.setVisibility(View.GONE);
					mTime.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.VISIBLE);
					mResendBtn.setVisibility(View.GONE);
					mResendCountLayout.setVisibility(View.GONE);
					mResendBtn.setOnClickListener(null);
					break;

				case 0:
				case 3:
					mDate.setVisibility(View.VISIBLE);
					mTime.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
					mResendBtn.setVisibility(View.GONE);
					mResendCountLayout.setVisibility(View.GONE);
					mResendBtn.setOnClickListener(null);
					break;
				}

				// This runs after the switch and overrides it: any failure count shows the resend
				// controls, except in the sending states 1, 2 and 5.
				if (mItem.mState == 4 || (mItem.mFailCount > 0 && mItem.mState != 1 && mItem.mState != 2 && mItem.mState != 5)) {
					// Example: state 3 with mFailCount 2 first shows date and time in the switch,
					// then this block hides them and shows "2" beside the resend button.
					mDate.setVisibility(View.GONE);
					mTime.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.GONE);
					mResendBtn.setVisibility(View.VISIBLE);
					mResendCountLayout.setVisibility(View.VISIBLE);
					mResendCount.setText(Integer.toString(mItem.mFailCount));
					mResendBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDate.setVisibility(View.GONE);
							mTime.setVisibility(View.GONE);
							mProgressBar.setVisibility(View.VISIBLE);
							mResendBtn.setVisibility(View.GONE);
							mResendCountLayout.setVisibility(View.GONE);
							mResendBtn.setOnClickListener(null);

							// Requires the view's context to be a ChatListActivity; any other
							// context makes this cast throw ClassCastException.
							ChatListActivity p = (ChatListActivity) getContext();
							// Attachments are resent from the whole item, while other types are
							// resent from the item's individual fields.
							if (mItem.mType == 5) {
								p.resendAttachmentMessage(mItem);
							} else {
								p.resendMessage(mItem.mId, mItem.mRoomId, mItem.mChatId, mItem.mServerChatId, mItem.mMessage, mItem.mDateTime, mItem.mTransactionKey, mItem.mType);
							}
						}
					});
				}
			} else {
				alignMessageToLeft(true);

				mDate.setVisibility(View.VISIBLE);
				mTime.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mResendBtn.setVisibility(View.GONE);
				mResendCountLayout.setVisibility(View.GONE);
				mResendBtn.setOnClickListener(null);
			}

			mName.setText(mItem.mName);
			mDate.setText(DateTimeUtils.getDateStringTEMP(getContext(), mItem.mDateTime));
			mTime.setText(DateTimeUtils.getTimeStringTEMP(getContext(), mItem.mDateTime));

			if (mItem.mType == 1) {
				mMessage.setVisibility(View.VISIBLE);
				mSticker.setVisibility(View.GONE);
				mFileLayout.setVisibility(View.GONE);
				mFileFailMessageLayout.setVisibility(View.GONE);

				// When the helper returns false the text is set here with auto-linking; otherwise
				// the message view is left as the helper left it.
				if (!StringUtils.makeHashCodeToUrl(mMessage, mItem.mMessage)) {
					mMessage.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
					mMessage.setText(mItem.mMessage);
				}

				mMessage.setTextIsSelectable(true);
			} else if (mItem.mType == 4) {
				mMessage.setVisibility(View.GONE);
				mSticker.setVisibility(View.VISIBLE);
				mFileLayout.setVisibility(View.GONE);
				mFileFailMessageLayout.setVisibility(View.GONE);

				// Stickers draw without the bubble background, and long click on the bubble is
				// turned off for them.
				int res = ChatStickerManager.getSticker(mItem.mMessage);
				mSticker.setBackgroundResource(res);
				mMessageBG.setBackgroundResource(0);

				mMessageBG.setLongClickable(false);
			} else if (mItem.mType == 5) {
				bindAttachmentView(mItem);
			}
		} else if (mItem.mType == 2) {
			// Info rows hide the whole message area and show the item's text in the info layout.
			mMessageView.setVisibility(View.GONE);
			mMessage.setVisibility(View.GONE);
			mSticker.setVisibility(View.GONE);
			mDate.setVisibility(View.GONE);
			mTime.setVisibility(View.GONE);

			mInfoLayout.setVisibility(View.VISIBLE);
			mInfo.setText(mItem.mMessage);
		} else if (mItem.mType == 3) {
			mMessageView.setVisibility(View.GONE);
			mMessage.setVisibility(View.GONE);
			mSticker.setVisibility(View.GONE);
			mDate.setVisibility(View.GONE);
			mTime.setVisibility(View.GONE);

			mInfoLayout.setVisibility(View.VISIBLE);
			mInfo.setText(mItem.mMessage);
		}
	}

	/**
	 * Shows the file row. mFileInfoText starts disabled and is re-enabled only through
	 * setLinkText, and a disabled TextView does not deliver clicks, so the file can be opened only
	 * when a received file is complete. The same enable pattern decides whether the status text
	 * and the retry link react to taps.
	 */
	private void bindAttachmentView(ChatListItem item) {
		mMessage.setVisibility(View.GONE);
		mSticker.setVisibility(View.GONE);
		mFileLayout.setVisibility(View.VISIBLE);
		mFileThumbImage.setVisibility(View.VISIBLE);
		mFileInfoText.setEnabled(false);
		mFileFailMessageLayout.setVisibility(View.GONE);

		mMessageBG.setLongClickable(false);

		Resources r = getResources();

		setFileThumbImage(item);
		setFileInfoText(item);

		if (item.isMine) {
			// For sent files: 4 shows cancelled, 7 adds the fail message and then falls into 5,
			// which shows failed, 6 shows the progress bar, and any other value shows complete.
			switch (item.mFileStatus) {
			case 4:
				mFileProgressBarLayout.setVisibility(View.GONE);
				mFileStatusLayout.setVisibility(View.VISIBLE);
				mFileDownloadRetry.setVisibility(View.GONE);
				mFileStatusText.setEnabled(false);
				mFileStatusText.setText(r.getString(R.string.chat_attachment_status_send_cancel));

				break;
			case 7:
				mFileFailMessageLayout.setVisibility(View.VISIBLE);
				mFileFialMessage.setText(R.string.chat_attachment_status_send_fail_message);
				// fall through
			case 5:
				mFileProgressBarLayout.setVisibility(View.GONE);
				mFileStatusLayout.setVisibility(View.VISIBLE);
				mFileDownloadRetry.setVisibility(View.GONE);
				mFileStatusText.setEnabled(false);
				mFileStatusText.setText(r.getString(R.string.chat_attachment_status_send_fail));

				break;
			case 6:
				mFileProgressBarLayout.setVisibility(View.VISIBLE);
				mFileStatusLayout.setVisibility(View.GONE);

				setProgress(item);

				break;
			default:
				mFileProgressBarLayout.setVisibility(View.GONE);
				mFileStatusLayout.setVisibility(View.VISIBLE);
				mFileDownloadRetry.setVisibility(View.GONE);
				mFileStatusText.setEnabled(false);
				mFileStatusText.setText(r.getString(R.string.chat_attachment_status_send_complete));

				break;
			}
		} else {
			// The downloaded file no longer exists, so offer the download again.
			if ((item.mFileStatus == 1) && !FileUtils.getDownloadedFile(getContext(), item.mFileDownloadUrl).exists()) {
				// This writes back into the item, so later binds also see status 2, which lands in
				// the default branch and offers the download link again.
				item.mFileStatus = 2;
			}

			switch (item.mFileStatus) {
			case 1:
				// Underlining and enabling the file info marks it as tappable, which opens the
				// received file through onFileOpen.
				setLinkText(mFileInfoText, mFileInfoText.getText());

				mFileProgressBarLayout.setVisibility(View.GONE);
				mFileStatusLayout.setVisibility(View.VISIBLE);
				mFileDownloadRetry.setVisibility(View.GONE);
				mFileStatusText.setText(r.getString(R.string.chat_attachment_status_receive_complete));
				mFileStatusText.setEnabled(false);

				break;
			case 4:
				// Cancelled and failed downloads enable the retry link; the status text stays
				// disabled, so only the link responds.
				setLinkText(mFileDownloadRetry, mFileDownloadRetry.getText());

				mFileProgressBarLayout.setVisibility(View.GONE);
				mFileStatusLayout.setVisibility(View.VISIBLE);
				mFileDownloadRetry.setVisibility(View.VISIBLE);
				mFileStatusText.setText(r.getString(R.string.chat_attachment_status_receive_cancel));
				mFileStatusText.setEnabled(false);

				break;
			case 7:
				mFileFailMessageLayout.setVisibility(View.VISIBLE);
				mFileFialMessage.setText(R.string.chat_attachment_status_receive_fail_message);
				// fall through
			case 5:
				setLinkText(mFileDownloadRetry, mFileDownloadRetry.getText());

				mFileProgressBarLayout.setVisibility(View.GONE);
				mFileStatusLayout.setVisibility(View.VISIBLE);
				mFileDownloadRetry.setVisibility(View.VISIBLE);
				mFileStatusText.setText(r.getString(R.string.chat_attachment_status_receive_fail));
				mFileStatusText.setEnabled(false);

				break;
			case 6:
				mFileProgressBarLayout.setVisibility(View.VISIBLE);
				mFileStatusLayout.setVisibility(View.GONE);

				setProgress(item);

				break;
			default:
				mFileProgressBarLayout.setVisibility(View.GONE);
				mFileStatusLayout.setVisibility(View.VISIBLE);
				mFileDownloadRetry.setVisibility(View.GONE);

				// Only this branch enables the status text, so tapping it starts a download
				// through onDownloadClick.
				setLinkText(mFileStatusText, R.string.chat_attachment_status_receive_download);

				break;
			}
		}

		// All four controls share one listener that tells them apart by view id.
		mFileInfoText.setOnClickListener(onClickListener);
		mCancelButton.setOnClickListener(onClickListener);
		mFileDownloadRetry.setOnClickListener(onClickListener);
		mFileStatusText.setOnClickListener(onClickListener);
	}

	private void setFileThumbImage(ChatListItem item) {
		// The thumbnail is picked from the file name's extension.
		int res = ChatFileTransferUtils.getFileThumbResourceId(getContext(), FileUtils.getExtension(item.mFileName));
		mFileThumbImage.setImageResource(res);
	}

	private void setFileInfoText(ChatListItem item) {
		String fileSize = FileSizeFormatUtils.getCanHumanReadFileSize(item.mFileSize);
		String fileName = StringUtils.getEllipsizeFileText(item.mFileName, 50);

		// An empty size string is passed as "" instead of being lowercased, so the info text then
		// shows only the shortened file name.
		String infoText = getResources().getString(R.string.chat_attachment_file_info, fileName, StringUtils.isEmpty(fileSize) ? "" : fileSize.toLowerCase(Locale.getDefault()));
		mFileInfoText.setText(infoText);
	}

	private void setProgress(final ChatListItem item) {
		// new Handler() binds to the calling thread's Looper, so bind must run on a thread that
		// has one, and the progress value is applied on a later pass of that message loop rather
		// than immediately.
		Handler h = new Handler();
		h.post(new Runnable() {

			@Override
			public void run() {
				mFileProgressBar.setProgress((int) item.mProgress);
			}

		});
	}

	/**
	 * Resolves a string resource and then underlines and enables it like any other link text.
	 */
	private void setLinkText(TextView textView, int id) {
		setLinkText(textView, getResources().getString(id));
	}

	private void setLinkText(TextView textView, CharSequence text) {
		// The text is escaped before it is wrapped in HTML, so it is shown as plain text.
		textView.setText(Html.fromHtml("<u>" + TextUtils.htmlEncode(text.toString()) + "</u>"));
		textView.setEnabled(true);
	}

	public void updateFileTransferProgressBar(int value, int maxValue) {
		// Converts value into a percentage; the long cast keeps value times 100 from overflowing
		// an int. For example 30 of 120 gives 3000 / 120 = 25. maxValue must be non-zero, since
		// integer division by zero throws.
		mFileProgressBar.setProgress((int) ((long) value * 100 / maxValue));
	}

	public ChatListItem getItem() {
		return mItem;
	}

	/**
	 * Shared by the four file controls set up in bindAttachmentView; when no
	 * OnFileItemClickListener is set, clicks do nothing and the item's status is left unchanged.
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mOnFileItemClickListener == null) {
				return;
			}

			switch (view.getId()) {
			case R.id.chat_list_attachment_item_file_info_text:
				mOnFileItemClickListener.onFileOpen(mItem);
				break;
			case R.id.chat_list_attachment_download_cancel_button:
				// The status is written into the item before the callback, so a rebind already
				// shows cancelled (4) or in progress (6) before the transfer code reports back.
				mItem.mFileStatus = 4;
				mOnFileItemClickListener.onDownloadCancelClick(mItem);
				break;
			case R.id.chat_list_attachment_item_file_download_retry:
				mItem.mFileStatus = 6;
				mOnFileItemClickListener.onDownloadRetryClick(mItem);
				break;
			case R.id.chat_list_attachment_item_file_status_text:
				mItem.mFileStatus = 6;
				mOnFileItemClickListener.onDownloadClick(mItem);
				break;
			}
		}
	};

	/**
	 * Set through setOnFileItemClickListener; it may stay null, in which case file clicks are
	 * ignored.
	 */
	private OnFileItemClickListener mOnFileItemClickListener;

	public void setOnFileItemClickListener(OnFileItemClickListener onFileItemClickListener) {
		mOnFileItemClickListener = onFileItemClickListener;
	}

	/**
	 * Callbacks for the file controls; each receives the row's current item, whose file status has
	 * already been updated for cancel, retry and download.
	 */
	public interface OnFileItemClickListener {
		public void onDownloadClick(ChatListItem item);

		public void onDownloadRetryClick(ChatListItem item);

		public void onDownloadCancelClick(ChatListItem item);

		public void onFileOpen(ChatListItem item);
	}

}
