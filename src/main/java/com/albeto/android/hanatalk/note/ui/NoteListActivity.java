/*
 * Lists the notes of one box and lets the user page, open, delete and switch boxes. Every request
 * starts a task whose reply comes back to onAsyncTaskComplete, which dispatches on the reply type:
 * a list page goes through showPage into mNoteList, a delete reloads page 1, a box list opens a
 * picker. mNoteList is the one row store both adapters read, so list and delete mode show the same
 * rows.
 */
package com.albeto.android.hanatalk.note.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.ui.BaseActivity;
import com.albeto.android.hanatalk.common.ui.DialogCreator;
import com.albeto.android.hanatalk.common.util.ParameterUtils;
import com.albeto.android.hanatalk.constants.HttpUrlConstants;
import com.albeto.android.hanatalk.constants.NoteConstants;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.note.data.NoteBoxItem;
import com.albeto.android.hanatalk.note.data.NoteBoxListResult;
import com.albeto.android.hanatalk.note.data.NoteBoxListTask;
import com.albeto.android.hanatalk.note.data.NoteDeleteResult;
import com.albeto.android.hanatalk.note.data.NoteDeleteTask;
import com.albeto.android.hanatalk.note.data.NoteDeleteTaskForOne;
import com.albeto.android.hanatalk.note.data.NoteInfoParcel;
import com.albeto.android.hanatalk.note.data.NoteListResult;
import com.albeto.android.hanatalk.note.data.NoteListSimpleInfo;
import com.albeto.android.hanatalk.note.data.NoteListTask;
import com.albeto.android.hanatalk.note.data.NoteResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The notes of one box (extras note_box_seq, note_box_name), newest first, a page at a time with
 * "see more" (api/note/getList.nhn: notebxSeq, page from 1, indicationRow rows a page). Edit mode
 * checks rows and deletes them at once (noteSedRcvSeqList: the seqs joined by ","). A row opens
 * NoteInfoActivity; its result 144562 reloads the list, 144563/144564 open the previous/next row.
 */
