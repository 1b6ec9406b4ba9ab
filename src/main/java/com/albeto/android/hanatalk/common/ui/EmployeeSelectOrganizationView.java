/*
 * Lets the user pick employees either by browsing an organization tree one group at a time or by
 * keyword search with paging, and it must be inflated before bind() is called. bind() stores the
 * adapters and listeners, then either loads the current group or, without organization authority,
 * shows only the search and not-found views. This view is the listener for both async tasks;
 * onTaskComplete sends each result by task type to a response method, which rebuilds adapter data
 * and hands the loaded user ids to the EmployeeSelectListener. mViewTag decides which adapter
 * saveMap, notifyState and onItemClick work on. Moving to another group while employees are
 * selected first shows a confirm dialog that clears the selections.
 */
package com.albeto.android.hanatalk.common.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeto.android.common.util.StringUtils;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.common.util.log.LoggerInfo;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeSearchInfo;
import com.albeto.android.hanatalk.common.data.EmployeeSearchItem;
import com.albeto.android.hanatalk.common.data.EmployeeSearchResult;
import com.albeto.android.hanatalk.common.data.EmployeeSearchTask;
import com.albeto.android.hanatalk.common.data.EmployeeSelectListener;
import com.albeto.android.hanatalk.common.data.HttpResult;
import com.albeto.android.hanatalk.common.util.ParameterUtils;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.note.data.NoteOrganizationItem;
import com.albeto.android.hanatalk.note.data.NoteOrganizationResult;
import com.albeto.android.hanatalk.note.data.NoteOrganizationTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EmployeeSelectOrganizationView extends RelativeLayout implements AdvancedAsyncTask.OnTaskListener, View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Codes passed as srcViewId to showSelectedReleasePopup, which uses them to choose the
	 * navigation that runs once the user confirms.
	 */
	private final static int REQUEST_UPDEPT_GROUP = 0;
	public final static int REQUEST_DOWNDEPT_GROUP = 1;

	/**
	 * Values for mViewTag and showViewVisible. Only ORGANIZATION or SEARCH is ever stored in
	 * mViewTag.
	 */
	private static final int RECEIVE_EMPLOYEE_VIEW_ORGANIZATION = 0;
	private static final int RECEIVE_EMPLOYEE_VIEW_SEARCH = 1;
	private static final int RECEIVE_EMPLOYEE_VIEW_NOT_FOUND = 2;

	/**
	 * Footer states for showFooterVisible; NO_FOOTER_VIEW and SHOW_FOOTER_VIEW only toggle the
	 * whole footer, while the others toggle the parts inside it.
	 */
	private static final int SHOW_SEE_MORE = 0;
	private static final int SHOW_LOADING = 1;
	private static final int SHOW_ONLY_TO_THE_TOP = 2;
	private static final int NO_FOOTER_VIEW = 3;
	private static final int SHOW_FOOTER_VIEW = 4;

	/**
	 * Search page size used by the paging math and the see-more count; requestSearchEmployee sends
	 * the same value as the literal "20", so both must change together.
	 */
	private static final int REQUEST_EMPLOYEE_COUNT_AT_ONCE = 20;

	/**
	 * Set to ORGANIZATION by onFinishInflate and bind, and to SEARCH by searchEmployees.
	 */
	public int mViewTag;

	// organization
	private RelativeLayout mUpDeptButton;
	private CheckBox mAllEmployeeSelectButton;
	private ListView mOrganizationList;
	private RelativeLayout mOrganizationLayout;
	/**
	 * Inverse of the checkbox: true means the next click selects all employees, and false means
	 * the next click releases them.
	 */
	private boolean mAllEmployeeSelectTag;
	private TextView mPresentGroupName;
	// search
	private ListView mSearchListView;
	private RelativeLayout mNotFoundView;
	private ProgressBar mFooterProgressBar;

	private EmployeeOrganizationListAdapter mOrganizationListAdapter;
	private EmployeeOrganizationSearchAdapter mSearchAdapter;
	private RelativeLayout mViewMoreLayout;
	private TextView mViewMoreText;
	private ImageView mFooterSeeMoreArrow;
	private RelativeLayout mGoToTopMini;
	private RelativeLayout mCenteredGoToTopLayout;

	private LinearLayout mHistoryListDeleteFooterLayout;
	private RelativeLayout mLoadingLayout;

	// childGroups
	private ArrayList<NoteOrganizationItem> mUserList;
	/**
	 * Child groups from the last organization response; mUserListCount and mChildGroupListCount
	 * below tell the adapter where users end and groups begin in mGroupList.
	 */
	private ArrayList<NoteOrganizationItem> mChildGroupList;
	/**
	 * Ids of the users in the latest response only, handed to the listener; each response clears
	 * it, and unbind passes it to onCancelListener.
	 */
	private ArrayList<String> mUserIdItems;
	private int mUserListCount;
	private int mChildGroupListCount;
	private int mUserItemCount;
	/**
	 * Users first, then child groups, in response order; setDownDeptGroup indexes into this list
	 * by row position.
	 */
	private ArrayList<NoteOrganizationItem> mGroupList;

	/**
	 * Search results gathered across all loaded pages; each new search replaces it with a new
	 * empty list.
	 */
	private ArrayList<EmployeeSearchItem> mEmployeeSearchItemsList;
	private ArrayList<EmployeeSearchItem> mEmployeeOrganizationItemsList;

	/**
	 * Last values reported by onScroll, used by isScrollPlaceOnTheLast.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private int mTotalItemCount;

	private Context mContext;

	private NoteOrganizationTask mNoteOrganizationTask;
	private EmployeeSearchTask mEmployeeSearchTask;

	/**
	 * An empty id stands for the top group; it is sent as grpid and also hides the up-department
	 * button.
	 */
	private String mPresentGroupId;
	/**
	 * Parent group id from the last organization response, which setUpDeptGroup makes the current
	 * group.
	 */
	private String mUpDepthGroupId;
	boolean isLastPage;
	/**
	 * Page number from the last search response; the next-page request asks for this value plus
	 * one.
	 */
	private int mCurrentPageNo = 1; // default. 1 page.
	private int mTotalPages = 1; // default. 1 page.

	private EmployeeSelectListener mEmployeeSelectListener;
	private OnOrganizationClickListener mOnOrganizationClickListener;
	private RelativeLayout mListFooterLayout;
	private RelativeLayout mViewMoreMiniLayout;
	/**
	 * Total match count reported by the server, compared against the number shown to drive paging
	 * and the see-more label.
	 */
	private int mReceivedTotalEmployeeNumberCount;
	private int mCurrentShowingEmployeeNumberCount;
	private String mSearchText;
	/**
	 * True while a search task is running; the current search task's callbacks clear it.
	 */
	private boolean isSync;
	/**
	 * Set by showFooterViewByPagingInformations to say whether a further search page can be
	 * requested.
	 */
	private boolean hasNextPage;

	/**
	 * Returned by getIsTopGroup; navigation methods update it before their requests finish.
	 */
	private boolean mIsTopGroup;

	/**
	 * Each of the three constructors creates the same three lists; views and the remaining lists
	 * wait for onFinishInflate, because the children exist only after inflation.
	 */
	public EmployeeSelectOrganizationView(Context context) {
		super(context);
		mContext = context;
		mEmployeeSearchItemsList = new ArrayList<EmployeeSearchItem>();
		mEmployeeOrganizationItemsList = new ArrayList<EmployeeSearchItem>();
		mUserIdItems = new ArrayList<String>();
	}

	public EmployeeSelectOrganizationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mEmployeeSearchItemsList = new ArrayList<EmployeeSearchItem>();
		mEmployeeOrganizationItemsList = new ArrayList<EmployeeSearchItem>();
		mUserIdItems = new ArrayList<String>();
	}

	public EmployeeSelectOrganizationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mEmployeeSearchItemsList = new ArrayList<EmployeeSearchItem>();
		mEmployeeOrganizationItemsList = new ArrayList<EmployeeSearchItem>();
		mUserIdItems = new ArrayList<String>();
	}

	/**
	 * Finds the child views and wires the listeners, then sets the start state: top group,
	 * organization mode, up button hidden, and select-all disabled until a group with users loads.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The organization response later swaps mUserList and mChildGroupList for the result's own
		// lists, but mGroupList stays this instance and is only cleared and refilled.
		mUserList = new ArrayList<NoteOrganizationItem>();
		mChildGroupList = new ArrayList<NoteOrganizationItem>();
		mGroupList = new ArrayList<NoteOrganizationItem>();

		// organization
		mOrganizationLayout = (RelativeLayout) findViewById(R.id.note_select_organization);
		mUpDeptButton = (RelativeLayout) findViewById(R.id.note_receive_select_organization_updept_group);
		mUpDeptButton.setOnClickListener(this);
		mUpDeptButton.setVisibility(View.GONE);
		mAllEmployeeSelectButton = (CheckBox) findViewById(R.id.note_receive_select_organization_group_select);
		mAllEmployeeSelectButton.setOnClickListener(this);
		mAllEmployeeSelectButton.setEnabled(false);
		mOrganizationList = (ListView) findViewById(R.id.note_receive_select_organization_group_list);
		mOrganizationList.setOnItemClickListener(this);
		mOrganizationList.setDivider(null);
		mOrganizationList.setDividerHeight(0);
		mViewTag = RECEIVE_EMPLOYEE_VIEW_ORGANIZATION;

		// search
		mSearchListView = (ListView) findViewById(R.id.note_receive_select_organization_search);
		mSearchListView.setOnItemClickListener(this);
		mSearchListView.setDivider(null);
		mSearchListView.setDividerHeight(0);
		mNotFoundView = (RelativeLayout) findViewById(R.id.note_receive_search_not_found_layout);

		// others
		mIsTopGroup = true;
		mAllEmployeeSelectTag = true;
		mPresentGroupId = "";
		mPresentGroupName = (TextView) findViewById(R.id.note_receive_select_organization_group_name);
		initFooterView();
	}

	/**
	 * The footer is inflated without a parent so it can be added to the search list, and its parts
	 * are found inside it. mHistoryListDeleteFooterLayout and mLoadingLayout are found in this
	 * view's own hierarchy instead.
	 */
	private void initFooterView() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListFooterLayout = (RelativeLayout) layoutInflater.inflate(R.layout.employee_search_listview_footer, null, false);
		addFooterSearchListView();
		mListFooterLayout.setVisibility(View.VISIBLE);
		mViewMoreLayout = (RelativeLayout) mListFooterLayout.findViewById(R.id.view_more_layout);
		mViewMoreMiniLayout = (RelativeLayout) mListFooterLayout.findViewById(R.id.view_more_layout_mini);
		mViewMoreMiniLayout.setOnClickListener(this);
		mViewMoreText = (TextView) mListFooterLayout.findViewById(R.id.view_more_text);
		mViewMoreText.setOnClickListener(this);
		mFooterSeeMoreArrow = (ImageView) mListFooterLayout.findViewById(R.id.see_more_arrow);
		mGoToTopMini = (RelativeLayout) mListFooterLayout.findViewById(R.id.go_to_top_mini);
		mGoToTopMini.setOnClickListener(this);
		mCenteredGoToTopLayout = (RelativeLayout) mListFooterLayout.findViewById(R.id.centered_go_to_top_layout);
		mCenteredGoToTopLayout.setOnClickListener(this);

		mHistoryListDeleteFooterLayout = (LinearLayout) findViewById(R.id.history_list_footer_layout);
		mHistoryListDeleteFooterLayout.setVisibility(View.GONE);

		mLoadingLayout = (RelativeLayout) findViewById(R.id.centered_loading_layout);
		mLoadingLayout.setVisibility(View.GONE);
		mFooterProgressBar = (ProgressBar) mListFooterLayout.findViewById(R.id.footerProgressBar);
		mFooterProgressBar.setVisibility(View.GONE);
	}

	private void addFooterSearchListView() {
		// Guards against adding the footer twice; it checks for any footer at all, not only this
		// one.
		if (mSearchListView.getFooterViewsCount() <= 0) {
			mSearchListView.addFooterView(mListFooterLayout);
		}
	}

	private void removeFooterSearchListView() {
		mSearchListView.removeFooterView(mListFooterLayout);
	}

	/**
	 * Requires onFinishInflate to have run, since showViewVisible touches views found there; with
	 * organization authority it starts loading the current group right away.
	 */
	public void bind(EmployeeOrganizationListAdapter adapter, EmployeeOrganizationSearchAdapter searchAdapter, OnOrganizationClickListener clickListener, EmployeeSelectListener listener) {
		mEmployeeSelectListener = listener;
		mOnOrganizationClickListener = clickListener;
		mSearchAdapter = searchAdapter;
		mOrganizationListAdapter = adapter;
		mViewTag = RECEIVE_EMPLOYEE_VIEW_ORGANIZATION;

		if (UserConstants.hasOrganizationAuth()) {
			// show organization view
			showViewVisible(RECEIVE_EMPLOYEE_VIEW_ORGANIZATION);
			requestEmployeesInOrganization();
		} else {
			// show only search info view
			showViewVisible(RECEIVE_EMPLOYEE_VIEW_SEARCH);
			// The second call hides the organization and not-found views and shows not-found; the
			// search list shown by the first call stays visible because showViewVisible never
			// hides it.
			showViewVisible(RECEIVE_EMPLOYEE_VIEW_NOT_FOUND);
		}
	}

	/**
	 * Cancels the organization load and reports the current user ids to the listener, which must
	 * have been set by bind.
	 */
	public void unbind() {
		AdvancedAsyncTask.cancel(mNoteOrganizationTask, true);
		mEmployeeSelectListener.onCancelListener(mUserIdItems);
	}

	/**
	 * Cancels a search still in flight so an older response cannot add to the new list. The footer
	 * is added again because an empty result removes it, and selection is released before the
	 * first page is requested.
	 */
	public void searchEmployees(String searchText) {
		if (isSync) {
			mEmployeeSearchTask.cancel(true);
			isSync = false;
		}
		addFooterSearchListView();
		mViewTag = RECEIVE_EMPLOYEE_VIEW_SEARCH;
		mSearchText = searchText;
		setSearchAdapter();
		showViewVisible(RECEIVE_EMPLOYEE_VIEW_SEARCH);
		initializeListViewAndDataForSearch();
		mSearchAdapter.setAllEmployeeRelease();
		requestSearchEmployee(Page.REQUEST_FIRST_PAGE);
	}

	/**
	 * Only the adapter of the current mode saves its selection; any other mViewTag does nothing.
	 */
	public void saveMap() {
		switch (mViewTag) {
		case RECEIVE_EMPLOYEE_VIEW_ORGANIZATION:
			mOrganizationListAdapter.saveSelectedMap();

			break;
		case RECEIVE_EMPLOYEE_VIEW_SEARCH:
			mSearchAdapter.saveSelectedMap();
			break;
		}
	}

	/**
	 * The null checks allow this to be called before bind has set the adapters.
	 */
	public void notifyState() {
		switch (mViewTag) {
		case RECEIVE_EMPLOYEE_VIEW_ORGANIZATION:
			if (mOrganizationListAdapter != null) {
				mOrganizationListAdapter.notifyDataSetChanged();
			}
			break;
		case RECEIVE_EMPLOYEE_VIEW_SEARCH:
			if (mSearchAdapter != null) {
				mSearchAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Hides the organization and not-found views, then shows the requested one; the search list is
	 * only ever made visible here, so it can be shown together with not-found.
	 */
	private void showViewVisible(int visibility) {
		mOrganizationLayout.setVisibility(View.GONE);
		mNotFoundView.setVisibility(View.GONE);
		switch (visibility) {
		case RECEIVE_EMPLOYEE_VIEW_SEARCH:
			mSearchListView.setVisibility(View.VISIBLE);
			break;
		case RECEIVE_EMPLOYEE_VIEW_NOT_FOUND:
			mNotFoundView.setVisibility(View.VISIBLE);
			break;
		case RECEIVE_EMPLOYEE_VIEW_ORGANIZATION:
			mOrganizationLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * SHOW_SEE_MORE does not set the visibility of the footer itself, so a caller that needs the
	 * footer shown must also request SHOW_FOOTER_VIEW.
	 */
	private void showFooterVisible(int visibility) {
		if (mListFooterLayout == null) {
			initFooterView();
		}
		switch (visibility) {
		case SHOW_SEE_MORE:
			mViewMoreLayout.setVisibility(View.VISIBLE);
			mCenteredGoToTopLayout.setVisibility(View.GONE);
			mFooterSeeMoreArrow.setVisibility(View.VISIBLE);
			mFooterProgressBar.setVisibility(View.GONE);
			mLoadingLayout.setVisibility(View.GONE);
			// See More [N count*(include '()')]
			mViewMoreText.setText(getResources().getString(R.string.search_see_more, Integer.toString(getNextPageItemsCount())));
			break;
		case SHOW_LOADING:
			mListFooterLayout.setVisibility(View.VISIBLE);
			mCenteredGoToTopLayout.setVisibility(View.GONE);
			mViewMoreLayout.setVisibility(View.GONE);
			mFooterSeeMoreArrow.setVisibility(View.GONE);
			mLoadingLayout.setVisibility(View.VISIBLE);
			mFooterProgressBar.setVisibility(View.VISIBLE);
			break;
		case SHOW_ONLY_TO_THE_TOP:
			mListFooterLayout.setVisibility(View.VISIBLE);
			mCenteredGoToTopLayout.setVisibility(View.VISIBLE);
			mViewMoreLayout.setVisibility(View.GONE);
			mFooterProgressBar.setVisibility(View.GONE);
			mLoadingLayout.setVisibility(View.GONE);
			break;
		case NO_FOOTER_VIEW:
			mListFooterLayout.setVisibility(View.GONE);
			break;
		case SHOW_FOOTER_VIEW:
			mListFooterLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Remaining matches, capped at one page: with total 45, showing 40 gives 5, and showing 20
	 * gives 25, which is capped to 20.
	 */
	private int getNextPageItemsCount() {
		int nextPage = mReceivedTotalEmployeeNumberCount - mCurrentShowingEmployeeNumberCount;
		if (nextPage > REQUEST_EMPLOYEE_COUNT_AT_ONCE) {
			nextPage = REQUEST_EMPLOYEE_COUNT_AT_ONCE;
		}
		return nextPage;
	}

	/**
	 * Sums the selections of both adapters and counts a missing adapter as zero, so the result is
	 * 0 before bind.
	 */
	public int getSelectCount() {
		int result = 0;
		if (mSearchAdapter != null && mOrganizationListAdapter != null) {
			result = mSearchAdapter.getSelectCount() + mOrganizationListAdapter.getSelectCount();
		} else if (mSearchAdapter != null && mOrganizationListAdapter == null) {
			result = mSearchAdapter.getSelectCount();
		} else if (mSearchAdapter == null && mOrganizationListAdapter != null) {
			result = mOrganizationListAdapter.getSelectCount();
		}
		return result;
	}

	/**
	 * Clears the selection before reloading, then requests the group in mPresentGroupId with the
	 * session values; the result comes back through onTaskComplete.
	 */
	public void requestEmployeesInOrganization() {
		mOrganizationListAdapter.setAllEmployeeRelease();
		List<NameValuePair> params = ParameterUtils.createEmptyParams();
		params.add(new BasicNameValuePair("userid", UserConstants.getId()));
		params.add(new BasicNameValuePair("ticket", UserConstants.getTicket()));
		params.add(new BasicNameValuePair("grpid", mPresentGroupId));
		params.add(new BasicNameValuePair("langcode", UserConstants.getLanguageCode()));
		ParameterUtils.addDefaultParams(params);

		mNoteOrganizationTask = new NoteOrganizationTask(mContext);
		mNoteOrganizationTask.setTaskListener(this);
		mNoteOrganizationTask.execute(params);
	}

	private void responseEmployeesInOrganization(NoteOrganizationResult result) {
		if (result == null)
			return;
		// Cleared before the session check, so after a failed result the id list stays empty.
		mUserIdItems.clear();

		HttpResult httpResult = result.getResult();

		// On a failed HTTP result an error dialog is shown only when the context is a
		// BaseActivity, and the current lists are kept.
		if (SessionManager.checkHttpResult(mContext, httpResult) == false) {
			if (mContext instanceof BaseActivity) {
				Logger.w(LoggerInfo.getInstance().getClassAndMethodName(), "httpResult : " + httpResult);
				((BaseActivity) mContext).showSystemErrorDialog(false, false);
			}
			return;
		}

		// This local shadows the TextView field of the same name, which is why the code below
		// reaches the TextView through this.
		String mPresentGroupName = result.getCurrentGroupInfo().getCurrentGroupName();
		mPresentGroupId = result.getCurrentGroupInfo().getCurrentGroupId();
		mUpDepthGroupId = result.getParentGroupInfo().getParentGroupId();
		mUserItemCount = result.getUsersInfo().getUsersNum();

		// Select-all can be used only when the group has at least one user.
		if (mUserItemCount == 0) {
			mAllEmployeeSelectButton.setEnabled(false);
		} else {
			mAllEmployeeSelectButton.setEnabled(true);
		}

		if ("".equals(mPresentGroupId)) {
			mUpDeptButton.setVisibility(View.GONE);
		} else {
			mUpDeptButton.setVisibility(View.VISIBLE);
		}

		// Counts reset to zero here, so setGroupItems leaves them at zero when a list is missing
		// or empty.
		if (mUserList != null) {
			mUserList.clear();
			mUserListCount = 0;
		}

		if (mChildGroupList != null) {
			mChildGroupList.clear();
			mChildGroupListCount = 0;
		}

		if (mEmployeeOrganizationItemsList != null) {
			mEmployeeOrganizationItemsList.clear();
		}
		mGroupList.clear();

		mUserList = result.getUsersInfo().getUserList();
		mChildGroupList = result.getChildGroupsInfo().getGroupList();

		// Builds one search item per user in the same order as mUserList, so the adapter's user
		// rows and item list stay parallel.
		if (mUserList != null) {
			for (NoteOrganizationItem userItem : mUserList) {
				EmployeeSearchItem searchItem = new EmployeeSearchItem();
				searchItem.setId(userItem.getUserId());
				searchItem.setPosition(userItem.getJbpsName());
				searchItem.setName(userItem.getEmployeeName());
				searchItem.setNickname(userItem.getUserNickname());
				if (mEmployeeOrganizationItemsList != null) {
					mEmployeeOrganizationItemsList.add(searchItem);
				}
				mUserIdItems.add(userItem.getUserId());
			}
		}

		// Fills mGroupList with users then groups; for example, 3 users and 2 groups give rows 0–2
		// for users and 3–4 for groups.
		setGroupItems(mUserList, mChildGroupList);

		// Falls back to a fixed label when the group name is empty, which happens at the top
		// group.
		this.mPresentGroupName.setText(mPresentGroupName);
		if (StringUtils.isEmpty(mPresentGroupName)) {
			this.mPresentGroupName.setText(getResources().getString(R.string.note_search_employee_group));
		}

		// The adapter is detached, given the new items, then attached again so the list rebuilds
		// from the new data; the raw group name is passed, not the fallback label.
		mOrganizationList.setAdapter(null);
		mOrganizationListAdapter.notifyDataSetChanged();
		mOrganizationListAdapter.setItems(mUserListCount, mChildGroupListCount, mGroupList, result.getCurrentGroupInfo().getCurrentGroupName(), mEmployeeOrganizationItemsList);
		mOrganizationList.setAdapter(mOrganizationListAdapter);
		// The checkbox is unchecked after a reload, and mAllEmployeeSelectTag is reset to match.
		mAllEmployeeSelectButton.setChecked(false);
		mAllEmployeeSelectTag = true;

		// The listener is told only when the group has users.
		if (mUserIdItems != null && mUserIdItems.size() > 0) {
			mEmployeeSelectListener.onListener(mUserIdItems);
		}
	}

	/**
	 * Appends to mGroupList, which the caller must clear first. The child count reads the field
	 * mChildGroupList, which is the same list as the argument in the caller shown.
	 */
	private void setGroupItems(ArrayList<NoteOrganizationItem> userList, ArrayList<NoteOrganizationItem> childGroupsList) {
		if (userList != null && userList.size() > 0) {
			mUserListCount = userList.size();

			for (int j = 0; j < userList.size(); j++) {
				mGroupList.add(userList.get(j));
			}
		}

		if (childGroupsList != null && childGroupsList.size() > 0) {
			mChildGroupListCount = mChildGroupList.size();
			for (int i = 0; i < childGroupsList.size(); i++) {
				mGroupList.add(childGroupsList.get(i));
			}
		}
	}

	/**
	 * isSync is set before execution so a later search or see-more click can cancel this task. The
	 * first page sends page_no 1, and the next page sends mCurrentPageNo + 1; each also passes its
	 * own flag to EmployeeSearchTask.
	 */
	private void requestSearchEmployee(Page page) {
		isSync = true;
		List<NameValuePair> params = ParameterUtils.createEmptyParams();
		params.add(new BasicNameValuePair("keyword", mSearchText));
		params.add(new BasicNameValuePair("cnt_per_page", "20"));
		params.add(new BasicNameValuePair("function_list", UserConstants.getAuthorityList()));

		if (page == Page.REQUEST_NEXT_PAGE) {
			params.add(new BasicNameValuePair("page_no", Integer.toString(mCurrentPageNo + 1)));
			mEmployeeSearchTask = new EmployeeSearchTask(mContext, false);
		} else if (page == Page.REQUEST_FIRST_PAGE) {
			params.add(new BasicNameValuePair("page_no", Integer.toString(1)));
			mEmployeeSearchTask = new EmployeeSearchTask(mContext, true);
		}
		ParameterUtils.addDefaultParams(params);

		mEmployeeSearchTask.setTaskListener(this);
		mEmployeeSearchTask.execute(params);
	}

	/**
	 * A failed session check returns without changing views; a missing search info or an empty
	 * list shows not-found and removes the footer, which searchEmployees adds again.
	 */
	private void responseSearchEmployee(EmployeeSearchResult result) {
		if (result == null)
			return;
		mUserIdItems.clear();
		HttpResult httpResult = result.getResult();
		if (SessionManager.checkHttpResult(mContext, httpResult) == false) {
			return;
		}

		EmployeeSearchInfo searchInfo = result.getSearchInfo();
		if (searchInfo == null) {
			showViewVisible(RECEIVE_EMPLOYEE_VIEW_NOT_FOUND);
			removeFooterSearchListView();
			return;
		}

		ArrayList<EmployeeSearchItem> list = searchInfo.getList();
		if (list == null || list.isEmpty()) {
			showViewVisible(RECEIVE_EMPLOYEE_VIEW_NOT_FOUND);
			removeFooterSearchListView();
			return;
		} else {
			showViewVisible(RECEIVE_EMPLOYEE_VIEW_SEARCH);
		}

		mCurrentShowingEmployeeNumberCount = searchInfo.getCurrentCount();
		mCurrentPageNo = searchInfo.getPage();
		mReceivedTotalEmployeeNumberCount = searchInfo.getTotalCount();

		// Pages pile up here in arrival order; only initializeListViewAndDataForSearch starts a
		// fresh list.
		mEmployeeSearchItemsList.addAll(list);

		// Only this page's ids go to the listener, not those of earlier pages.
		for (EmployeeSearchItem listValue : list) {
			mUserIdItems.add(listValue.getId());
		}

		// The shown count is the size of the gathered list, so two pages of 20 give 40.
		mCurrentShowingEmployeeNumberCount = mEmployeeSearchItemsList.size();

		setPagingData();
		showFooterViewByPagingInformations(mCurrentPageNo, mTotalPages);
		mSearchAdapter.setItems(mEmployeeSearchItemsList);
		mSearchAdapter.notifyDataSetChanged();

		if (mUserIdItems != null && mUserIdItems.size() > 0) {
			mEmployeeSelectListener.onListener(mUserIdItems);
		}
	}

	/**
	 * Total pages is the ceiling of total / 20: 40 gives 2, and 45 gives 45/20 + 1 = 3. A total of
	 * 20 or less gives 1, and when everything is already shown the previous value is kept.
	 */
	private void setPagingData() {
		if (mReceivedTotalEmployeeNumberCount <= REQUEST_EMPLOYEE_COUNT_AT_ONCE) {
			// <= 20
			mTotalPages = 1;
		} else if (hasMoreItemToShow()) {
			if ((mReceivedTotalEmployeeNumberCount % REQUEST_EMPLOYEE_COUNT_AT_ONCE) == 0) {
				// 20 * N
				mTotalPages = mReceivedTotalEmployeeNumberCount / REQUEST_EMPLOYEE_COUNT_AT_ONCE;
			} else {
				// 20 * N + M
				mTotalPages = mReceivedTotalEmployeeNumberCount / REQUEST_EMPLOYEE_COUNT_AT_ONCE + 1;
			}
		}
	}

	/**
	 * With total 15 the footer is hidden and removed. With total 45 on page 1 of 3 it shows
	 * see-more; on page 3 it shows only go-to-top. The second test is reached only when the first
	 * failed, so in effect it just checks for the last page.
	 */
	private void showFooterViewByPagingInformations(int currentPage, int totalPages) {
		if (totalPages == 1 && mReceivedTotalEmployeeNumberCount <= REQUEST_EMPLOYEE_COUNT_AT_ONCE) {
			showFooterVisible(NO_FOOTER_VIEW);
			hasNextPage = false;
			removeFooterSearchListView();
		} else if (currentPage == totalPages && (totalPages != 1 || mReceivedTotalEmployeeNumberCount > REQUEST_EMPLOYEE_COUNT_AT_ONCE)) {
			showFooterVisible(SHOW_ONLY_TO_THE_TOP);
			hasNextPage = false;
		} else {
			showFooterVisible(SHOW_FOOTER_VIEW);
			showFooterVisible(SHOW_SEE_MORE);
			hasNextPage = true;
		}
	}

	private void setSearchAdapter() {
		if (mSearchAdapter == null) {
			mSearchListView.setAdapter(mSearchAdapter);
		}
	}

	/**
	 * The footer stays hidden until the first response decides the paging state; the adapter is
	 * set again so the list shows the emptied data.
	 */
	private void initializeListViewAndDataForSearch() {
		mEmployeeSearchItemsList = new ArrayList<EmployeeSearchItem>();
		showFooterVisible(NO_FOOTER_VIEW);
		mSearchListView.setAdapter(mSearchAdapter);
	}

	/**
	 * Both go-to-top controls scroll the search list to its first row.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_to_top_mini:
		case R.id.centered_go_to_top_layout:
			mSearchListView.setSelection(0);
			break;
		// Request up department group
		case R.id.note_receive_select_organization_updept_group:
			mIsTopGroup = false;
			// If anything is selected, navigation waits for the confirm dialog, which releases the
			// selection first.
			if (getSelectCount() > 0) {
				showSelectedReleasePopup(REQUEST_UPDEPT_GROUP, 0);
			} else {
				setUpDeptGroup();
			}
			break;

		// Toggle select all in organization
		case R.id.note_receive_select_organization_group_select:
			if (mAllEmployeeSelectTag == true) {
				mOrganizationListAdapter.setAllEmployeeChecked();
				mAllEmployeeSelectButton.setChecked(true);
				mAllEmployeeSelectTag = false; // Request select all

			} else {
				mOrganizationListAdapter.setAllEmployeeRelease();
				mAllEmployeeSelectButton.setChecked(false);
				mAllEmployeeSelectTag = true; // Request select all cancel
			}
			mOrganizationListAdapter.notifyDataSetChanged();
			break;
		case R.id.view_more_layout_mini:
		case R.id.view_more_text:
			// A pending search is cancelled before the next page is requested; this case then
			// falls through to default, which only breaks.
			if (isSync) {
				mEmployeeSearchTask.cancel(true);
				isSync = false;
			}
			showFooterVisible(SHOW_LOADING);
			requestSearchEmployee(Page.REQUEST_NEXT_PAGE);
		default:
			break;
		}
	}

	/**
	 * Public back navigation: a null id is ignored, and at the top group (empty id) it only
	 * records mIsTopGroup without a request.
	 */
	public void onUpdept() {
		if (mPresentGroupId == null)
			return;

		if (getSelectCount() > 0) {
			showSelectedReleasePopup(REQUEST_UPDEPT_GROUP, 0);
		} else {
			if ("".equals(mPresentGroupId)) {
				mIsTopGroup = true;
			} else {
				mIsTopGroup = false;
				setUpDeptGroup();
			}
		}
	}

	public boolean isEmployeeSearchView() {
		return mViewTag == RECEIVE_EMPLOYEE_VIEW_SEARCH;
	}

	public boolean getIsTopGroup() {
		return mIsTopGroup;
	}

	/**
	 * Reloads using the parent id kept from the last organization response.
	 */
	private void setUpDeptGroup() {
		mPresentGroupId = mUpDepthGroupId;
		requestEmployeesInOrganization();
	}

	/**
	 * The index must point at a child-group row of mGroupList; since users come first, with 3
	 * users index 3 is the first child group.
	 */
	public void setDownDeptGroup(int index) {
		mIsTopGroup = false;
		mPresentGroupId = mGroupList.get(index).getGroupId();
		requestEmployeesInOrganization();
	}

	/**
	 * Both lists share this listener, and it routes by mViewTag rather than by parent; positions
	 * are passed on unchanged.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (mViewTag) {
		case RECEIVE_EMPLOYEE_VIEW_ORGANIZATION:
			mOnOrganizationClickListener.onOrganizationItemClick(parent, view, position);
			break;
		case RECEIVE_EMPLOYEE_VIEW_SEARCH:
			mOnOrganizationClickListener.onSearchItemClick(parent, view, position);
			break;
		}
	}

	/**
	 * Syncs the select-all checkbox with the adapter after single rows change, keeping the tag
	 * inverse to the checked state.
	 */
	public void doCheckedChildItems() {
		if (mOrganizationListAdapter.isGroupCheckable()) {
			mAllEmployeeSelectButton.setChecked(true);
			mAllEmployeeSelectTag = false; // Request select all cancel
		} else {
			mAllEmployeeSelectButton.setChecked(false);
			mAllEmployeeSelectTag = true; // Request select all
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		mTotalItemCount = totalItemCount;
		isScrollPlaceOnTheLast();
	}

	/**
	 * True when the last visible row is the final row counted by the list, footer included: first
	 * 10 plus 8 visible equals a total of 18.
	 */
	private boolean isScrollPlaceOnTheLast() {
		if ((mFirstVisibleItem + mVisibleItemCount) == mTotalItemCount) {
			isLastPage = true;
		} else {
			isLastPage = false;
		}
		return isLastPage;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onTaskProgress(AdvancedAsyncTask<?, ?, ?> task, int progress) {

	}

	/**
	 * isSync is cleared only for the current search task, and a null result is treated as an error.
	 */
	@Override
	public void onTaskComplete(AdvancedAsyncTask<?, ?, ?> task, Object result) {
		if (task == mEmployeeSearchTask) {
			isSync = false;
		}
		if (result == null) {
			onTaskError(task);
			return;
		}

		// Each task type is expected to deliver its matching result class; the casts depend on
		// that.
		if (task instanceof NoteOrganizationTask) {
			responseEmployeesInOrganization((NoteOrganizationResult) result);
		} else if (task instanceof EmployeeSearchTask) {
			responseSearchEmployee((EmployeeSearchResult) result);
		}
	}

	/**
	 * Only the search busy flag is cleared; cancelling changes no views.
	 */
	@Override
	public void onTaskCancelled(AdvancedAsyncTask<?, ?, ?> task) {
		if (task == mEmployeeSearchTask) {
			isSync = false;
		}
		if (task instanceof NoteOrganizationTask) {

		} else if (task instanceof EmployeeSearchTask) {

		}
	}

	/**
	 * An organization failure shows a network error dialog when the context allows it; a search
	 * failure shows the not-found view and leaves the footer as it was.
	 */
	@Override
	public void onTaskError(AdvancedAsyncTask<?, ?, ?> task) {
		if (task == mEmployeeSearchTask) {
			isSync = false;
		}
		if (task instanceof NoteOrganizationTask) {
			if (mContext instanceof BaseActivity) {
				((BaseActivity) mContext).showNetworkErrorDialog(false, false);
			}

		} else if (task instanceof EmployeeSearchTask) {
			showViewVisible(RECEIVE_EMPLOYEE_VIEW_NOT_FOUND);
		}
	}

	/**
	 * Works only with a BaseActivity context; otherwise no dialog appears and the navigation does
	 * not run. Any earlier dialog is dismissed, and the new one is stored in the activity's
	 * mDialog.
	 */
	public void showSelectedReleasePopup(final int srcViewId, final int position) {
		if (!(mContext instanceof BaseActivity))
			return;

		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Selections are released before navigating; the organization reload then clears
				// its adapter selection again.
				releaseOrganizationSelect();
				switch (srcViewId) {
				case REQUEST_UPDEPT_GROUP:
					setUpDeptGroup();
					break;
				case REQUEST_DOWNDEPT_GROUP:
					setDownDeptGroup(position);
					break;
				}
			}
		};

		((BaseActivity) mContext).dismissDialog();

		((BaseActivity) mContext).mDialog = DialogCreator.createCustomizedSingleButtonDialog(mContext, android.R.drawable.ic_dialog_alert, R.string.popup_title_message_selected_release, R.string.popup_msg_message_selected_release, R.string.button_submit, listener);
		((BaseActivity) mContext).mDialog.show();
	}

	/**
	 * True only when total is above one page and above the shown count: total 45 with 20 shown
	 * gives true, and with 45 shown gives false.
	 */
	private boolean hasMoreItemToShow() {
		if (mReceivedTotalEmployeeNumberCount != 0 && mCurrentShowingEmployeeNumberCount != 0 && mReceivedTotalEmployeeNumberCount > REQUEST_EMPLOYEE_COUNT_AT_ONCE) {
			if (mReceivedTotalEmployeeNumberCount > mCurrentShowingEmployeeNumberCount) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Dereferences both adapters, so both must have been set by bind.
	 */
	public void releaseOrganizationSelect() {
		mOrganizationListAdapter.releaseSelectCount();
		mSearchAdapter.releaseSelectCount();
	}

	/**
	 * Implemented by the host to handle row clicks in organization mode and in search mode.
	 */
	public interface OnOrganizationClickListener {
		void onOrganizationItemClick(AdapterView<?> parent, View view, int postion);

		void onSearchItemClick(AdapterView<?> parent, View view, int postion);
	}

	/*
	 * Sort Group by its Sort Order
	 */
	private Comparator<NoteOrganizationItem> mGroupSortComparator = new Comparator<NoteOrganizationItem>() {
		// Orders groups by ascending sort order, so 1 comes before 3.
		@Override
		public int compare(NoteOrganizationItem lhs, NoteOrganizationItem rhs) {
			if (lhs.getSortOrd() > rhs.getSortOrd()) {
				return 1;
			} else if (rhs.getSortOrd() > lhs.getSortOrd()) {
				return -1;
			}
			Collections.sort(mChildGroupList, mGroupNameSortComparator);
			return 0;
		}
	};

	/*
	 * Sort Group by its name for Groups.
	 */
	private Comparator<NoteOrganizationItem> mGroupNameSortComparator = new Comparator<NoteOrganizationItem>() {
		// Empty or null names sort after named ones and equal each other; other names compare
		// ignoring case, so "alpha" comes before "Beta".
		@Override
		public int compare(NoteOrganizationItem lhs, NoteOrganizationItem rhs) {
			if (TextUtils.isEmpty(lhs.getGroupName())) {
				return TextUtils.isEmpty(rhs.getGroupName()) ? 0 : 1;
			} else if (TextUtils.isEmpty(rhs.getGroupName())) {
				return -1;
			}
			return lhs.getGroupName().compareToIgnoreCase(rhs.getGroupName());
		}
	};

	/**
	 * Picks the page_no value and the EmployeeSearchTask flag in requestSearchEmployee.
	 */
	private enum Page {
		REQUEST_FIRST_PAGE, REQUEST_NEXT_PAGE,
	}
}
