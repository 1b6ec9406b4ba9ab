/*
 * Binds note summaries to list rows. Each row shows the other party's name, the title, the date,
 * an unread dot and an attachment icon. In delete mode a checkbox mirrors the ListView's checked
 * state for that position. In search mode a sent or received direction icon is also shown. The
 * list from setItem is kept by reference, and getItem returns null past its end.
 */
package com.albeto.android.hanatalk.note.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albeto.android.common.util.DateTimeUtils;
import com.albeto.android.common.util.StringUtils;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.note.data.NoteListSimpleEmployeeInfo;
import com.albeto.android.hanatalk.note.data.NoteListSimpleInfo;

import java.util.ArrayList;

public class NoteListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Fixed at construction, and decides whether rows show the selection checkbox.
	 */
	private boolean isDeleteList = false;
	/**
	 * Search mode turns on the sent or received direction icon in each row.
	 */
	private boolean mIsSearchType = false;
	private ArrayList<NoteListSimpleInfo> mNoteSearchReseultDataList;

	private class ViewHolder {
		public ImageView noteExchangeStatusImage;
		public View isNew;// unread marker
		public TextView opponentNameText;
		public TextView noteTitleText;
		public TextView noteDateText;
		public ImageView hasAttachmentImage;
		public CheckBox deleteNoteCheckBox;
	}

	public NoteListAdapter(Context mContext, boolean deleteList) {
		this.mContext = mContext;
		this.isDeleteList = deleteList;
	}

	public void setSearchType(boolean value) {
		this.mIsSearchType = value;
	}

	@Override
	public int getCount() {
		return (mNoteSearchReseultDataList == null) ? 0 : mNoteSearchReseultDataList.size();
	}

	@Override
	public Object getItem(int position) {
		if (mNoteSearchReseultDataList != null && mNoteSearchReseultDataList.size() > position) {
			return mNoteSearchReseultDataList.get(position);
		}
		return null;
	}

	public void setItem(final ArrayList<NoteListSimpleInfo> noteSearchReseultDataList) {
		this.mNoteSearchReseultDataList = noteSearchReseultDataList;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoteListSimpleInfo noteListItem = mNoteSearchReseultDataList.get(position);

		boolean hasAttachFile = false;

		// The attachment count must be a numeric string; anything above zero turns on the
		// attachment icon.
		if (Integer.parseInt(noteListItem.getAttachFileCount()) > 0) {
			hasAttachFile = true;
		}

		// The delete-list row layout is used in every mode, and the checkbox is hidden below when
		// it isn't needed.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.note_delete_list_item, null);
			convertView.setTag(new ViewHolder());
		}

		// The holder's view references are looked up again and overwritten on every call.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.noteExchangeStatusImage = (ImageView) convertView.findViewById(R.id.note_exchange_status_image);
		holder.isNew = convertView.findViewById(R.id.note_isNew);
		holder.opponentNameText = (TextView) convertView.findViewById(R.id.note_opponent_name_text);
		holder.noteTitleText = (TextView) convertView.findViewById(R.id.note_summary_text);
		holder.noteDateText = (TextView) convertView.findViewById(R.id.note_date_text);
		holder.hasAttachmentImage = (ImageView) convertView.findViewById(R.id.note_hasAttachFile_image);
		holder.deleteNoteCheckBox = (CheckBox) convertView.findViewById(R.id.note_delete_select_checkbox);

		if (isDeleteList) {
			holder.deleteNoteCheckBox = (CheckBox) convertView.findViewById(R.id.note_delete_select_checkbox);
			// The parent must be a ListView, since the checked state comes from its item-check
			// tracking. Making the box non-focusable and non-clickable lets row taps reach the
			// list, which then toggles the check.
			holder.deleteNoteCheckBox.setChecked(((ListView) parent).isItemChecked(position));
			holder.deleteNoteCheckBox.setFocusable(false);
			holder.deleteNoteCheckBox.setClickable(false);
		} else
			holder.deleteNoteCheckBox.setVisibility(View.GONE);

		if (noteListItem != null) {
			// Notes of type "SD" get the outgoing icon and show recipients; any other type is
			// treated as received and shows the sender's name.
			if ("SD".equals(noteListItem.getNoteType())) {
				holder.noteExchangeStatusImage.setBackgroundResource(R.drawable.note_out);
				holder.opponentNameText.setText(getEmployeeNameList(noteListItem.getToList()));
			} else {
				holder.noteExchangeStatusImage.setBackgroundResource(R.drawable.note_in);
				holder.opponentNameText.setText(noteListItem.getFrom().getUserName());

			}

			if (mIsSearchType) {
				holder.noteExchangeStatusImage.setVisibility(View.VISIBLE);
			} else {
				holder.noteExchangeStatusImage.setVisibility(View.GONE);
			}

			String noteSummary = StringUtils.replaceBracket(noteListItem.getNoteTtl());
			holder.noteTitleText.setText(noteSummary);

			// A "Y" receive-confirm flag hides the unread dot. INVISIBLE keeps its space in the
			// layout.
			if ("Y".equals(noteListItem.getRcvCfmYn())) {
				holder.isNew.setVisibility(View.INVISIBLE);
			} else {
				holder.isNew.setVisibility(View.VISIBLE);
			}
			// The send/receive time must be a numeric string. It is parsed to a long and formatted
			// by getDateOrTimeString.
			long date = Long.parseLong(noteListItem.getSedRcvTime());
			holder.noteDateText.setText(DateTimeUtils.getDateOrTimeString(mContext, date));

			if (hasAttachFile) {
				holder.hasAttachmentImage.setVisibility(View.VISIBLE);
			} else {
				holder.hasAttachmentImage.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Returns the first recipient's name, with the total count added when there are several: three
	 * recipients led by "A" give "A (3)", and one gives just "A". The list must hold at least one
	 * entry, because get(0) is read unconditionally.
	 */
	private String getEmployeeNameList(final ArrayList<NoteListSimpleEmployeeInfo> item) {
		int personSize = 0;
		personSize = item.size();
		String userName = item.get(0).getUserName();
		return personSize > 1 ? userName + " (" + Integer.toString(personSize) + ")" : userName;
	}

}
