package com.albeto.android.hanatalk.tab.ui;

import android.app.TabActivity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.chat.ui.ChatListActivity;
import com.albeto.android.hanatalk.chat.ui.ChatRoomListActivity;
import com.albeto.android.hanatalk.common.data.Announcement;
import com.albeto.android.hanatalk.common.ui.BaseActivity;
import com.albeto.android.hanatalk.common.util.ParameterUtils;
import com.albeto.android.hanatalk.constants.HttpResultConstants;
import com.albeto.android.hanatalk.constants.SettingConstants;
import com.albeto.android.hanatalk.constants.TabConstants;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.favorite.ui.FavoriteActivity;
import com.albeto.android.hanatalk.login.data.HashCodeConnectionPageInfo;
import com.albeto.android.hanatalk.login.data.HashCodeConnectionPageResult;
import com.albeto.android.hanatalk.login.data.HashCodeConnectionPageTask;
import com.albeto.android.hanatalk.note.ui.NoteBoxListActivity;
import com.albeto.android.hanatalk.note.ui.NoteInfoActivity;
import com.albeto.android.hanatalk.preference.PreferencesHelper;
import com.albeto.android.hanatalk.preference.SettingsPreferences;
import com.albeto.android.hanatalk.provider.DatabaseConstants;
import com.albeto.android.hanatalk.settings.ui.SettingsActivity;

import java.util.List;

/**
 * Hosts the four main tabs (in TabConstants order) as child activities, under a header and above
 * a tab bar with unread badges. The tab screens reach it through getParent().
 */
public class MainTabActivity extends TabActivity implements View.OnClickListener {

	private static final int TOKEN_UNREAD_COUNT = 1;

	// Tab ids of TabConstants are consecutive from 0, so a tab id indexes its tag.
	private static final String[] TAB_TAGS = {
		TabConstants.FAVORITE_TAG, TabConstants.CHAT_TAG, TabConstants.NOTE_TAG, TabConstants.SETTINGS_TAG
	};

	// The live instance, for the static calls of the tab screens and the session code.
	private static MainTabActivity mInstance;

	private TabHost mTabHost;
	private View mTabButtonsLayout;
	private View[] mTabButtons;
	private TextView mChatBadge;
	private TextView mNoteBadge;
	private TextView mNoticeBadge;
	private TextView mUserNickText;
	private TextView mCountText;
	private View mRightDrawer;