public class NoteListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private String mNoteBoxSeq;
	private String mNoteBoxName;
	private TextView mTitleText;
	private ListView mListView;
	/**
	 * Two adapters over the same mNoteList, the second built with true; setDeleteMode swaps which
	 * one the ListView shows.
	 */
	private NoteListAdapter mListAdapter;
	private NoteListAdapter mDeleteAdapter;
	private ArrayList<NoteListSimpleInfo> mNoteList = new ArrayList<NoteListSimpleInfo>();
	private TextView mFooter;
	private View mDeleteButtons;
	/**
	 * Last page shown; "see more" asks for mPage + 1.
	 */
	private int mPage;
	/** Page of the list request sent last; it becomes mPage once shown. */
	private int mRequestedPage;
	private boolean mDeleteMode;
	/** Row of the note opened last, for previous/next. */
	private int mOpenedPosition;

	/**
	 * The latest list request, kept so onPause can cancel it.
	 */
	private NoteListTask mNoteListTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_list);

		mNoteBoxSeq = getIntent().getStringExtra(NoteConstants.NOTE_BOX_SEQ);
		mNoteBoxName = getIntent().getStringExtra(NoteConstants.NOTE_BOX_NAME);
		mTitleText = (TextView) findViewById(R.id.note_title);
		mTitleText.setText(mNoteBoxName);

		// Both adapters get mNoteList itself, so rows added or cleared by showPage reach either
		// one after notifyDataSetChanged.
		mListAdapter = new NoteListAdapter(this, false);
		mListAdapter.setItem(mNoteList);
		mDeleteAdapter = new NoteListAdapter(this, true);
		mDeleteAdapter.setItem(mNoteList);

		mListView = (ListView) findViewById(R.id.note_listview);
		// The footer goes in before setAdapter, which ListView requires on older Android versions.
		mFooter = addFooter(mListView, this);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setEmptyView(findViewById(R.id.note_delete_search_not_found_layout));

		mDeleteButtons = findViewById(R.id.note_delete_bottom_button_layout);
		findViewById(R.id.note_delete_button).setOnClickListener(this);
		findViewById(R.id.note_box_gotobox_button).setOnClickListener(this);
		findViewById(R.id.note_delete_select_all_items_button).setOnClickListener(this);
		findViewById(R.id.note_delete_delete_selected_items_button).setOnClickListener(this);

		// Without a valid ticket nothing is sent here, and onTicketUpdate takes over.
		requestNoteList(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the last list request is cancelled; delete and box-list tasks are not held and are
		// not cancelled here.
		AdvancedAsyncTask.cancel(mNoteListTask, true);
	}

	@Override
	public void onTicketUpdate() {
		// Only an empty list reloads, which covers a first page blocked by a missing ticket; rows
		// already shown are kept.
		if (mNoteList.isEmpty()) {
			requestNoteList(1);
		}
	}

	/** The "see more" footer of a note list; its taps go to the listener. */
	static TextView addFooter(ListView listView, View.OnClickListener listener) {
		// false as isSelectable keeps the footer row from acting as a list item; only its text
		// reacts, and its id loading_text is what onClick matches.
		View footer = View.inflate(listView.getContext(), R.layout.note_search_listview_footer, null);
		listView.addFooterView(footer, null, false);
		TextView seeMore = (TextView) footer.findViewById(R.id.loading_text);
		seeMore.setOnClickListener(listener);
		seeMore.setVisibility(View.GONE);
		return seeMore;
	}

	/** The default parameters and defaultLanguage. */
	static List<NameValuePair> createNoteParams() {
		List<NameValuePair> params = ParameterUtils.createParams();
		params.add(new BasicNameValuePair(HttpUrlConstants.PARAM_LANGUAGE_CODE_NOTE, UserConstants.getLanguageCode()));
		return params;
	}

	/** Parameters of one page of getList or search/list. */
	static List<NameValuePair> createPageParams(int page) {
		List<NameValuePair> params = createNoteParams();
		// page counts from 1, and the fixed row count is the same one showPage uses to cap the
		// "see more" number.
		params.add(new BasicNameValuePair(HttpUrlConstants.PARAM_NOTE_LIST_PAGE, String.valueOf(page)));
		params.add(new BasicNameValuePair(HttpUrlConstants.PARAM_INDICATION_ROW, String.valueOf(HttpUrlConstants.PARAM_INDICATION_ROW_VALUE)));
		return params;
	}

	/** Shows a page (the first one replaces the rows); "see more" stays while the server has more. */
	static void showPage(Activity activity, NoteListResult result, int page, ArrayList<NoteListSimpleInfo> list,
			NoteListAdapter adapter, TextView seeMore) {
		// Page 1 clears first, so a reload after a delete or a box switch replaces the rows
		// instead of appending.
		if (page == 1) {
			list.clear();
		}
		list.addAll(result.getNoteList());
		// more is what the next page would add: with totalCount 45 and 40 rows listed it is min(5,
		// page size); at 45 rows it is 0 and the footer hides, as it does if the total falls below
		// the rows held.
		int more = Math.min(result.getTotalCount() - list.size(), HttpUrlConstants.PARAM_INDICATION_ROW_VALUE);
		seeMore.setText(activity.getString(R.string.search_see_more, more));
		seeMore.setVisibility(more > 0 ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	/** OK goes on; ALERT shows the note error popup, anything else the system error dialog. */
	static boolean isOk(BaseActivity activity, NoteResult result) {
		// ALERT is tested first because it is also not OK; FAIL, any other value and null all end
		// in the system error dialog, and only OK returns true.
		if (result != null && "ALERT".equals(result.getResult())) {
			NoteErrorPopup.getInstance().setPopup(activity, result.getErrorCode(), result.getMessage());
		} else if (result == null || !"OK".equals(result.getResult())) {
			activity.showSystemErrorDialog(false, false);
		} else {
			return true;
		}
		return false;
	}

	/** Opens a note of a list; the result comes back with the request code 0. */
	static void openNote(Activity activity, NoteListSimpleInfo item, String noteBoxName) {
		Intent intent = new Intent(activity, NoteInfoActivity.class);
		// noteSedRcvSeq must be a decimal integer, or parseInt throws NumberFormatException here.
		intent.putExtra(NoteConstants.NOTE_INFO_PARCEL,
				new NoteInfoParcel(UserConstants.getId(), Integer.parseInt(item.getNoteSedRcvSeq()), item.getNoteType()));
		intent.putExtra(NoteConstants.NOTE_BOX_NAME, noteBoxName);
		// onActivityResult does not look at the request code, so 0 only has to be a code that
		// delivers a result.
		activity.startActivityForResult(intent, 0);
	}

	private void requestNoteList(int page) {
		if (!SessionManager.isTicketValid) {
			return;
		}
		// Recorded because the list reply carries no page number; onAsyncTaskComplete places it as
		// the page asked for.
		mRequestedPage = page;
		List<NameValuePair> params = createPageParams(page);
		params.add(new BasicNameValuePair(HttpUrlConstants.PARAM_NOTE_BOX_SEQ, mNoteBoxSeq));
		mNoteListTask = new NoteListTask(this, false);
		mNoteListTask.setTaskListener(this);
		mNoteListTask.execute(params);
	}

	private void setDeleteMode(boolean deleteMode) {
		mDeleteMode = deleteMode;
		// Checks are cleared on entering and on leaving, so an old selection never carries into
		// the next delete.
		mListView.clearChoices();
		mListView.setChoiceMode(deleteMode ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
		mListView.setAdapter(deleteMode ? mDeleteAdapter : mListAdapter);
		mDeleteButtons.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mDeleteMode) {
			// In multiple-choice mode the ListView toggles the check itself; the adapter is only
			// refreshed so the rows redraw.
			mDeleteAdapter.notifyDataSetChanged();
			return;
		}
		mOpenedPosition = position;
		openNote(this, mNoteList.get(position), mNoteBoxName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 열어 본 쪽지는 서버에서 읽음이 된다.
		if (mOpenedPosition < mNoteList.size()) {
			mNoteList.get(mOpenedPosition).setRcvCfmYn(NoteConstants.READ_NOTE);
			mListAdapter.notifyDataSetChanged();
		}
		// Previous steps back one row, any other code forward: row 3 with the previous code opens
		// row 2, row 0 gives -1 and nothing opens, and the last row with next gives the size and
		// likewise stops.
		int next = mOpenedPosition + (resultCode == NoteConstants.NOTE_PREV_RESULT_CODE ? -1 : 1);
		if (resultCode == NoteConstants.NOTE_DELETE_RESULT_CODE) {
			// A delete inside the note reloads from page 1 rather than removing the row locally.
			requestNoteList(1);
		} else if ((resultCode == NoteConstants.NOTE_PREV_RESULT_CODE || resultCode == NoteConstants.NOTE_NEXT_RESULT_CODE)
				&& next >= 0 && next < mNoteList.size()) {
			mOpenedPosition = next;
			openNote(this, mNoteList.get(next), mNoteBoxName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.loading_text:
				// mPage moves only when this reply arrives, so a failed request is retried with
				// the same page.
				requestNoteList(mPage + 1);
				break;
			case R.id.note_delete_button:
				setDeleteMode(!mDeleteMode);
				break;
			case R.id.note_delete_select_all_items_button:
				for (int i = 0; i < mNoteList.size(); i++) {
					mListView.setItemChecked(i, true);
				}
				mDeleteAdapter.notifyDataSetChanged();
				break;
			case R.id.note_delete_delete_selected_items_button:
				showDeleteDialog();
				break;
			case R.id.note_box_gotobox_button:
				// The picker opens once NoteBoxListResult reaches onAsyncTaskComplete.
				NoteBoxListTask task = new NoteBoxListTask(this);
				task.setTaskListener(this);
				task.execute(createNoteParams());
				break;
		}
	}

	private void showDeleteDialog() {
		final StringBuilder seqs = new StringBuilder();
		SparseBooleanArray checked = mListView.getCheckedItemPositions();
		int count = 0;
		// Joins checked seqs in list order with no leading comma: checks on rows 0 and 2 with seqs
		// 12 and 20 give "12,20" and count 2; with nothing checked, no dialog opens.
		for (int i = 0; i < mNoteList.size(); i++) {
			if (checked.get(i)) {
				seqs.append(count++ == 0 ? "" : ",").append(mNoteList.get(i).getNoteSedRcvSeq());
			}
		}
		if (count == 0) {
			return;
		}
		// 한 개면 단일 삭제 팝업과 NoteDeleteTaskForOne, 여러 개면 개수를 보여 주는 팝업.
		final boolean one = count == 1;
		DialogInterface.OnClickListener delete = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				List<NameValuePair> params = createNoteParams();
				params.add(new BasicNameValuePair(HttpUrlConstants.PARAM_NOTE_SED_RCV_SEQ_LIST, seqs.toString()));
				params.add(new BasicNameValuePair(HttpUrlConstants.PARAM_CURRENT_NOTE_BOX_SEQ, mNoteBoxSeq));
				// NoteDeleteTaskForOne is used when exactly one note is checked; both are
				// NoteDeleteTask, so the same listener and parameters apply.
				NoteDeleteTask task = one ? new NoteDeleteTaskForOne(NoteListActivity.this, true) : new NoteDeleteTask(NoteListActivity.this, true);
				task.setTaskListener(NoteListActivity.this);
				task.execute(params);
			}
		};
		DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		(one ? DialogCreator.createSingleButtonDeleteDialog(this, delete, cancel)
				: DialogCreator.createTwoButtonDeleteDialog(this, delete, cancel, count)).show();
	}

	private void showNoteBoxes(final ArrayList<NoteBoxItem> boxes) {
		NoteBoxListAdapterForSortCut adapter = new NoteBoxListAdapterForSortCut(this);
		adapter.setItems(boxes);
		new AlertDialog.Builder(this).setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The rows of the old box stay on screen until page 1 of the new one arrives and
				// showPage clears them.
				mNoteBoxSeq = boxes.get(which).getNotebxSeq();
				mNoteBoxName = boxes.get(which).getNotebxNm();
				mTitleText.setText(mNoteBoxName);
				setDeleteMode(false);
				requestNoteList(1);
			}
		}).show();
	}

	@Override
	public void onAsyncTaskComplete(AdvancedAsyncTask<?, ?, ?> task, Object result) {
		NoteResult noteResult = (NoteResult) result;
		// Null, an expired ticket and a non-OK reply stop here in that order, so an expired ticket
		// is handled by checkTicketExpired and never reaches the dialogs of isOk.
		if (result == null || SessionManager.checkTicketExpired(this, noteResult.getErrorCode()) || !isOk(this, noteResult)) {
			return;
		}
		if (result instanceof NoteListResult) {
			// The page asked for becomes current only now, so a failed or cancelled request leaves
			// mPage as it was.
			mPage = mRequestedPage;
			showPage(this, (NoteListResult) result, mPage, mNoteList, mListAdapter, mFooter);
			mDeleteAdapter.notifyDataSetChanged();
		} else if (result instanceof NoteDeleteResult) {
			setDeleteMode(false);
			// Deleted rows leave by reloading page 1.
			requestNoteList(1);
		} else if (result instanceof NoteBoxListResult) {
			showNoteBoxes(((NoteBoxListResult) result).getNoteboxList());
		}
	}

	@Override
	public void onAsyncTaskError(AdvancedAsyncTask<?, ?, ?> task) {
		// A failure of any of the three task types gets the same network error dialog.
		showNetworkErrorDialog(false, false);
	}
}
