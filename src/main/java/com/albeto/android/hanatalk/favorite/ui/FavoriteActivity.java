/*
 * Shows the user's favorite groups as an expandable list, and switches to a flat search list while
 * the search field holds text. Provider reads go through one AsyncQueryHandler, and its token
 * picks the reader for each cursor. The group read starts the member read, so members are always
 * bound after their groups. When blockChild is not set, each resume also runs FavoriteTask; its
 * result fills the adapter's per-id member map and starts the provider reads again. Presence for
 * the recent group is asked of the session server after each member read and cancelled when the
 * activity finishes.
 */
package com.albeto.android.hanatalk.favorite.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.common.data.GetStateCancelSendPacket;
import com.albeto.android.hanatalk.common.data.GetStateSendPacket;
import com.albeto.android.hanatalk.common.data.StateAndNicknameReceivePacket;
import com.albeto.android.hanatalk.common.ui.MenuPopup;
import com.albeto.android.hanatalk.common.ui.RootActivity;
import com.albeto.android.hanatalk.common.util.ParameterUtils;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.constants.FavoriteConstants;
import com.albeto.android.hanatalk.constants.StatusConstants;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.favorite.data.FavoriteGroupItem;
import com.albeto.android.hanatalk.favorite.data.FavoriteMemberItem;
import com.albeto.android.hanatalk.favorite.data.FavoriteResult;
import com.albeto.android.hanatalk.favorite.data.FavoriteTask;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.packet.PacketConstants;
import com.albeto.android.hanatalk.provider.DatabaseConstants.Favorite;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The favorites tab: the favorite groups and the recent group with their members, read from the
 * favorite provider, which FavoriteTask keeps in step with the server on each resume. Typing
 * searches the members; the search button goes on to the organisation search, whose "favorite"
 * button hands the text back. A tap on a member shows its right menu (talk, note, profile), a tap
 * on a search row the menu popup.
 */
public class FavoriteActivity extends RootActivity implements ExpandableListView.OnChildClickListener, AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {

	/**
	 * The right menu of a member row: 0 talk, 1 note, 2 profile, with the row's positions.
	 */
	public interface RightMenuClickInterface {
		void onClick(int menu, int groupPosition, int childPosition);
	}

	/**
	 * onActivityResult matches this code and RESULT_OK before it copies SEARCH_TEXT back into the
	 * field.
	 */
	private static final int REQUEST_EMPLOYEE_SEARCH = 1;

	/**
	 * All three queries share mQueryHandler, and onQueryComplete uses only these tokens to pick
	 * the reader; the cookie is always null.
	 */
	private static final int TOKEN_QUERY_GROUP_LIST = 1;
	private static final int TOKEN_QUERY_USER_LIST = 2;
	private static final int TOKEN_QUERY_SEARCH_LIST = 3;

	/**
	 * readGroupList reads these by index, 0 as the id and 1 as the name, so the order must stay.
	 */
	private static final String[] GROUP_PROJECTION = { "group_id", "grp_name" };
	/**
	 * readMembers reads by index (0 group id, 1 employee id, 2 name, 3 position, 4 department), so
	 * reordering would mix up fields in every member and search row.
	 */
	private static final String[] EMPLOYEE_PROJECTION = { "group_id", "emp_id", "name", "position", "department" };

	private ExpandableListView mFavoriteList;
	private ListView mSearchList;
	private EditText mSearchText;
	private View mSearchTextDeleteButton;
	private View mNotFoundView;
	private View mNotRegistView;
	private View mOpenMenu;

	private FavoriteAdapter mFavoriteAdapter;
	private FavoriteSearchAdapter mSearchAdapter;
	private ArrayList<FavoriteGroupItem> mGroupItems = new ArrayList<FavoriteGroupItem>();
	private ArrayList<EmployeeInfoParcel> mSearchItems = new ArrayList<EmployeeInfoParcel>();