	private QueryHandler mQueryHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_activity);
		mInstance = this;
		mQueryHandler = new QueryHandler(getContentResolver());
		mTabHost = getTabHost();

		initViews();

		addTab(TabConstants.FAVORITE, FavoriteActivity.class);
		addTab(TabConstants.CHAT, ChatRoomListActivity.class);
		addTab(TabConstants.NOTE, NoteBoxListActivity.class);
		addTab(TabConstants.SETTINGS, SettingsActivity.class);

		Intent intent = getIntent();
		selectTab(intent.getIntExtra(TabConstants.EXTRA_TAB_INDEX, TabConstants.FAVORITE));
		// 푸시로 연 대화방 (room_info + room_members)
		if (intent.hasExtra("room_info")) {
			startActivity(new Intent(this, ChatListActivity.class).putExtras(intent));
		}
		// 푸시로 연 쪽지 (note_info)
		if (intent.hasExtra("note_info")) {
			startActivity(new Intent(this, NoteInfoActivity.class).putExtras(intent));
		}

		requestHashCodeConnectionPage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startUnreadCountQuery();

		// 로그인 때 받은 공지는 한 번만 보여준다. Announcement needs a BaseActivity, so the
		// dialog goes over the current tab's screen.
		if (Announcement.getInstance().hasAnnouncement(this) && getCurrentActivity() instanceof BaseActivity) {
			Announcement.getInstance().showAnnouncementDialog(getCurrentActivity());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mInstance == this) {
			mInstance = null;
		}
	}

	private void initViews() {
		mUserNickText = (TextView) findViewById(R.id.user_nick_tv);
		mCountText = (TextView) findViewById(R.id.count_tv);
		mRightDrawer = findViewById(R.id.right_drawer);

		mTabButtonsLayout = findViewById(R.id.main_tab_buttons_layout);
		mTabButtons = new View[] {
			findViewById(R.id.tab_1_btn), findViewById(R.id.tab_2_btn),
			findViewById(R.id.tab_3_btn), findViewById(R.id.tab_4_btn)
		};
		for (View button : mTabButtons) {
			button.setOnClickListener(this);
		}

		mChatBadge = (TextView) findViewById(R.id.tab_2_badge);
		mNoteBadge = (TextView) findViewById(R.id.tab_3_badge);
		mNoticeBadge = (TextView) findViewById(R.id.tab_4_badge);
	}

	/**
	 * Tabs must be added in TabConstants order, so that a tab id is also its position.
	 */
	private void addTab(int index, Class<?> activityClass) {
		mTabHost.addTab(mTabHost.newTabSpec(TAB_TAGS[index]).setIndicator(TAB_TAGS[index])
				.setContent(new Intent(this, activityClass)));
	}

	/**
	 * TabHost ignores an index it has no tab for; the bar still marks the chosen button.
	 */
	private void selectTab(int index) {
		mTabHost.setCurrentTab(index);
		for (int i = 0; i < mTabButtons.length; i++) {
			mTabButtons[i].setSelected(i == index);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tab_1_btn:
				selectTab(TabConstants.FAVORITE);
				break;
			case R.id.tab_2_btn:
				selectTab(TabConstants.CHAT);
				break;
			case R.id.tab_3_btn:
				selectTab(TabConstants.NOTE);
				break;
			case R.id.tab_4_btn:
				selectTab(TabConstants.SETTINGS);
				break;
		}
	}

	public boolean isDrawerOpen() {
		return mRightDrawer.getVisibility() == View.VISIBLE;
	}

	public void closeDrawer() {
		mRightDrawer.setVisibility(View.GONE);
	}

	public static boolean isTablShow() {
		return mInstance.mTabButtonsLayout.getVisibility() == View.VISIBLE;
	}

	public static void showTabBtnLayout() {
		mInstance.mTabButtonsLayout.setVisibility(View.VISIBLE);
	}

	public void set_user_nick_tv(String text) {
		mUserNickText.setText(text);
	}

	public void set_count_tv(String text) {
		mCountText.setText(text);
	}

	// ==========================================================
	// Unread badges
	// ==========================================================

	/**
	 * Reads the chat and note counts of the logged-in user's threads row; the badges are set when
	 * the query completes. Does nothing while no main tabs exist.
	 */
	public static void startUnreadCountQuery() {
		if (mInstance == null) {
			return;
		}
		mInstance.mQueryHandler.startQuery(TOKEN_UNREAD_COUNT, null, DatabaseConstants.Threads.CONTENT_URI,
				new String[] { DatabaseConstants.Threads.UNREAD_CHAT_COUNT, DatabaseConstants.Threads.UNREAD_NOTE_COUNT },
				DatabaseConstants.Threads._ID + "=?", new String[] { UserConstants.getThreadId() }, null);
	}

	private void setBadge(TextView badge, int count) {
		if (count > 0) {
			badge.setText(String.valueOf(count));
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
	}

	private final class QueryHandler extends AsyncQueryHandler {
		public QueryHandler(ContentResolver res) {
			super(res);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			int chatCount = 0;
			int noteCount = 0;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					chatCount = cursor.getInt(0);
					noteCount = cursor.getInt(1);
				}
				cursor.close();
			}
			setBadge(mChatBadge, chatCount);
			setBadge(mNoteBadge, noteCount);

			// 공지 배지: 수가 없거나 "0"이면 숨긴다 (SettingsActivity 의 새 공지 표시와 같은 기준).
			String noticeCount = SettingConstants.getNoticeUnreadCount();
			if (noticeCount == null || "0".equals(noticeCount)) {
				mNoticeBadge.setVisibility(View.GONE);
			} else {
				mNoticeBadge.setText(noticeCount);
				mNoticeBadge.setVisibility(View.VISIBLE);
			}
		}
	}

	// ==========================================================
	// Connection page hash codes
	// ==========================================================

	/**
	 * Fetches the link patterns of the connection pages and keeps each one under its attribute
	 * name, where StringUtils reads it back with getDefaultFunc.
	 */
	private void requestHashCodeConnectionPage() {
		List params = ParameterUtils.createParams();
		HashCodeConnectionPageTask task = new HashCodeConnectionPageTask(this);
		task.setTaskListener(new AdvancedAsyncTask.OnTaskListener() {
			public void onTaskProgress(AdvancedAsyncTask<?, ?, ?> task, int progress) {}

			public void onTaskComplete(AdvancedAsyncTask<?, ?, ?> task, Object result) {
				responseHashCodeConnectionPage((HashCodeConnectionPageResult) result);
			}

			public void onTaskError(AdvancedAsyncTask<?, ?, ?> task) {}

			public void onTaskCancelled(AdvancedAsyncTask<?, ?, ?> task) {}
		});
		task.execute(new List[] { params });
	}

	private void responseHashCodeConnectionPage(HashCodeConnectionPageResult result) {
		HashCodeConnectionPageInfo info = result.getHashCodeConnectionPageInfo();
		if (result.getResult().getCode() != HttpResultConstants.WASCODE_OK || info == null) {
			return;
		}
		SettingsPreferences prefs = PreferencesHelper.getInstance(this).getSettingsPreference();
		prefs.setDefaultFunc(SettingsPreferences.dotcom_pkg_code, info.dotcom_pkg_code);
		prefs.setDefaultFunc(SettingsPreferences.dotcom_res_code, info.dotcom_res_code);
		prefs.setDefaultFunc(SettingsPreferences.sam_pkg_code, info.sam_pkg_code);
		prefs.setDefaultFunc(SettingsPreferences.sam_res_code, info.sam_res_code);
		prefs.setDefaultFunc(SettingsPreferences.manager_pkg_code, info.manager_pkg_code);
		prefs.setDefaultFunc(SettingsPreferences.manager_res_code, info.manager_res_code);
	}
}
