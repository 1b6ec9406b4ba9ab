/*
 * Shows favorite contacts under their favorite groups in an expandable list, with a flat search
 * list as the alternative, and lets the user check members for selection. Loading runs as an
 * asynchronous chain: bind stores the mode flags and listener and queries groups, the group result
 * starts the member query, and the member result builds the adapter and hands the recently
 * contacted IDs to the listener. A search runs its own query, filters and deduplicates the rows,
 * and installs a fresh search adapter. viewTag records which panel is showing, and saveMap and
 * notifyState use it to pick the adapter they act on. The click handlers check a shared static
 * selection map, EmployeeSelectInfo or its _cc variant depending on mIsCC, and in chat mode the
 * session state too, before toggling a row.
 */
package com.albeto.android.hanatalk.common.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeto.android.common.util.KoreanUtils;
import com.albeto.android.common.util.StringUtils;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.common.data.EmployeeSelectInfo;
import com.albeto.android.hanatalk.common.data.EmployeeSelectInfo_cc;
import com.albeto.android.hanatalk.common.data.EmployeeSelectListener;
import com.albeto.android.hanatalk.constants.FavoriteConstants;
import com.albeto.android.hanatalk.constants.StatusConstants;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.favorite.data.FavoriteGroupItem;
import com.albeto.android.hanatalk.login.SessionStateUpdater;
import com.albeto.android.hanatalk.provider.DatabaseConstants.Favorite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Acts as the group and child click listener for the expandable list; search list clicks go
 * through an anonymous listener set in onFinishInflate.
 */
public class EmployeeSelectFavoriteView extends RelativeLayout implements OnChildClickListener, OnGroupClickListener {
	/**
	 * Values for viewTag. viewVisible sets them, and saveMap and notifyState read them; only the
	 * first two have an adapter behind them.
	 */
	private static final int RECEIVE_EMPLOYEE_VIEW_FAVORITE = 0;
	private static final int RECEIVE_EMPLOYEE_VIEW_SEARCH = 1;
	private static final int RECEIVE_EMPLOYEE_VIEW_NOT_CONTACT = 2;
	private static final int RECEIVE_EMPLOYEE_VIEW_NOT_FOUND = 3;

	/**
	 * Tokens passed to the query handler and switched on in QueryHandler to send each result to
	 * its reader.
	 */
	private static final int TOKEN_QUERY_GROUP_LIST = 1000;
	private static final int TOKEN_QUERY_USER_LIST = 2000;
	private static final int TOKEN_QUERY_SEARCH_LIST = 3000;

	private static final int TOKEN_QUERY_UPDATE_STATE = 4000;
	/**
	 * The read methods look columns up by these names, so a column dropped here makes
	 * getColumnIndex return -1 for it.
	 */
	private static final String[] GROUP_PROJECTION = { "group_id", "grp_name", "grp_order" };
	/**
	 * search_kr_splitted is read only by readSearchList's per-row filter; the other search columns
	 * are used in the query's where clause.
	 */
	private static final String[] EMPLOYEE_PROJECTION = { "group_id", "emp_id", "name", "position", "department", "search", "search_kr_chosung", "search_kr_splitted" };

	private ExpandableListView mFavoriteList;
	private ListView mFavoriteSearchList;
	private TextView mNotFoundView;
	private TextView mNotContactView;

	private EmployeeSelectFavoriteExpandableAdatper mFavoriteListAdpater;
	private EmployeeSelectFavoriteSearchAdapter mSearchAdapter;

	/**
	 * Groups in query order (grp_order, then grp_name). A group's list position indexes this list,
	 * and its group_id parsed as a long is its key in mUserItems.
	 */
	private ArrayList<FavoriteGroupItem> mGroupItems;
	/**
	 * Members keyed by numeric favorite group id, each list in query order. A group with no member
	 * rows has no key, so mUserItems.get returns null for it.
	 */
	private HashMap<Long, ArrayList<EmployeeInfoParcel>> mUserItems;
	private ArrayList<EmployeeInfoParcel> mSearchItems;
	/**
	 * Deduplicated IDs from the recent group; passed to the listener after loading and again on
	 * unbind, and null until a member row has been read.
	 */
	private ArrayList<String> mRecentlyItems;
	/**
	 * Both readUserList and readSearchList append to this list; it is created in onFinishInflate
	 * and not cleared anywhere in this class.
	 */
	private ArrayList<String> mUserIdItems;
	private EmployeeSelectListener mEmployeeSelectListener;

