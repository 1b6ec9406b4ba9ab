package com.albeto.android.hanatalk.note.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albeto.android.common.util.ActivityUtils;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.ui.RootActivity;
import com.albeto.android.hanatalk.constants.HttpUrlConstants;
import com.albeto.android.hanatalk.constants.NoteConstants;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.note.data.NoteBoxItem;
import com.albeto.android.hanatalk.note.data.NoteBoxListResult;
import com.albeto.android.hanatalk.note.data.NoteBoxListTask;
import com.albeto.android.hanatalk.note.data.NoteListResult;
import com.albeto.android.hanatalk.note.data.NoteListSimpleInfo;
import com.albeto.android.hanatalk.note.data.NoteListTask;
import com.albeto.android.hanatalk.note.data.NoteResult;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The note tab: the note boxes with their unread counts (reloaded on each resume and on
 * REFRESH_NOTE_BOX), and a search over all boxes (api/note/search/list.nhn: keyword, Type =
 * all/title/content/from/to as the filter boxes say, paged like NoteListActivity) with "see more".
 */
public class NoteBoxListActivity extends RootActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String[] SEARCH_TYPES = { HttpUrlConstants.PARAM_NOTE_SEARCH_TYPE_ALL, "title", "content", "from", "to" };

	private ListView mNoteBoxListView;
	private NoteBoxListAdapter mNoteBoxListAdapter;
	private ArrayList<NoteBoxItem> mNoteBoxList = new ArrayList<NoteBoxItem>();

	private EditText mSearchText;
	private View mSearchTextDeleteButton;
	private View mSearchFilterLayout;
	private CheckBox[] mSearchFilters;
	private ListView mSearchListView;
	private NoteListAdapter mSearchAdapter;
	private ArrayList<NoteListSimpleInfo> mSearchList = new ArrayList<NoteListSimpleInfo>();
	private TextView mSeeMore;
	private View mSearchNotFound;
	private String mKeyword;
	private int mSearchType;
	private int mPage;
	/** Page of the search request sent last; it becomes mPage once shown. */
	private int mRequestedPage;

	private NoteBoxListTask mNoteBoxListTask;
	private NoteListTask mNoteListTask;

	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			requestNoteBoxList();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_box);

		mNoteBoxListView = (ListView) findViewById(R.id.note_box_list);
		mNoteBoxListAdapter = new NoteBoxListAdapter(this);
		mNoteBoxListAdapter.setItems(mNoteBoxList);
		mNoteBoxListView.setAdapter(mNoteBoxListAdapter);
		mNoteBoxListView.setOnItemClickListener(this);

		mSearchListView = (ListView) findViewById(R.id.note_search_list);
		mSeeMore = NoteListActivity.addFooter(mSearchListView, this);
		mSearchAdapter = new NoteListAdapter(this, false);
		mSearchAdapter.setSearchType(true);
		mSearchAdapter.setItem(mSearchList);
		mSearchListView.setAdapter(mSearchAdapter);
		mSearchListView.setOnItemClickListener(this);
		mSearchNotFound = findViewById(R.id.note_search_not_found_layout);

		mSearchFilterLayout = findViewById(R.id.note_box_search_finter_linear);
		mSearchFilters = new CheckBox[] { (CheckBox) findViewById(R.id.all_cb), (CheckBox) findViewById(R.id.title_cb),
				(CheckBox) findViewById(R.id.content_cb), (CheckBox) findViewById(R.id.from_cb), (CheckBox) findViewById(R.id.to_cb) };
		for (CheckBox filter : mSearchFilters) {
			filter.setOnClickListener(this);
		}
		mSearchFilters[0].setChecked(true);

		mSearchTextDeleteButton = findViewById(R.id.note_box_search_text_delete_button);
		mSearchTextDeleteButton.setOnClickListener(this);
		mSearchText = (EditText) findViewById(R.id.note_box_serach_text);
		mSearchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				boolean typed = s.length() > 0;
				mSearchTextDeleteButton.setVisibility(typed ? View.VISIBLE : View.GONE);
				mSearchFilterLayout.setVisibility(typed ? View.VISIBLE : View.GONE);
				if (!typed) {
					setSearchMode(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH && mSearchText.getText().length() > 0) {
					ActivityUtils.hideKeyPad(NoteBoxListActivity.this, mSearchText);
					requestSearch(1);
				}
				return actionId == EditorInfo.IME_ACTION_SEARCH;
			}
		});

		findViewById(R.id.note_box_write_button).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((MainTabActivity) getParent()).set_user_nick_tv(getString(R.string.tab_3));
		((MainTabActivity) getParent()).set_count_tv("");
		registerReceiver(mRefreshReceiver, new IntentFilter(NoteConstants.ACTION_REFRESH_NOTE_BOX));
		if (!blockChild) {
			requestNoteBoxList();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mRefreshReceiver);
		AdvancedAsyncTask.cancel(mNoteBoxListTask, true);
		AdvancedAsyncTask.cancel(mNoteListTask, true);
	}

	@Override
	public void onTicketUpdate() {
		requestNoteBoxList();
	}

	@Override
	public void setSearchMode(boolean mode) {
		mSearchListView.setVisibility(mode ? View.VISIBLE : View.GONE);
		mNoteBoxListView.setVisibility(mode ? View.GONE : View.VISIBLE);
		mSearchNotFound.setVisibility(mode && mSearchList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void requestNoteBoxList() {
		if (!SessionManager.isTicketValid) {
			return;
		}
		mNoteBoxListTask = new NoteBoxListTask(this);
		mNoteBoxListTask.setTaskListener(this);
		mNoteBoxListTask.execute(NoteListActivity.createNoteParams());
	}

	private void requestSearch(int page) {
		if (!SessionManager.isTicketValid) {
			return;
		}
		mRequestedPage = page;
		if (page == 1) {
			mKeyword = mSearchText.getText().toString();
		}
		List<NameValuePair> params = NoteListActivity.createPageParams(page);
		params.add(new BasicNameValuePair(HttpUrlConstants.PARAM_KEYWORD, mKeyword));
		params.add(new BasicNameValuePair(HttpUrlConstants.PARAM_NOTE_SEARCH_LIST_TYPE, SEARCH_TYPES[mSearchType]));
		mNoteListTask = new NoteListTask(this, false);
		mNoteListTask.setTaskListener(this);
		mNoteListTask.execute(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.loading_text:
				requestSearch(mPage + 1);
				break;
			case R.id.note_box_search_text_delete_button:
				mSearchText.setText("");
				break;
			case R.id.note_box_write_button:
				startActivity(new Intent(this, NoteWritingActivity.class));
				break;
			default:
				// 검색 조건은 하나만 고른다.
				for (int i = 0; i < mSearchFilters.length; i++) {
					mSearchFilters[i].setChecked(mSearchFilters[i] == v);
					if (mSearchFilters[i] == v) {
						mSearchType = i;
					}
				}
				if (mSearchText.getText().length() > 0) {
					requestSearch(1);
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == mSearchListView) {
			NoteListActivity.openNote(this, mSearchList.get(position), null);
			return;
		}
		NoteBoxItem box = mNoteBoxList.get(position);
		Intent intent = new Intent(this, NoteListActivity.class);
		intent.putExtra(NoteConstants.NOTE_BOX_SEQ, box.getNotebxSeq());
		intent.putExtra(NoteConstants.NOTE_BOX_NAME, box.getNotebxNm());
		startActivity(intent);
	}

	@Override
	public void onAsyncTaskComplete(AdvancedAsyncTask<?, ?, ?> task, Object result) {
		NoteResult noteResult = (NoteResult) result;
		if (result == null || SessionManager.checkTicketExpired(this, noteResult.getErrorCode())
				|| !NoteListActivity.isOk(this, noteResult)) {
			return;
		}
		if (result instanceof NoteBoxListResult) {
			mNoteBoxList.clear();
			mNoteBoxList.addAll(((NoteBoxListResult) result).getNoteboxList());
			mNoteBoxListAdapter.notifyDataSetChanged();
			// 탭의 쪽지 배지도 쪽지함들의 읽지 않은 수를 따른다.
			int unread = 0;
			for (NoteBoxItem box : mNoteBoxList) {
				unread += box.getUnreadNoteCnt() != null ? Integer.parseInt(box.getUnreadNoteCnt()) : 0;
			}
			SessionManager.updateUnreadCount(this, -1, unread, -1);
		} else {
			mPage = mRequestedPage;
			NoteListActivity.showPage(this, (NoteListResult) result, mPage, mSearchList, mSearchAdapter, mSeeMore);
			setSearchMode(true);
		}
	}

	@Override
	public void onAsyncTaskError(AdvancedAsyncTask<?, ?, ?> task) {
		showNetworkErrorDialog(false, false);
	}
}
