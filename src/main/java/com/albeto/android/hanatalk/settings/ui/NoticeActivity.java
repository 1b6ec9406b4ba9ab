/*
 * Shows one notice fetched from the server. onCreate reads the notice id from the launching
 * intent, sets up the views and the web view, then starts a NoticeTask. The task's result arrives
 * in onAsyncTaskComplete and is drawn by responseNotice. The notice body is wrapped in an HTML
 * page and loaded into the web view; when the notice has attachments, a title bar appears that
 * slides an attachment list in and out. A broadcast receiver, registered in onResume and removed
 * in onPause, relabels a row's open button when a download finishes.
 */
package com.albeto.android.hanatalk.settings.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeto.android.common.network.socket.SocketConstants;
import com.albeto.android.common.util.DateTimeUtils;
import com.albeto.android.common.util.FileUtils;
import com.albeto.android.common.util.LayoutUtils;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.common.util.log.LoggerInfo;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.AttachmentItem;
import com.albeto.android.hanatalk.common.ui.BaseActivity;
import com.albeto.android.hanatalk.common.ui.CommonWebView;
import com.albeto.android.hanatalk.common.ui.WebViewClinet;
import com.albeto.android.hanatalk.common.util.ParameterUtils;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.note.data.AttachmentDownloadManager;
import com.albeto.android.hanatalk.settings.data.Notice;
import com.albeto.android.hanatalk.settings.data.NoticeAttachmentItem;
import com.albeto.android.hanatalk.settings.data.NoticeResult;
import com.albeto.android.hanatalk.settings.data.NoticeTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NoticeActivity  extends BaseActivity 
							 implements View.OnClickListener, AdvancedAsyncTask.OnTaskListener {
	/**
	 * Initial web view zoom in percent, passed to setInitialScale, so the page starts at half
	 * size.
	 */
	private static final int NOTICE_WEBVIEW_INIT_SCALE = 50;
    
	private CommonWebView mContentWebView;
	private TextView mTitleText;
	private TextView mDateText;
	private ImageView hasAttachmentImage;
	private RelativeLayout mNoticeAttachmentBackgroundLayout;
	private RelativeLayout mAttachmentLayout;
	private RelativeLayout mNoticeAttachmentLayout;
	private ListView mAttachmentListView;
	private ImageView mAttachmentIcon;
	/**
	 * Notice id taken from the launching intent; it is sent as the noticeSeq request parameter and
	 * also handed to the adapter.
	 */
	private String mNoticeSeq;
	/**
	 * Set by responseNotice only after a reply whose return message is OK; it stays null until
	 * then.
	 */
	private Notice mNotice;
	private NoticeTask mNoticeTask;
	/**
	 * True while the list is shown; it changes only in the animation end callbacks, so it keeps
	 * its old value while a slide is running.
	 */
	private boolean mIsAttachmentListVisible;
	/**
	 * Both animations exist only after initAnimations has run with a non-empty attachment list.
	 */
	private Animation mAttachmentViewVisibleAnimation;
	private Animation mAttachmentViewGoneAnimation;
	private NoticeAttachmentListAdapter mNoticeAttachmentListAdapter = new NoticeAttachmentListAdapter(this);
	/**
	 * Starts empty and is replaced by the notice's attachment list in showAttachmentLayout.
	 */
	private ArrayList<NoticeAttachmentItem> mAttachmentList = new ArrayList<NoticeAttachmentItem>();
	/**
	 * Row height in dp, used both to size the list and as the slide distance.
	 */
	private static final double DEFAULT_ATTACHMENT_LISTVIEW_ITEM_HEIGHT_DP = 44.0f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       
        setContentView(R.layout.settings_notice_detail_activity);

        // initData must run before requestNotice because it sets mNoticeSeq.
        initData();
        initViews();
        initWebView();
           
        /*
         * 서버로부터 공지사항 정보를 조회하여 정보를 셋팅한다.
         */
        requestNotice(mNoticeSeq);
        
        // The list starts hidden (GONE in initViews), so the first tap on the title picks the
        // slide-in animation.
        mIsAttachmentListVisible = false;
	}
	
	@Override
	protected void onResume() {
		// Paired with the unregister in onPause, so broadcasts are received only while the screen
		// is in the foreground.
		registerFileDownloadReceiver();
		super.onResume();
		if (blockChild == true) { return; }
		if (mAttachmentList != null) {
			// Refreshes the open-button labels, because downloads may have finished while the
			// screen was paused and its broadcast was missed.
			modifyAttachmentOpenText();
		}
	}
	
	@Override
	protected void onPause() {
		unregisterFileDownloadReceiver();
		super.onPause();
		// Cancels a notice request that is still in flight when the screen is paused.
		AdvancedAsyncTask.cancel(mNoticeTask, true);
	}
	
	/*---------------------------------------------------------------------------------------------
	 * File Data Receive Event
	---------------------------------------------------------------------------------------------*/
    private void registerFileDownloadReceiver() {
    	IntentFilter intentFilter = new IntentFilter();
    	// Only this action is received; the finished item's hash code is read from the "hashCode"
    	// extra.
    	intentFilter.addAction("com.albeto.android.hanatalk.ATTACHMENT_DOWNLOAD_COMPLETE");
    	registerReceiver(mAttachmentDownloadReceiver, intentFilter);
    }
    
    private void unregisterFileDownloadReceiver() {
    	if (mAttachmentDownloadReceiver != null) {
    		unregisterReceiver(mAttachmentDownloadReceiver);
    	}
    }
    
    private BroadcastReceiver mAttachmentDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives 0, which is compared against item hash codes like any other
			// value.
			int receiveAttachmentItemHashCode = intent.getIntExtra("hashCode", 0);
			if (mAttachmentList != null) {
				// Each row whose item hash code matches gets the open-execute label, and the
				// adapter is then told to redraw.
				for (int i = 0; i < mAttachmentListView.getCount(); i++) {
					if (receiveAttachmentItemHashCode == mAttachmentListView.getAdapter().getItem(i).hashCode()) {
						View target = mAttachmentListView.getAdapter().getView(i, null, null);
						TextView fileOpenButton = (TextView) target.findViewById(R.id.attachment_open);
						fileOpenButton.setText(getResources().getString(R.string.note_attachment_open_execute));
						mNoticeAttachmentListAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};
    
    private void initViews() { 
    	mTitleText = (TextView) findViewById(R.id.notice_title);
    	mDateText = (TextView) findViewById(R.id.notice_date);
    	hasAttachmentImage = (ImageView) findViewById(R.id.notice_hasAttachFile_image);
    	mNoticeAttachmentLayout = (RelativeLayout) findViewById(R.id.attachment_layout);
    	mNoticeAttachmentBackgroundLayout = (RelativeLayout) findViewById(R.id.attachment_background_title);
    	mAttachmentLayout = (RelativeLayout) findViewById(R.id.attachment_title);
    	// The attachment title, its background and the list stay hidden until responseNotice finds
    	// attachments.
    	mAttachmentLayout.setVisibility(View.GONE);
    	mNoticeAttachmentBackgroundLayout.setVisibility(View.GONE);
    	// Tapping the title bar toggles the list through onClick.
    	mAttachmentLayout.setOnClickListener(this);
    	mAttachmentListView = (ListView) findViewById(R.id.attachment_list);
    	mAttachmentListView.setVisibility(View.GONE);
    	mAttachmentIcon = (ImageView) findViewById(R.id.attachment_icon);
    	
    	findViewById(R.id.back_ib).setOnClickListener(this);
	}
    
    private void initData() {
    	Intent intent = getIntent();
    	
    	mNoticeSeq = intent.getStringExtra("notice_seq");
	}

    @SuppressWarnings("deprecation")
	private void initWebView() {    	
    	mContentWebView = (CommonWebView)findViewById(R.id.notice_webview);
    	mContentWebView.setVerticalScrollBarEnabled(true);
		mContentWebView.setWebViewClient(new WebViewClinet(this));
		
		mContentWebView.getSettings().setDefaultTextEncodingName("UTF-8");		
		mContentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		/**
		 * USE_WIDE_VIEWPORT：뷰포트를 읽어 페이지 크기를 인식
		 */
		mContentWebView.getSettings().setUseWideViewPort(true);
		// Together with the wide viewport and the initial scale of 50, this starts the page zoomed
		// out.
		mContentWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		mContentWebView.setInitialScale(NOTICE_WEBVIEW_INIT_SCALE);
    }
    
    private void initAnimations() {
    	// An empty list leaves both animations null. The title bar becomes visible only in
    	// showAttachmentLayout, which runs only for one or more attachments, so onClick never
    	// reaches them while they are null.
    	if (mAttachmentList != null && mAttachmentList.size() > 0) {
    		// Slides the attachment panel up from one list height below its place into its place;
    		// with 3 items the start offset is 3 x 44 = 132dp, converted to pixels.
    		mAttachmentViewVisibleAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, 
    																 Animation.ABSOLUTE, 0,
    		                                                    	 Animation.ABSOLUTE, calculateListViewHeight(), 
    		                                                    	 Animation.ABSOLUTE, 0);
    		mAttachmentViewVisibleAnimation.setDuration(500);
    		mAttachmentViewVisibleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    		mAttachmentViewVisibleAnimation.setFillBefore(true);
    		
    		mAttachmentViewVisibleAnimation.setAnimationListener(new Animation.AnimationListener() {
    			@Override
    			public void onAnimationStart(Animation animation) {
    				// Disabling the title during the slide keeps a second tap from starting the
    				// opposite animation midway.
    				mAttachmentLayout.setEnabled(false);
    				// The list must be visible before the slide starts so that it is drawn while
    				// it moves in.
    				mAttachmentListView.setVisibility(View.VISIBLE);
    				mAttachmentIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_arrow_show));
    			}
    			@Override
    			public void onAnimationEnd(Animation animation) {
    				mNoticeAttachmentBackgroundLayout.setVisibility(View.GONE);
    				mIsAttachmentListVisible = true;
    				mAttachmentLayout.setEnabled(true);
    			}
    			@Override
    			public void onAnimationRepeat(Animation animation) { }
    		});
    		
    		// Reverse slide from the panel's place down by the list height; the list is then
    		// hidden in onAnimationEnd.
    		mAttachmentViewGoneAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, 
                     											  Animation.ABSOLUTE, 0,
                     											  Animation.ABSOLUTE, 0, 
                     											  Animation.ABSOLUTE, calculateListViewHeight());
    		mAttachmentViewGoneAnimation.setDuration(500);
    		mAttachmentViewGoneAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    		mAttachmentViewGoneAnimation.setFillBefore(true);
    		
    		mAttachmentViewGoneAnimation.setAnimationListener(new Animation.AnimationListener() {
    			@Override
    			public void onAnimationStart(Animation animation) {
    				mNoticeAttachmentBackgroundLayout.setVisibility(View.VISIBLE);
    				mAttachmentLayout.setEnabled(false);
    				mAttachmentIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_arrow_hide));
    			}
    			@Override
    			public void onAnimationEnd(Animation animation) {
    				mAttachmentListView.setVisibility(View.GONE);
    				mIsAttachmentListVisible = false;
    				mAttachmentLayout.setEnabled(true);
    			}
    			@Override
    			public void onAnimationRepeat(Animation animation) { }
    		});
    	}
	}
    
    private void showAttachmentListView() {
    	// The adapter receives the current list and the notice id before it is attached to the
    	// list view.
    	mNoticeAttachmentListAdapter.setItems(mAttachmentList);
    	mNoticeAttachmentListAdapter.setSedRcvSeq(mNoticeSeq);
    	mAttachmentListView.setAdapter(mNoticeAttachmentListAdapter);
    	mNoticeAttachmentListAdapter.notifyDataSetChanged();
    }
    
    private void modifyAttachmentOpenText() {
		int previousDownloadHashCode = 0;
    	
    	// previousDownloadHashCode stays 0 when the download manager holds no current item.
    	if (AttachmentDownloadManager.getInstance().getCurrentDownloadItem() != null) {
    		previousDownloadHashCode = AttachmentDownloadManager.getInstance().getCurrentDownloadItem().hashCode();
    	}
    	
    	for (int i = 0; i < mAttachmentListView.getCount(); i++) {
    		String fileName = ((AttachmentItem) mAttachmentListView.getAdapter().getItem(i)).getFileName();
    		View target = mAttachmentListView.getAdapter().getView(i, null, null);
    		TextView fileOpenButton = (TextView) target.findViewById(R.id.attachment_open);
    		// A file found on disk gets the open-execute label, except the item the download
    		// manager currently holds, which keeps the plain open label; a file not on disk also
    		// gets the plain open label.
    		if (FileUtils.isExistsHanaTalkDownloadedFile(fileName, "")) {
    			AttachmentItem itemAttachemnt = ((AttachmentItem) mAttachmentListView.getAdapter().getItem(i));
    			if (previousDownloadHashCode == itemAttachemnt.hashCode()) {
    				fileOpenButton.setText(getResources().getString(R.string.note_attachment_open));
    			} else {
    				fileOpenButton.setText(getResources().getString(R.string.note_attachment_open_execute));
    			}
    		} else {
    			fileOpenButton.setText(getResources().getString(R.string.note_attachment_open));
    		}
    		mNoticeAttachmentListAdapter.notifyDataSetChanged();
    	}
    }
        
    /**
     * 첨부파일 아이콘 닫기
     */
    private void removeAttachmentIconByTheTitle() {
    	hasAttachmentImage.setVisibility(View.GONE);
    }
    
    /**
     * 첨부파일 아이콘 열기
     */
    private void showAttachmentIconByTheTitle() {
    	hasAttachmentImage.setVisibility(View.VISIBLE);
    }
    
    private void showAttachmentLayout() {
    	mAttachmentLayout.setVisibility(View.VISIBLE);
    	mNoticeAttachmentBackgroundLayout.setVisibility(View.VISIBLE);
    	
    	RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)mContentWebView.getLayoutParams();
    	// Reserves 28dp at the bottom of the web view for the attachment title bar;
    	// hideAttachmentLayout resets this margin to 0.
    	layoutParam.setMargins(0, 0, 0, LayoutUtils.dpToPixel(getWindowManager(), 28.0));
		mContentWebView.setLayoutParams(layoutParam);
		
    	// mAttachmentList must be set before initAnimations and setListViewHeight, because both
    	// size from it.
    	mAttachmentList = mNotice.getAttachFileInfoList();
    	initAnimations();
    	showAttachmentListView();
    	setListViewHeight();
    }
    
    private int calculateListViewHeight() {
    	// A null list gives a height of 0.
    	if (mAttachmentList == null) {
    		return 0;
    	}
    	// At most four rows are counted, so longer lists scroll inside a fixed height: 6 items
    	// give 4 x 44 = 176dp, converted to pixels.
    	int itemCount = Math.min(mAttachmentList.size(), 4);
		double heightDp = DEFAULT_ATTACHMENT_LISTVIEW_ITEM_HEIGHT_DP * itemCount;
		
    	return LayoutUtils.dpToPixel(getWindowManager(), heightDp);
    }
    
    private void setListViewHeight() {
    	ViewGroup.LayoutParams layoutParam = mAttachmentListView.getLayoutParams();
    	// Uses the same value as the slide distance in initAnimations, so the panel moves by
    	// exactly the list's height.
    	layoutParam.height = calculateListViewHeight();
    	mAttachmentListView.setLayoutParams(layoutParam);
    	mAttachmentListView.invalidate();
    }
    
    private void hideAttachmentLayout() {
    	mAttachmentLayout.setVisibility(View.GONE);
    	mNoticeAttachmentBackgroundLayout.setVisibility(View.GONE);
    	
    	RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)mContentWebView.getLayoutParams();
    	layoutParam.setMargins(0, 0, 0, 0);
		mContentWebView.setLayoutParams(layoutParam);
    }
    
    /**
     * 서버로부터 공지사항 정보를 조회한다.
     */
    private void requestNotice(String noticeSeq) {
    	// The common notice parameters are added first, then the requested notice id.
    	List<NameValuePair> params = ParameterUtils.createEmptyParams();
		ParameterUtils.addNoticeDefaultParams(params);
		
		params.add(new BasicNameValuePair("noticeSeq", noticeSeq));
        
        // A new task is created for each request; its result comes back through
        // onAsyncTaskComplete or onAsyncTaskError.
        mNoticeTask = new NoticeTask(this);
        mNoticeTask.setTaskListener(this);
        mNoticeTask.execute(params);
    }
    
    /**
     * 서버로부터 받아온 정보로 화면을 셋팅한다.
     */
    private void responseNotice(NoticeResult result) {
    	// A null result, or any return message other than OK, shows the system error dialog and
    	// leaves the screen unfilled.
    	if (result == null) {
    		Logger.w(LoggerInfo.getInstance().getClassAndMethodName(), "result : " + result);
    		showSystemErrorDialog(true, false);
    		return;
    	}
    	else if (!result.getReturnMessage().equals("OK")) {
    		Logger.w(LoggerInfo.getInstance().getClassAndMethodName(), "result.getReturnMessage() : " + result.getReturnMessage());
    		showSystemErrorDialog(true, false);
    		return;
    	}
    	
    	/*
    	 * 서버로부터 받아온 공지사항으로 정보 셋팅
    	 */
    	mNotice = result.getReturnValue().getNotice();
    	mTitleText.setText(mNotice.getTitle());
    	mDateText.setText(DateTimeUtils.getDateStringTEMP(this, mNotice.getRegistYmdt()));
    	
    	String noticeContent = mNotice.getContent();    	
    	// The notice content goes into the body as it is; the inline style fixes text at 22px and
    	// adds padding.
    	String htmlData = "<html><head>" +
    					"<meta charset=\"utf-8\">" +
    					"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, initial-minimum=1\">" +
    					"<style type=\"text/css\">" +
    					"body{padding:.7em;}" +
						"body,div,p,span{font-size:22px !important;line-height:1.25em;}" +
    					"</style>" +
    					"</head>" +
    					"<body>" + noticeContent + "</body></html>";
    	
		// The HTML string is loaded directly as UTF-8 text with no base URL.
		mContentWebView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
    	
		/**
		 * 서버로부터 받은 데이터에 첨부 파일이 있는지 검사한다.
		 */
		boolean isAttachment = hasAttachment(mNotice.getAttachFileInfoList().size());
    	if (isAttachment) {
    		showAttachmentIconByTheTitle();
    		showAttachmentLayout();
    	} else {
    		removeAttachmentIconByTheTitle();
    		hideAttachmentLayout();
    	}
    }
    
    @Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.attachment_title:
			// Chooses slide-in or slide-out from mIsAttachmentListVisible.
			setAttachmentViewVisibleAnimation();
			break;
		}
	}
	
    /**
	 * showing / hiding animation
	 */
	private void setAttachmentViewVisibleAnimation() {
		if (!mIsAttachmentListVisible) {
			// reset lets the same animation object start again from its beginning on every tap.
			mAttachmentViewVisibleAnimation.reset();
			mNoticeAttachmentLayout.startAnimation(mAttachmentViewVisibleAnimation);
		} else {
			mAttachmentViewGoneAnimation.reset();
			mNoticeAttachmentLayout.startAnimation(mAttachmentViewGoneAnimation);
		}
	}
    
    
    ///////////////////////////////////////////////////////////////////////////
    // Interface
    ///////////////////////////////////////////////////////////////////////////
    
    /*
	 *	AdvancedASyncTask에서 요청한 요청작업에 대한 결과값 콜백.
	 */
	@Override
	public void onAsyncTaskComplete(AdvancedAsyncTask<?, ?, ?> task, Object obj) {
		if (task instanceof NoticeTask) {
			NoticeResult result = (NoticeResult)obj;			
			
			// When the return code is judged an expired ticket, handling stops here and
			// responseNotice is not called. A null result goes straight to responseNotice, which
			// shows the error dialog.
			if (result != null && SessionManager.checkTicketExpired(this, result.getReturnCode())) {
				return;
			}
			
			responseNotice(result);
		}
	}

	/*
	 *	AdvancedASyncTask에서 요청한 요청작업이 취소되었을 경우 콜백.
	 */
	@Override
	public void onAsyncTaskCancelled(AdvancedAsyncTask<?, ?, ?> task) { 
		// A cancelled request closes the screen instead of leaving it empty.
		finish();
	}

	/*
	 *	AdvancedASyncTask에서 요청한 요청작업에 대한 에러 콜백.
	 */
	@Override
	public void onAsyncTaskError(AdvancedAsyncTask<?, ?, ?> task) {
		if (task instanceof NoticeTask) {
			// Errors from other task types are ignored.
			showNetworkErrorDialog(true, false);
		}
	}
	
	/*
	 *	AppSocket 오류 발생시..
	 */
	@Override
	public void onSocketError(int requestType, int errorType, String errorMessage) {
		// -9999: 네트워크 연결 없음
		if (errorType == SocketConstants.ERROR_NO_NETWORK) {
			// A missing network gets its own dialog; every other socket error shows the general
			// network dialog.
			showNoNetworkErrorDialog(true, true);
		}
		else {
			showNetworkErrorDialog(true, true);			
		}
		return;
	}
	
	/**
	 * attachment 여부 검사 
	 */
	private boolean hasAttachment(int result) {
		// Any count of one or more gives true; zero or a negative count gives false.
		if (result >= 1) {
			return true;
		} else {
			return false;
		}
	}
	/*==============================================================================================
	 * Interface (end)
	==============================================================================================*/
}