	private QueryHandler mQueryHandler;
	private FavoriteTask mFavoriteTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_list_activity);
		// Created before onResume, which queries through it right away.
		mQueryHandler = new QueryHandler(getContentResolver());

		// The adapter is given its groups and members later, by setItems in readUserList. The
		// callback turns a row's positions into its EmployeeInfoParcel before the menu action
		// runs.
		mFavoriteAdapter = new FavoriteAdapter(this, null, null, new RightMenuClickInterface() {
			@Override
			public void onClick(int menu, int groupPosition, int childPosition) {
				onRightMenuClick(menu, (EmployeeInfoParcel) mFavoriteAdapter.getChild(groupPosition, childPosition));
			}
		});
		mFavoriteList = (ExpandableListView) findViewById(R.id.favorite_expandable_layout);
		mFavoriteList.setAdapter(mFavoriteAdapter);
		mFavoriteList.setOnChildClickListener(this);

		mSearchAdapter = new FavoriteSearchAdapter(this, mSearchItems);
		mSearchList = (ListView) findViewById(R.id.favorite_search_list);
		mSearchList.setAdapter(mSearchAdapter);
		mSearchList.setOnItemClickListener(this);

		mSearchText = (EditText) findViewById(R.id.favorite_employee_search_text);
		mSearchText.addTextChangedListener(this);
		mSearchTextDeleteButton = findViewById(R.id.favorite_search_text_delete_button);
		mSearchTextDeleteButton.setOnClickListener(this);
		findViewById(R.id.favorite_employee_search_button).setOnClickListener(this);
		mNotFoundView = findViewById(R.id.favorite_not_found_in_search_layout);
		mNotRegistView = findViewById(R.id.favorite_employee_not_regist_view);
		// mGroupItems is still empty here, so the not-registered view shows until a group read
		// brings in at least one group.
		setSearchMode(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((MainTabActivity) getParent()).set_user_nick_tv(getString(R.string.tab_1));
		((MainTabActivity) getParent()).set_count_tv("");
		// While blockChild is set, a resume neither queries the provider nor contacts the server.
		if (blockChild) {
			return;
		}
		// The stored lists show first; the server fetch follows and queries the provider again
		// when it completes.
		queryGroupList();
		requestFavorites();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any running fetch is cancelled; the next resume starts a new one.
		AdvancedAsyncTask.cancel(mFavoriteTask, true);
		// 최근 그룹 사원의 상태는 탭이 닫힐 때까지 받는다.
		if (isFinishing()) {
			// Undoes the recent-group state request sent in readUserList.
			GetStateCancelSendPacket packet = new GetStateCancelSendPacket();
			packet.setUserId(UserConstants.getId());
			packet.setUserGroup(StatusConstants.GROUP_RECENT);
			mSocketClient.writePacket(PacketConstants.CMD_SEND_GET_STATE_CANCEL, packet.getBytes());
		}
	}

	@Override
	public void setSearchMode(boolean mode) {
		// The not-found view is always hidden on a mode change; only readSearchList turns it on.
		// The not-registered view shows only in list mode with no groups.
		mFavoriteList.setVisibility(mode ? View.GONE : View.VISIBLE);
		mSearchList.setVisibility(mode ? View.VISIBLE : View.GONE);
		mSearchTextDeleteButton.setVisibility(mode ? View.VISIBLE : View.GONE);
		mNotFoundView.setVisibility(View.GONE);
		mNotRegistView.setVisibility(!mode && mGroupItems.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * The groups and members of the server; FavoriteTask writes them to the provider, and the
	 * work status and nickname (not kept there) go to the adapter.
	 */
	private void requestFavorites() {
		// With no valid ticket, nothing is fetched; onTicketUpdate calls this again once a ticket
		// arrives.
		if (!SessionManager.isTicketValid) {
			return;
		}
		// Kept in a field so that onPause can cancel the latest task.
		mFavoriteTask = new FavoriteTask(this);
		mFavoriteTask.setTaskListener(this);
		mFavoriteTask.execute(ParameterUtils.createParams());
	}

	@Override
	public void onAsyncTaskComplete(AdvancedAsyncTask<?, ?, ?> task, Object result) {
		FavoriteResult favoriteResult = (FavoriteResult) result;
		// A null result or any code other than OK stops here; checkHttpResult also starts a
		// re-login when the ticket has expired.
		if (favoriteResult == null || !SessionManager.checkHttpResult(this, favoriteResult.getResult())) {
			return;
		}
		// Keyed by member id, so a member listed in two groups keeps the item of the group read
		// last. For example, id A in groups 1 and 2 ends up as group 2's item.
		HashMap<String, FavoriteMemberItem> members = new HashMap<String, FavoriteMemberItem>();
		if (favoriteResult.getGroupInfo() != null && favoriteResult.getGroupInfo().getGroupList() != null) {
			for (FavoriteGroupItem group : favoriteResult.getGroupInfo().getGroupList()) {
				if (group.getMemberList() != null) {
					for (FavoriteMemberItem member : group.getMemberList()) {
						members.put(member.getId(), member);
					}
				}
			}
		}
		mFavoriteAdapter.setEmployeeInfoItemHash(members);
		// Reads the provider again, now holding what the task stored.
		queryGroupList();
	}

	@Override
	public void onTicketUpdate() {
		requestFavorites();
	}

	private void queryGroupList() {
		// Only rows of the current user's thread, ordered by grp_order, then by grp_name for equal
		// orders.
		mQueryHandler.startQuery(TOKEN_QUERY_GROUP_LIST, null, Favorite.CONTENT_URI, GROUP_PROJECTION, "thread_id=" + UserConstants.getThreadId(), null, "grp_order,grp_name");
	}

	private void readGroupList(Cursor cursor) {
		// Rebuilt on every read. Members are not attached here; readUserList groups them
		// separately by group id.
		mGroupItems = new ArrayList<FavoriteGroupItem>();
		while (cursor.moveToNext()) {
			FavoriteGroupItem item = new FavoriteGroupItem();
			item.setGroupId(cursor.getString(0));
			item.setGroupName(cursor.getString(1));
			mGroupItems.add(item);
		}
		// The reader owns the cursor and closes it once it is read.
		cursor.close();
		// Chained here so that the member query always starts after the groups are in mGroupItems.
		// Newest inserts come first, then names.
		mQueryHandler.startQuery(TOKEN_QUERY_USER_LIST, null, Favorite.MEMBER_CONTENT_URI, EMPLOYEE_PROJECTION, "thread_id=" + UserConstants.getThreadId(), null, "insert_ymdt DESC,name");
	}

	/**
	 * Members by group id; the recent group's members are not the server's favorites, so their
	 * states are asked for (1282, recent group).
	 */
	private void readUserList(Cursor cursor) {
		// Group ids are parsed as long, so a non-numeric group_id throws NumberFormatException and
		// the lists are not rebound.
		HashMap<Long, ArrayList<EmployeeInfoParcel>> userItems = new HashMap<Long, ArrayList<EmployeeInfoParcel>>();
		GetStateSendPacket packet = new GetStateSendPacket();
		boolean hasRecent = false;
		// Not distinct: a member of two groups is placed in both lists.
		for (EmployeeInfoParcel item : readMembers(cursor, false)) {
			long groupId = Long.parseLong(item.getFavoriteGroupId());
			if (!userItems.containsKey(groupId)) {
				userItems.put(groupId, new ArrayList<EmployeeInfoParcel>());
			}
			userItems.get(groupId).add(item);
			if (groupId == FavoriteConstants.RECENT_FAVORITE_GROUP_ID) {
				packet.addId(item.getId());
				hasRecent = true;
			}
		}
		// Rows are about to be rebound, so an open right menu is hidden first.
		if (mOpenMenu != null) {
			mOpenMenu.setVisibility(View.GONE);
		}
		mFavoriteAdapter.setItems(mGroupItems, userItems);
		// Every group is expanded after each read.
		for (int i = 0; i < mGroupItems.size(); i++) {
			mFavoriteList.expandGroup(i);
		}
		// Stays in search mode when the field holds text, for example after the search screen
		// returned a keyword.
		setSearchMode(mSearchText.length() > 0);

		// Sent only when at least one member is in the recent group. The socket connect comes
		// before the write.
		if (hasRecent) {
			packet.setUserId(UserConstants.getId());
			packet.setUserGroup(StatusConstants.GROUP_RECENT);
			mSocketClient.connect(this, Config.getServerIp(), Config.getServerPort(), true);
			mSocketClient.writePacket(PacketConstants.CMD_SEND_GET_STATE, packet.getBytes());
		}
	}

	/** The rows of a member query; a member of several groups once when distinct. */
	private ArrayList<EmployeeInfoParcel> readMembers(Cursor cursor, boolean distinct) {
		ArrayList<EmployeeInfoParcel> items = new ArrayList<EmployeeInfoParcel>();
		HashSet<String> ids = new HashSet<String>();
		while (cursor.moveToNext()) {
			// ids.add runs for every row, and only distinct mode uses its result. For ids A, B, A,
			// distinct mode gives A and B, while non-distinct mode gives all three rows.
			if (ids.add(cursor.getString(1)) || !distinct) {
				EmployeeInfoParcel item = new EmployeeInfoParcel(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
				item.setFavoriteGroupId(cursor.getString(0));
				items.add(item);
			}
		}
		cursor.close();
		return items;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Empty text goes back to list mode with no query; mSearchItems keeps the last results.
		setSearchMode(s.length() > 0);
		if (s.length() > 0) {
			// The text is bound as an argument wrapped in %, so it matches anywhere in the search
			// column; results are ordered by name.
			mQueryHandler.startQuery(TOKEN_QUERY_SEARCH_LIST, null, Favorite.MEMBER_CONTENT_URI, EMPLOYEE_PROJECTION,
					"thread_id=" + UserConstants.getThreadId() + " AND (search LIKE ?)", new String[] { "%" + s + "%" }, "name");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private void readSearchList(Cursor cursor) {
		// Distinct, so a person in several groups is listed once.
		mSearchItems = readMembers(cursor, true);
		mSearchAdapter.setItems(mSearchItems);
		// If the field was emptied while the query ran, the not-found view stays hidden.
		if (mSearchText.length() > 0) {
			mNotFoundView.setVisibility(mSearchItems.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.favorite_search_text_delete_button:
				// Clearing fires onTextChanged, which returns the screen to list mode.
				mSearchText.setText("");
				break;
			case R.id.favorite_employee_search_button:
				Intent intent = new Intent(this, EmployeeSearchActivity.class);
				// The current text, possibly empty, becomes the search screen's keyword.
				intent.putExtra("SEARCH_KEYWORD", mSearchText.getText().toString());
				startActivityForResult(intent, REQUEST_EMPLOYEE_SEARCH);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_EMPLOYEE_SEARCH && resultCode == RESULT_OK) {
			// Setting the text fires onTextChanged, so the returned text is searched in the
			// favorites at once.
			mSearchText.setText(data.getStringExtra("SEARCH_TEXT"));
		}
	}

	/** A tap on a member shows its right menu and hides the one shown before. */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Each member row layout must contain swipe_menu_ll.
		View menu = v.findViewById(R.id.swipe_menu_ll);
		if (mOpenMenu != null && mOpenMenu != menu) {
			mOpenMenu.setVisibility(View.GONE);
		}
		// Tapping the same row again toggles its menu; tapping another row closes the previous
		// menu and opens this one. Returning true consumes the click.
		menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		mOpenMenu = menu;
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any popup already shown is closed first, so at most one is open.
		dismissDialog();
		// position indexes mSearchItems, the list last given to the search adapter.
		mDialog = new MenuPopup.Builder(this, mSearchItems.get(position), false).create();
		mDialog.show();
	}

	private void onRightMenuClick(int menu, EmployeeInfoParcel member) {
		MenuPopup.Builder builder = new MenuPopup.Builder(this, member, false);
		// A menu number other than 0, 1 or 2 builds the popup but runs no action.
		switch (menu) {
			case 0:
				builder.chatClick();
				break;
			case 1:
				builder.noteClick();
				break;
			case 2:
				builder.profileClick();
				break;
		}
	}

	@Override
	public void onSocketRead(int action, byte[] buffer) {
		// Every other socket action is ignored by this screen.
		if (action == PacketConstants.CMD_PUSH_NOTIFY_ONLINE || action == PacketConstants.CMD_PUSH_NOTIFY_STATE_CHANGED) {
			// 닉네임은 목록 응답에만 있으므로 다시 받는다.
			if (action == PacketConstants.CMD_PUSH_NOTIFY_STATE_CHANGED && (new StateAndNicknameReceivePacket(buffer).getFlag() & StatusConstants.FLAG_NICKNAME) != 0) {
				requestFavorites();
			}
			// Both lists are redrawn so that their rows show the latest state.
			onUiRefresh();
		}
	}

	@Override
	public void onUiRefresh() {
		mFavoriteAdapter.notifyDataSetChanged();
		mSearchAdapter.notifyDataSetChanged();
	}

	private final class QueryHandler extends AsyncQueryHandler {
		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null cursor is dropped; for the group query this also means the member query never
			// starts.
			if (cursor == null) {
				return;
			}
			switch (token) {
				case TOKEN_QUERY_GROUP_LIST:
					readGroupList(cursor);
					break;
				case TOKEN_QUERY_USER_LIST:
					readUserList(cursor);
					break;
				case TOKEN_QUERY_SEARCH_LIST:
					readSearchList(cursor);
					break;
			}
		}
	}
}
