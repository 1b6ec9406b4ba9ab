package com.albeto.android.hanatalk.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeto.android.common.network.socket.SocketConstants;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.common.util.log.LoggerInfo;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.ui.BaseActivity;
import com.albeto.android.hanatalk.common.util.ParameterUtils;
import com.albeto.android.hanatalk.constants.SettingConstants;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.settings.data.NoticeList;
import com.albeto.android.hanatalk.settings.data.NoticeListResult;
import com.albeto.android.hanatalk.settings.data.NoticeListTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Shows notices in pages of REQUEST_LIST_COUNT rows. Each "see more" tap asks for the rows after
 * the last loaded notice, and they are appended to mItemList.
 */
public class NoticeListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Kept as a string because it is sent as the rowCountPerPage value. moreNoticeCount also
     * parses it, so it must stay numeric.
     */
    private static final String REQUEST_LIST_COUNT = "20";

    /**
     * Footer modes for showFooterView: more rows available, a page is loading, or the list is
     * complete.
     */
    private static final int SHOW_SEE_MORE = 0;
    private static final int SHOW_LOADING = 1;
    private static final int SHOW_ONLY_TO_THE_TOP = 2;

    // Footer
    private RelativeLayout mViewMoreLayout, mCenteredGoToTopLayout, mNoteListFooterLayout, mGoToTopMini, mViewMoreMiniLayout;
    private TextView mViewMoreText;
    private View mFooterProgressBar;
    private ImageView mFooterSeeMoreArrow;

    private RelativeLayout mLoadingLayout, mNoticeNotRegistLayout;

    private NoticeListAdapter mNoticeListAdapter;
    private ArrayList<NoticeList> mItemList;
    private ListView mNoticeList;
    private NoticeListTask mNoticeListTask;
    /**
     * Paging cursor. It is null for the first request, so no lastNoticeSeq parameter is sent.
     * After that it holds the seq of the last loaded notice.
     */
    private String mLastNoticeSeq;
    /**
     * Number of notices the server still has beyond the loaded ones. It is 0 when the list came
     * back empty.
     */
    private int mRemainCount = 0;
    /**
     * Set once the user has asked for another page. After that the footer stays attached to the
     * list and shows only "go to top" when nothing remains.
     */
    private boolean isFooterSync = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_notice_activity);
        mItemList = new ArrayList<NoticeList>();
        initViews();
        initFooterView();
        requestNoticeList();
    }

    @Override
    protected void onResume() {
        super.onResume();

    	if(blockChild) {
    	}
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops an in-flight page load when the screen leaves the foreground. A cancelled load
        // finishes this activity in onAsyncTaskCancelled.
        AdvancedAsyncTask.cancel(mNoticeListTask, true);
    }

    private void initViews() {
        mNoticeList = (ListView) findViewById(R.id.notice_list);
        mNoticeList.setDividerHeight(0);
        mNoticeList.setOnItemClickListener(this);
        mNoticeNotRegistLayout = (RelativeLayout) findViewById(R.id.notice_not_regist_layout);
        mNoticeNotRegistLayout.setVisibility(View.GONE);

        findViewById(R.id.back_ib).setOnClickListener(this);
    }

    private void initFooterView() {
        LayoutInflater lt = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent because the ListView itself takes it as a footer.
        mNoteListFooterLayout = (RelativeLayout) lt.inflate(R.layout.employee_search_listview_footer, null, false);

        // The footer is added here, before setListAdapter first sets the adapter, which older
        // ListView versions require for footers.
        mNoticeList.addFooterView(mNoteListFooterLayout);

        mViewMoreLayout = (RelativeLayout) mNoteListFooterLayout.findViewById(R.id.view_more_layout);
        mViewMoreMiniLayout = (RelativeLayout) mNoteListFooterLayout.findViewById(R.id.view_more_layout_mini);
        mViewMoreMiniLayout.setOnClickListener(this);
        mViewMoreText = (TextView) mNoteListFooterLayout.findViewById(R.id.view_more_text);
        mFooterSeeMoreArrow = (ImageView) mNoteListFooterLayout.findViewById(R.id.see_more_arrow);
        mGoToTopMini = (RelativeLayout) mNoteListFooterLayout.findViewById(R.id.go_to_top_mini);
        mGoToTopMini.setOnClickListener(this);
        mCenteredGoToTopLayout = (RelativeLayout) mNoteListFooterLayout.findViewById(R.id.centered_go_to_top_layout);
        mCenteredGoToTopLayout.setOnClickListener(this);
        mLoadingLayout = (RelativeLayout) mNoteListFooterLayout.findViewById(R.id.centered_loading_layout);

        mLoadingLayout.setVisibility(View.GONE);
        mFooterProgressBar = (ProgressBar) mNoteListFooterLayout.findViewById(R.id.footerProgressBar);
        mFooterProgressBar.setVisibility(View.GONE);
    }

    private void requestNoticeList() {
        List<NameValuePair> params = ParameterUtils.createEmptyParams();
        ParameterUtils.addNoticeDefaultParams(params);
        params.add(new BasicNameValuePair("rowCountPerPage", REQUEST_LIST_COUNT));
        // Only pages after the first carry the cursor.
        if(mLastNoticeSeq != null) {
            params.add(new BasicNameValuePair("lastNoticeSeq", mLastNoticeSeq));
        }

        // A new task is made for every page instead of reusing the previous one.
        mNoticeListTask = new NoticeListTask(this);
        mNoticeListTask.setTaskListener(this);
        mNoticeListTask.execute(params);
    }

    /**
     * A null result or any return message other than "OK" shows the system error dialog and leaves
     * the list and cursor unchanged.
     */
    private void responseNoticeList(final NoticeListResult result) {
        // Response Data NullPointer Check
        if(result == null) {
            Logger.w(LoggerInfo.getInstance().getClassAndMethodName(), "result.getReturnMessage() : " + result);
    		showSystemErrorDialog(true, false);
    		return;
    	}
    	// Response Network Result Message Check
    	if(!"OK".equals(result.getReturnMessage())) {
    		Logger.w(LoggerInfo.getInstance().getClassAndMethodName(), "result.getReturnMessage() : " + result.getReturnMessage());
    		showSystemErrorDialog(true, false);
    		return;
    	}

    	ArrayList<NoticeList> noticeList = result.getReturnValue().getNoticeList();

    	// Pages accumulate in arrival order. Nothing here removes duplicates.
    	mItemList.addAll(noticeList);
    	setListAdapter();

        if(mItemList.size() > 0) {
            // The last row becomes the cursor for the next request.
            mLastNoticeSeq = mItemList.get(mItemList.size() - 1).getNotice().getNoticeSeq();
            mRemainCount = result.getReturnValue().getRemainCount();

            // Stores the seq of the first row in the list with the session.
            SessionManager.updateUnreadNoticeId(this, mItemList.get(0).getNotice().getNoticeSeq());

        } else {
            // The list is empty after this response, so the "no notices" layout replaces it.
            mNoticeList.setVisibility(View.GONE);
            mNoticeNotRegistLayout.setVisibility(View.VISIBLE);
            mRemainCount = 0;
        }

        setFooterView();

        // 읽지 않은 공지사항 갯수 0을 넘겨준다.
        SessionManager.updateUnreadCount(this, -1, -1, 0);
        // Both unread updates run on every successful response, even an empty one.
        SettingConstants.setNoticeUnreadCount(null);
    }

    /**
     * The adapter keeps a reference to mItemList but takes its count separately, so the count must
     * be passed again after every append.
     */
    private void setListAdapter() {
        if (mNoticeListAdapter == null) {
            mNoticeListAdapter = new NoticeListAdapter(this, mItemList.size(), mItemList);
            mNoticeList.setAdapter(mNoticeListAdapter);
        } else {
            mNoticeListAdapter.setAdapter(mItemList.size(), mItemList);
            mNoticeListAdapter.notifyDataSetChanged();
        }
    }

    private void setFooterView() {
        // The footer is detached only when everything fit in the first response and no paging
        // happened. showFooterView below still changes views inside the detached layout.
        if(mRemainCount <= 0 && !isFooterSync) {
            mNoticeList.removeFooterView(mNoteListFooterLayout);
        }

        if(mRemainCount > 0) {
            showFooterView(SHOW_SEE_MORE);
        } else {
            showFooterView(SHOW_ONLY_TO_THE_TOP);
        }
    }

    protected void showFooterView(int mode) {
        switch (mode) {
        case SHOW_SEE_MORE:
            mNoteListFooterLayout.setVisibility(View.VISIBLE);
            mViewMoreLayout.setVisibility(View.VISIBLE);
            mCenteredGoToTopLayout.setVisibility(View.GONE);
            mFooterSeeMoreArrow.setVisibility(View.VISIBLE);
            mFooterProgressBar.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.GONE);
            mViewMoreText.setText(getResources().getString(R.string.search_see_more, moreNoticeCount()));
            break;

        case SHOW_LOADING:
            mNoteListFooterLayout.setVisibility(View.VISIBLE);
            mCenteredGoToTopLayout.setVisibility(View.GONE);
            mViewMoreLayout.setVisibility(View.GONE);
            mFooterSeeMoreArrow.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mFooterProgressBar.setVisibility(View.VISIBLE);
            break;

        case SHOW_ONLY_TO_THE_TOP:
            mNoteListFooterLayout.setVisibility(View.VISIBLE);
            mCenteredGoToTopLayout.setVisibility(View.VISIBLE);
            mViewMoreLayout.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * The label count is capped at one page. For example, remaining 35 gives 20, and remaining 7
     * gives 7.
     */
    private int moreNoticeCount() {
        int moreCount = 0;
        if (mRemainCount >= Integer.parseInt(REQUEST_LIST_COUNT)) {
            moreCount = Integer.parseInt(REQUEST_LIST_COUNT);
        } else {
            moreCount = mRemainCount;
        }
        return moreCount;
    }

    @Override
    public void onAsyncTaskComplete(AdvancedAsyncTask<?, ?, ?> task, Object result) {
        if(task instanceof NoticeListTask) {
            NoticeListResult otpResult = (NoticeListResult)result;

            // When the session ticket has expired, SessionManager handles it and the response is
            // dropped. A null result still goes on to responseNoticeList, which shows the error
            // dialog.
            if(otpResult != null && SessionManager.checkTicketExpired(this, otpResult.getReturnCode()))
                return;

        	responseNoticeList(otpResult);
        }
    }

    @Override
    public void onAsyncTaskCancelled(AdvancedAsyncTask<?, ?, ?> task) {
        finish();
    }

    @Override
    public void onAsyncTaskError(AdvancedAsyncTask<?, ?, ?> task) {
        if(task instanceof NoticeListTask) {
            showNetworkErrorDialog(true, false);
        }
    }

    @Override
    public void onSocketError(int action, int resultCode, String resultDescription) {
        // resultCode -9999 gets the no-network dialog. Any other code gets the generic network
        // dialog.
        if(resultCode == SocketConstants.ERROR_NO_NETWORK) {
            showNoNetworkErrorDialog(true, true);
        } else {
            showNetworkErrorDialog(true, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The list has no header rows, so position indexes mItemList directly.
    	String noticeSeq = mItemList.get(position).getNotice().getNoticeSeq();
        Intent intent = new Intent(this, NoticeActivity.class);
        intent.putExtra("notice_seq", noticeSeq);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.centered_go_to_top_layout:
        case R.id.go_to_top_mini:
            mNoticeList.setSelection(0);
            break;

        case R.id.view_more_text:
        case R.id.view_more_layout_mini:
            // The loading state and isFooterSync are set before the request, so that setFooterView
            // keeps the footer when the final page arrives.
            showFooterView(SHOW_LOADING);
            isFooterSync = true;
            requestNoticeList();
            break;

        case R.id.back_ib:
            finish();
            break;

        default:
            break;
        }

    }
}