	private Context mContext;
	private QueryHandler mQueryHandler;

	/**
	 * Starts at 0, which equals RECEIVE_EMPLOYEE_VIEW_FAVORITE, before any call to viewVisible.
	 */
	private int viewTag;
	private boolean mIsChatType;
	/**
	 * Decides which shared selection map, EmployeeSelectInfo or EmployeeSelectInfo_cc, the click
	 * handlers consult, and is passed on to both adapters.
	 */
	private boolean mIsCC = false;

	public EmployeeSelectFavoriteView(Context context) {
		super(context);

		// Each constructor only stores the context; child views can be looked up only once
		// inflation has finished.
		mContext = context;
	}

	public EmployeeSelectFavoriteView(Context context, AttributeSet attr) {
		super(context, attr);

		mContext = context;
	}

	public EmployeeSelectFavoriteView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);

		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The handler is created here, so bind must come after inflation or queryGroupList has no
		// handler to use.
		mQueryHandler = new QueryHandler(mContext.getContentResolver());

		mFavoriteList = (ExpandableListView) findViewById(R.id.note_receive_favorite_list);
		mFavoriteList.setOnGroupClickListener(this);
		mFavoriteList.setOnChildClickListener(this);
		mFavoriteList.setDivider(null);
		mFavoriteList.setDividerHeight(0);

		mFavoriteSearchList = (ListView) findViewById(R.id.messagae_receive_search_list);
		mFavoriteSearchList.setDivider(null);
		mFavoriteSearchList.setDividerHeight(0);
		mFavoriteSearchList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onSearchItemClick(parent, view, position, id);
			}
		});
		// onGroupClick consumes group clicks, so this catches any collapse that still happens,
		// undoes it at once and treats it as a group check toggle.
		mFavoriteList.setOnGroupCollapseListener(new OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				mFavoriteList.expandGroup(groupPosition);
				mFavoriteListAdpater.setGroupChecked(groupPosition);
				mFavoriteListAdpater.notifyDataSetChanged();

			}
		});
		mNotContactView = (TextView) findViewById(R.id.note_receive_not_contact);
		mNotFoundView = (TextView) findViewById(R.id.note_receive_not_found);
		// readUserList appends here without a null check, so a member result arriving before
		// inflation would fail.
		mUserIdItems = new ArrayList<String>();
	}

	/**
	 * Flags and listener are set before the query starts because the result callbacks read all
	 * three; the listener is called when members finish loading, so it must not be null.
	 */
	public void bind(boolean isChatType, EmployeeSelectListener listener, boolean isCC) {
		mIsCC = isCC;
		mEmployeeSelectListener = listener;
		mIsChatType = isChatType;

		queryGroupList();
	}

	public void unbind() {
		mEmployeeSelectListener.onCancelListener(mRecentlyItems);
	}

	/**
	 * Commits the visible adapter's checks; in the not-contact and not-found states nothing is
	 * saved.
	 */
	public void saveMap() {
		if (viewTag == RECEIVE_EMPLOYEE_VIEW_FAVORITE) {
			mFavoriteListAdpater.saveSelectedMap();
		} else if (viewTag == RECEIVE_EMPLOYEE_VIEW_SEARCH) {
			mSearchAdapter.saveSelectedMap(mIsCC);
		}
	}

	/**
	 * Adapters exist only after their query has returned, hence the null checks.
	 */
	public void notifyState() {
		if (viewTag == RECEIVE_EMPLOYEE_VIEW_FAVORITE) {
			if (mFavoriteListAdpater != null) {
				mFavoriteListAdpater.notifyDataSetChanged();
			}
		} else if (viewTag == RECEIVE_EMPLOYEE_VIEW_SEARCH) {
			if (mSearchAdapter != null) {
				mSearchAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Adds up the counts of whichever adapters exist: 2 in search and 3 in favorites gives 5, and
	 * with neither adapter the result is 0.
	 */
	public int getSelectCount() {
		int result = 0;

		if (mSearchAdapter != null && mFavoriteListAdpater != null) {
			result = mSearchAdapter.getSelectCount() + mFavoriteListAdpater.getSelectCount();
		} else if (mSearchAdapter != null && mFavoriteListAdpater == null) {
			result = mSearchAdapter.getSelectCount();
		} else if (mSearchAdapter == null && mFavoriteListAdpater != null) {
			result = mFavoriteListAdpater.getSelectCount();
		}

		return result;
	}

	/**
	 * The guard lets this run before groups load or before an adapter is set, when there is
	 * nothing to expand.
	 */
	public void visibleFavoriteView() {
		viewVisible(RECEIVE_EMPLOYEE_VIEW_FAVORITE);

		if (mGroupItems != null && mFavoriteList.getExpandableListAdapter() != null) {
			for (int i = 0; i < mGroupItems.size(); ++i) {
				mFavoriteList.expandGroup(i);
			}
		}
	}

	/**
	 * Builds a new adapter over the current group and member data; it does not call expandGroup
	 * itself.
	 */
	public void resetFavoriteView() {
		mFavoriteListAdpater = null;
		mFavoriteListAdpater = new EmployeeSelectFavoriteExpandableAdatper(mContext, mGroupItems, mUserItems, mIsCC);
		mFavoriteListAdpater.setType(mIsChatType);
		mFavoriteList.setAdapter(mFavoriteListAdpater);
	}

	/**
	 * The two list cases show one list and hide everything else. The two message cases only toggle
	 * the message views and leave both lists as they were, which is why setSearchAdapter hides the
	 * search list itself.
	 */
	private void viewVisible(int tag) {
		switch (tag) {
			case RECEIVE_EMPLOYEE_VIEW_FAVORITE:
				mFavoriteList.setVisibility(View.VISIBLE);
				mNotContactView.setVisibility(View.GONE);
				mNotFoundView.setVisibility(View.GONE);
				mFavoriteSearchList.setVisibility(View.GONE);
				viewTag = RECEIVE_EMPLOYEE_VIEW_FAVORITE;
				break;
			case RECEIVE_EMPLOYEE_VIEW_SEARCH:
				mFavoriteSearchList.setVisibility(View.VISIBLE);
				mFavoriteList.setVisibility(View.GONE);
				mNotContactView.setVisibility(View.GONE);
				mNotFoundView.setVisibility(View.GONE);
				viewTag = RECEIVE_EMPLOYEE_VIEW_SEARCH;
				break;
			case RECEIVE_EMPLOYEE_VIEW_NOT_CONTACT:
				mNotContactView.setVisibility(View.VISIBLE);
				mNotFoundView.setVisibility(View.GONE);
				viewTag = RECEIVE_EMPLOYEE_VIEW_NOT_CONTACT;
				break;
			case RECEIVE_EMPLOYEE_VIEW_NOT_FOUND:
				mNotFoundView.setVisibility(View.VISIBLE);
				mNotContactView.setVisibility(View.GONE);
				viewTag = RECEIVE_EMPLOYEE_VIEW_NOT_FOUND;
				break;
		}
	}

	/**
	 * With no groups or no members the not-contact message is shown. The first load creates the
	 * adapter and expands each group; later loads hand the new data to the existing adapter.
	 */
	private void setExpandableListAdapter() {
		if (mGroupItems == null || mGroupItems.size() <= 0 || mUserItems == null || mUserItems.size() <= 0) {
			viewVisible(RECEIVE_EMPLOYEE_VIEW_NOT_CONTACT);
			return;
		}
		if (mIsChatType) {
			sortUserListByState();
		}
		if (mFavoriteListAdpater == null) {

			mFavoriteListAdpater = new EmployeeSelectFavoriteExpandableAdatper(mContext, mGroupItems, mUserItems, mIsCC);
			mFavoriteListAdpater.setType(mIsChatType);
			mFavoriteList.setAdapter(mFavoriteListAdpater);

			if(mGroupItems != null) {
			    for (int i = 0; i < mGroupItems.size(); ++i) {
				mFavoriteList.expandGroup(i);
			    }
			}
		} else {
			mFavoriteListAdpater.setItems(mGroupItems, mUserItems);
			mFavoriteListAdpater.notifyDataSetChanged();
		}
		viewVisible(RECEIVE_EMPLOYEE_VIEW_FAVORITE);
	}

	/**
	 * Sorts the lists inside mUserItems in place, so the adapter, which holds those same lists,
	 * shows the new order. Groups whose id is not all digits are skipped.
	 */
	private void sortUserListByState() {
		for (FavoriteGroupItem groupItem : mGroupItems) {
			String groupId = groupItem.getGroupId();

			if (StringUtils.isDigitsOnly(groupId)) {
				long id = Long.parseLong(groupId);
				ArrayList<EmployeeInfoParcel> item = mUserItems.get(id);
				// the recently-contacted group (-9999999) keeps its own order
				if (item == null || item.size() <= 1 || id == FavoriteConstants.RECENT_FAVORITE_GROUP_ID) {
					continue;
				}
				Collections.sort(item, mStateComparator);
			}
		}
	}

	/**
	 * Orders online first, then away, then offline: for members that are offline, online and away,
	 * the sorted order is online, away, offline. Pairs not covered return 0, and Collections.sort
	 * is stable, so equal states keep their query order.
	 */
	private Comparator<EmployeeInfoParcel> mStateComparator = new Comparator<EmployeeInfoParcel>() {
		@Override
		public int compare(EmployeeInfoParcel a, EmployeeInfoParcel b) {
			// The state is fetched from SessionStateUpdater on every comparison.
			int a_state = SessionStateUpdater.getInstance().getState(a.getId());
			int b_state = SessionStateUpdater.getInstance().getState(b.getId());

			if (StatusConstants.isOnline(a_state) && !StatusConstants.isOnline(b_state)) { return -1; }
			if (StatusConstants.isAway(a_state) && StatusConstants.isOffline(b_state)) { return -1; }
			if (StatusConstants.isAway(a_state) && StatusConstants.isOnline(b_state)) { return 1; }
			if (StatusConstants.isOffline(a_state) && !StatusConstants.isOffline(b_state)) { return 1; }

			return 0;
		}
	};

	/**
	 * On an empty result the not-found message is shown and the search list hidden. Otherwise the
	 * items are deduplicated and a fresh adapter is built for each search.
	 */
	private void setSearchAdapter() {
		if (mSearchItems == null || mSearchItems.size() <= 0) {
			viewVisible(RECEIVE_EMPLOYEE_VIEW_NOT_FOUND);
			mFavoriteSearchList.setVisibility(View.GONE);
			return;
		}
		removeDuplicatedSearchItems();
		mSearchAdapter = new EmployeeSelectFavoriteSearchAdapter(mContext, mSearchItems, mIsCC);

		mSearchAdapter.setType(mIsChatType);
		mFavoriteSearchList.setAdapter(mSearchAdapter);
	}

	/**
	 * A member can belong to several favorite groups, and the search query has no group filter, so
	 * one person can match several rows. The first row per ID is kept: A(g1), B, A(g2) becomes A,
	 * B.
	 */
	private void removeDuplicatedSearchItems() {
		HashSet<String> memberIdset = new HashSet<String>();
		for (Iterator<EmployeeInfoParcel> iterator = mSearchItems.iterator(); iterator.hasNext();) {
			EmployeeInfoParcel info = iterator.next();
			if (memberIdset.contains(info.getId())) {
				iterator.remove();
			} else {
				memberIdset.add(info.getId());
			}
		}
	}

	/**
	 * Groups are limited to the current thread id; the null cookie is never read back.
	 */
	private void queryGroupList() {
		mQueryHandler.startQuery(TOKEN_QUERY_GROUP_LIST, null, Favorite.CONTENT_URI, GROUP_PROJECTION, "thread_id=" + UserConstants.getThreadId(), null, "grp_order,grp_name");
	}

	/**
	 * A null or empty cursor leaves mGroupItems as it was, possibly null; the cursor is closed in
	 * every case.
	 */
	private void readGourpList(Cursor cursor) {
		if (cursor != null && cursor.moveToFirst()) {
			if (mGroupItems == null) {
				mGroupItems = new ArrayList<FavoriteGroupItem>();
			} else {
				mGroupItems.clear();
			}

			do {
				FavoriteGroupItem item = new FavoriteGroupItem();
				item.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
				item.setGroupName(cursor.getString(cursor.getColumnIndex("grp_name")));

				mGroupItems.add(item);
			} while (cursor.moveToNext() && !cursor.isAfterLast());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Within each group, members come newest-inserted first, then by name.
	 */
	private void queryUserList() {
		mQueryHandler.startQuery(TOKEN_QUERY_USER_LIST, null, Favorite.MEMBER_CONTENT_URI, EMPLOYEE_PROJECTION, "thread_id=" + UserConstants.getThreadId(), null, "insert_ymdt DESC,name");
	}

	/**
	 * As with groups, a null or empty cursor leaves mUserItems and mRecentlyItems unchanged;
	 * otherwise both are rebuilt from scratch.
	 */
	private void readUserList(Cursor cursor) {
		if (cursor != null && cursor.moveToFirst()) {
			if (mUserItems == null) {
				mUserItems = new HashMap<Long, ArrayList<EmployeeInfoParcel>>();
			} else {
				mUserItems.clear();
			}

			if (mRecentlyItems == null) {
				mRecentlyItems = new ArrayList<String>();
			} else {
				mRecentlyItems.clear();
			}

			do {
				String empId = cursor.getString(cursor.getColumnIndex("emp_id"));
				EmployeeInfoParcel item = new EmployeeInfoParcel();
				item.setId(empId);
				item.setFavoriteGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
				item.setName(cursor.getString(cursor.getColumnIndex("name")));
				item.setPosition(cursor.getString(cursor.getColumnIndex("position")));
				item.setDepartment(cursor.getString(cursor.getColumnIndex("department")));

				mUserIdItems.add(item.getId());

				// group_id must parse as a long, or Long.parseLong throws a NumberFormatException.
				long groupId = Long.parseLong(item.getFavoriteGroupId());

				if (mUserItems.containsKey(groupId)) {
					mUserItems.get(groupId).add(item);
				} else {
					ArrayList<EmployeeInfoParcel> newItem = new ArrayList<EmployeeInfoParcel>();
					newItem.add(item);

					mUserItems.put(groupId, newItem);
				}

				// Members of the recent group also go into the recently list, each ID once even if
				// it appears in several rows.
				if (groupId == FavoriteConstants.RECENT_FAVORITE_GROUP_ID && !mRecentlyItems.contains(item.getId())) {
					mRecentlyItems.add(item.getId());
				}

			} while (cursor.moveToNext() && !cursor.isAfterLast());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Picks the column and pattern: an all-chosung search matches the chosung column as typed; a
	 * mixed search matches that column with getSplittedChosung's result and is refined later in
	 * readSearchList; anything else matches the plain search column.
	 */
	public void querySearchList(String search) {
		String keyword = null;
		String userWhere = null;

		if (KoreanUtils.isAllChosung(search)) {
			keyword = search;
			userWhere = "thread_id=" + UserConstants.getThreadId() + " AND (search_kr_chosung LIKE ?)";
		} else if (KoreanUtils.hasChosung(search)) {
			keyword = KoreanUtils.getSplittedChosung(search);
			userWhere = "thread_id=" + UserConstants.getThreadId() + " AND (search_kr_chosung LIKE ?)";
		} else {
			keyword = search;
			userWhere = "thread_id=" + UserConstants.getThreadId() + " AND (search LIKE ?)";
		}

		// The keyword is bound as a selection argument and wrapped in % for a substring match; the
		// raw search travels as the cookie so readSearchList can apply the finer filter.
		mQueryHandler.startQuery(TOKEN_QUERY_SEARCH_LIST, search, Favorite.MEMBER_CONTENT_URI, EMPLOYEE_PROJECTION, userWhere, new String[] { "%" + keyword + "%" }, "name");
	}

	private void readSearchList(Cursor cursor, String keyword) {
		// Not-found is shown first and replaced only if the cursor had rows. On a null or empty
		// cursor, mSearchItems is left empty.
		viewVisible(RECEIVE_EMPLOYEE_VIEW_NOT_FOUND);
		if (mSearchItems != null) {
			mSearchItems.clear();
		}

		if (cursor != null && cursor.moveToFirst()) {
			if (mSearchItems == null) {
				mSearchItems = new ArrayList<EmployeeInfoParcel>();
			} else {
				mSearchItems.clear();
			}

			do {
				String itemId = cursor.getString(cursor.getColumnIndex("emp_id"));
				String itemName = cursor.getString(cursor.getColumnIndex("name"));

				EmployeeInfoParcel item = new EmployeeInfoParcel();
				item.setId(itemId);
				item.setFavoriteGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
				item.setName(itemName);
				item.setPosition(cursor.getString(cursor.getColumnIndex("position")));
				item.setDepartment(cursor.getString(cursor.getColumnIndex("department")));

				// The same test as querySearchList's middle branch: the chosung LIKE there was a
				// coarse match, so a row is kept only if its name matches getSearchRegex or its
				// search_kr_splitted value matches getSearchSplittedRegex.
				if (!KoreanUtils.isAllChosung(keyword) && KoreanUtils.hasChosung(keyword)) {
					String searchGroupRegex = KoreanUtils.getSearchRegex(keyword);
					String searchGroupSplittedRegex = KoreanUtils.getSearchSplittedRegex(keyword);
					String groupSplitted = cursor.getString(cursor.getColumnIndex("search_kr_splitted"));
					if (itemName.matches(searchGroupRegex) || groupSplitted.matches(searchGroupSplittedRegex)) {
						mSearchItems.add(item);
						mUserIdItems.add(item.getId());
					}
				} else {
					mSearchItems.add(item);
					mUserIdItems.add(item.getId());
				}
			} while (cursor.moveToNext() && !cursor.isAfterLast());

			// Reached even when the filter kept no rows; setSearchAdapter then finds the list
			// empty and shows not-found.
			viewVisible(RECEIVE_EMPLOYEE_VIEW_SEARCH);
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Returning true consumes the click, so the list does not expand or collapse the group; the
	 * click only toggles the group's check.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
		mFavoriteListAdpater.setGroupChecked(groupPosition);
		mFavoriteListAdpater.notifyDataSetChanged();

		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		HashMap<String, EmployeeInfoParcel> employeeMap = null;

		if (mIsCC) {
			employeeMap = EmployeeSelectInfo_cc.getMap();
		} else {
			employeeMap = EmployeeSelectInfo.getMap();
		}

		// With no shared selection map there is nothing to block against outside chat mode, so the
		// child is toggled directly; chat mode still blocks offline members.
		if (employeeMap == null && !mIsChatType) {
			mFavoriteListAdpater.setChildChecked(groupPosition, childPosition);
			mFavoriteListAdpater.notifyDataSetChanged();

			return true;
		}

		// Every other case goes through the blocking rules, including non-chat mode with a map
		// present.
		onFavoriteChildListClick(parent, view, groupPosition, childPosition, id);
		return true;
	}

	/**
	 * In chat mode, a member who is already in the shared map or whose state is 0 cannot be newly
	 * checked. Their row is disabled unless the adapter already has them selected, in which case
	 * the click unchecks them. Outside chat mode, only membership in the map blocks the click; the
	 * map is non-null there because onChildClick checks it first.
	 */
	private void onFavoriteChildListClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		HashMap<String, EmployeeInfoParcel> employeeMap = null;

		// The group's position gives its id, and the child position indexes that group's member
		// list in its current order, which may be the state-sorted order.
		long groupId = Long.parseLong(mGroupItems.get(groupPosition).getGroupId());
		String childId = mUserItems.get(groupId).get(childPosition).getId();

		if (mIsCC) {
			employeeMap = EmployeeSelectInfo_cc.getMap();
		} else {
			employeeMap = EmployeeSelectInfo.getMap();
		}

		if (mIsChatType) {
			int state = SessionStateUpdater.getInstance().getState(childId);

			if ((employeeMap != null && employeeMap.containsKey(childId)) || state == 0) {
				if (!mFavoriteListAdpater.isUserSelected(childId)) {
					view.setFocusable(false);
					view.setEnabled(false);
					view.setClickable(false);
					view.setSelected(false);
				} else {
					mFavoriteListAdpater.setChildChecked(groupPosition, childPosition);
					mFavoriteListAdpater.notifyDataSetChanged();
				}
			} else {
				mFavoriteListAdpater.setChildChecked(groupPosition, childPosition);
				mFavoriteListAdpater.notifyDataSetChanged();
			}
		} else {
			if (employeeMap.containsKey(childId)) {
				view.setFocusable(false);
				view.setEnabled(false);
				view.setClickable(false);
				view.setSelected(false);
			} else {
				mFavoriteListAdpater.setChildChecked(groupPosition, childPosition);
				mFavoriteListAdpater.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Follows the same blocking rules as onFavoriteChildListClick but only toggles the row's
	 * enabled flag, and here the non-chat branch also allows a null map. The position indexes
	 * mSearchItems after deduplication, the same list the adapter was given.
	 */
	private void onSearchItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, EmployeeInfoParcel> employeeMap = null;
		String childId = mSearchItems.get(position).getId();

		if (mIsCC) {
			employeeMap = EmployeeSelectInfo_cc.getMap();
		} else {
			employeeMap = EmployeeSelectInfo.getMap();
		}

		if (mIsChatType) {
			int state = SessionStateUpdater.getInstance().getState(childId);

			if ((employeeMap != null && employeeMap.containsKey(childId)) || state == 0) {
				if (!mSearchAdapter.isUserSelected(childId)) {
					view.setEnabled(false);
				} else {
					view.setEnabled(true);
					mSearchAdapter.setCheck(position);
				}
			} else {
				view.setEnabled(true);
				mSearchAdapter.setCheck(position);
			}
		} else {
			if (employeeMap != null && employeeMap.containsKey(childId)) {
				view.setEnabled(false);
			} else {
				view.setEnabled(true);
				mSearchAdapter.setCheck(position);
			}
		}
	}

	/**
	 * AsyncQueryHandler runs the queries off the calling thread and delivers each result on the
	 * thread that created the handler, here the one running onFinishInflate.
	 */
	private final class QueryHandler extends AsyncQueryHandler {
		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
				case TOKEN_QUERY_GROUP_LIST:
					readGourpList(cursor);
					queryUserList();
					break;
				case TOKEN_QUERY_USER_LIST:
					readUserList(cursor);
					setExpandableListAdapter();
					mEmployeeSelectListener.onListener(mRecentlyItems);
					break;
				case TOKEN_QUERY_SEARCH_LIST:
					readSearchList(cursor, (String) cookie);
					setSearchAdapter();
					break;
			}
		}

		@Override
		protected void onUpdateComplete(int token, Object cookie, int result) {
			switch (token) {
				case TOKEN_QUERY_UPDATE_STATE:
					if (mFavoriteListAdpater != null) {
						mFavoriteListAdpater.notifyDataSetChanged();
					}
					break;
			}
		}
	}
}
