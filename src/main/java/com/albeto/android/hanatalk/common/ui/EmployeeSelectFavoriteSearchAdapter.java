/*
 * Backs a list of employee search results in which each row shows a name, department and position,
 * presence icons in chat mode, and a check box for selection. The constructor clones the shared
 * selection from EmployeeSelectInfo, or from EmployeeSelectInfo_cc when the CC flag is set.
 * setCheck then edits that private copy row by row. saveSelectedMap writes the copy back only when
 * the total is within fifty. Rows already in the shared selection are drawn checked and disabled.
 * The context must be an EmployeeSelectActivity, because adding and removing items cast it to
 * toggle its button.
 */
package com.albeto.android.hanatalk.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.common.data.EmployeeSelectInfo;
import com.albeto.android.hanatalk.common.data.EmployeeSelectInfo_cc;
import com.albeto.android.hanatalk.common.util.TextWidthUtils;
import com.albeto.android.hanatalk.constants.StatusConstants;
import com.albeto.android.hanatalk.login.SessionStateUpdater;

import java.util.ArrayList;
import java.util.HashMap;

public class EmployeeSelectFavoriteSearchAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Holds the check box of whichever row getView bound last, not a per-row reference; setCheck
	 * writes to it, then notifyDataSetChanged redraws every row from the selection map.
	 */
	private CheckBox mCheckBox;
	/**
	 * Net count of items added minus items removed through this adapter, starting at zero;
	 * pre-existing selections are not included.
	 */
	private int mSelectCount;

	private HashMap<String, EmployeeInfoParcel> mSelectedMap;
	private ArrayList<String> mMapKey;
	private EmployeeInfoParcel mSelectedItem;
	private ArrayList<EmployeeInfoParcel> mSearchItems;

	/**
	 * One flag per search result, sized once at construction; getView resets each flag from
	 * mSelectedMap, and setCheck flips it.
	 */
	private boolean[] mIsCheckedConfirm;

	private TextWidthUtils mTextWidthUtils;
	/**
	 * Passed to TextWidthUtils.doCheckLayoutSize before getView reads the team and position width
	 * limits.
	 */
	private final static int USELESS_SIZE = 85;
	private final static int MAXIMUM_SELECT_COUNT = 50;
	/**
	 * Whole selection size: it starts at the shared key list's size and moves by one on each add
	 * or remove. For example, 48 pre-selected plus 3 added gives 51, which exceeds
	 * MAXIMUM_SELECT_COUNT, so saveSelectedMap refuses to save.
	 */
	private int mSelectAllEmployeeCount;
	private boolean mIsChatType;
	/**
	 * Ids toggled on in this adapter, mapped to fresh copies of their entries; isUserSelected
	 * answers from this map alone.
	 */
	private HashMap<String, EmployeeInfoParcel> mNewSelected = new HashMap<String, EmployeeInfoParcel>();
	private boolean mIsCC = false;

	/**
	 * searchItem must be non-null, since its size fixes the flag array. The shared map and key
	 * list are shallow-cloned, so toggles stay local until saveSelectedMap. If either shared
	 * collection is null, the adapter starts with an empty selection and a total of zero.
	 */
	public EmployeeSelectFavoriteSearchAdapter(Context context, ArrayList<EmployeeInfoParcel> searchItem, boolean isCC) {
		mIsCC = isCC;
		mContext = context;
		mSearchItems = searchItem;
		mIsCheckedConfirm = new boolean[mSearchItems.size()];

		mSelectedMap = new HashMap<String, EmployeeInfoParcel>();
		mMapKey = new ArrayList<String>();
		mTextWidthUtils = new TextWidthUtils();

		if (mIsCC) {
			if (EmployeeSelectInfo_cc.getMapKey() != null && EmployeeSelectInfo_cc.getMap() != null) {
				mSelectedMap = (HashMap<String, EmployeeInfoParcel>) EmployeeSelectInfo_cc.getMap().clone();
				mMapKey = (ArrayList<String>) EmployeeSelectInfo_cc.getMapKey().clone();
				mSelectAllEmployeeCount = EmployeeSelectInfo_cc.getMapKey().size();
			}
		} else {
			if (EmployeeSelectInfo.getMapKey() != null && EmployeeSelectInfo.getMap() != null) {
				mSelectedMap = (HashMap<String, EmployeeInfoParcel>) EmployeeSelectInfo.getMap().clone();
				mMapKey = (ArrayList<String>) EmployeeSelectInfo.getMapKey().clone();
				mSelectAllEmployeeCount = EmployeeSelectInfo.getMapKey().size();
			}
		}
	}

	public void setType(boolean isChatType) {
		mIsChatType = isChatType;
	}

	@Override
	public int getCount() {
		if (mSearchItems == null)
			return 0;
		return mSearchItems.size();
	}

	@Override
	public Object getItem(int groupPosition) {
		if (mSearchItems != null && mSearchItems.size() > groupPosition) {
			return mSearchItems.get(groupPosition);
		} else {
			return null;
		}
	}

	/**
	 * Unlike getItem, the index is not range-checked, so it must be below getCount().
	 */
	public String getChildDepartment(int childPosition) {
		EmployeeInfoParcel searchItem = mSearchItems.get(childPosition);
		if (searchItem == null)
			return null;
		return searchItem.getDepartment();
	}

	public String getChildPosition(int childPosition) {
		EmployeeInfoParcel searchItem = mSearchItems.get(childPosition);
		if (searchItem == null)
			return null;
		return searchItem.getPosition();
	}

	@Override
	public long getItemId(int groupPosition) {
		return 0;
	}

	@Override
	public View getView(final int groupPosition, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.note_receive_list_child, null);

			// Runs on every inflation, before the width limits below are read.
			mTextWidthUtils.doCheckLayoutSize(USELESS_SIZE);

			holder = new ViewHolder();
			holder.infoLayout = (RelativeLayout) convertView.findViewById(R.id.child_team_layout);
			holder.nameText = (TextView) convertView.findViewById(R.id.child_name_text);
			holder.teamText = (TextView) convertView.findViewById(R.id.child_team_text);
			holder.jbdtText = (TextView) convertView.findViewById(R.id.child_jbdt_text);
			holder.stateLayout = (RelativeLayout) convertView.findViewById(R.id.child_user_state_layout);
			holder.pcStateImageView = (ImageView) convertView.findViewById(R.id.note_receiver_state_icon);
			holder.mobileStateImageView = (ImageView) convertView.findViewById(R.id.mobile_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EmployeeInfoParcel searchItem = mSearchItems.get(groupPosition);

		holder.nameText.setText(searchItem.getName());

		holder.teamText.setMaxWidth(mTextWidthUtils.getTeamTextMaxWidth());
		holder.jbdtText.setMaxWidth(mTextWidthUtils.getPositionTextMaxWidth());

		String department = getChildDepartment(groupPosition);
		String position = getChildPosition(groupPosition);

		// The divider between team and position is shown only when both texts are non-empty.
		if (TextUtils.isEmpty(department) || TextUtils.isEmpty(position)) {
			convertView.findViewById(R.id.child_team_layout_division).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.child_team_layout_division).setVisibility(View.VISIBLE);
		}
		holder.teamText.setText(department);
		holder.jbdtText.setText(position);

		mCheckBox = (CheckBox) convertView.findViewById(R.id.note_receive_list_child_check);
		mCheckBox.setClickable(false);
		mCheckBox.setFocusable(false);

		// The presence state decides both the icons in chat mode and whether offline users' rows
		// are drawn enabled.
		int pcState = SessionStateUpdater.getInstance().getState(searchItem.getId());
		boolean isMobileOnline = StatusConstants.isMobileOnline(pcState);

		if (mIsChatType) {
			holder.stateLayout.setVisibility(View.VISIBLE);
			holder.pcStateImageView.setImageResource(StatusConstants.getIcon(pcState));

			if (isMobileOnline) {
				holder.mobileStateImageView.setVisibility(View.VISIBLE);
			} else {
				holder.mobileStateImageView.setVisibility(View.GONE);
			}
		} else {
			holder.stateLayout.setVisibility(View.GONE);
		}
		// The check state is first taken from the local copy. Then, if the shared selection
		// already holds this id, the row is forced checked and disabled; otherwise it is enabled
		// for the current mode and rechecked from the local copy.
		HashMap<String, EmployeeInfoParcel> map = null;
		if (mSelectedMap.containsKey(searchItem.getId())) {
			mIsCheckedConfirm[groupPosition] = true;
			mCheckBox.setChecked(mIsCheckedConfirm[groupPosition]);
		} else {
			mIsCheckedConfirm[groupPosition] = false;
			mCheckBox.setChecked(mIsCheckedConfirm[groupPosition]);
		}
		if (mIsCC) {
			map = EmployeeSelectInfo_cc.getMap();
		} else {
			map = EmployeeSelectInfo.getMap();
		}
		if (map != null && map.containsKey(mSearchItems.get(groupPosition).getId())) {
			mCheckBox.setChecked(true);
			mCheckBox.setEnabled(false);
			holder.nameText.setEnabled(false);
			holder.infoLayout.setEnabled(false);
		} else {
			// In chat mode, an offline user's check box stays enabled while the name and info
			// layout are drawn disabled.
			if (mIsChatType) {
				mCheckBox.setEnabled(true);
				if (!StatusConstants.isOffline(pcState)) {
					holder.nameText.setEnabled(true);
					holder.infoLayout.setEnabled(true);
				} else {
					holder.nameText.setEnabled(false);
					holder.infoLayout.setEnabled(false);
				}
			} else {
				mCheckBox.setEnabled(true);
				holder.nameText.setEnabled(true);
				holder.infoLayout.setEnabled(true);
			}

			if (mSelectedMap.containsKey(searchItem.getId())) {
				mIsCheckedConfirm[groupPosition] = true;
				mCheckBox.setChecked(true);
			} else {
				mIsCheckedConfirm[groupPosition] = false;
				mCheckBox.setChecked(false);
			}
		}

		return convertView;
	}

	/**
	 * Flips the row's flag, then adds the item to or removes it from the local selection and
	 * mNewSelected to match. Example: a row starting unchecked becomes true, so it is added and
	 * recorded; a second call removes it again.
	 */
	public void setCheck(int idx) {
		mIsCheckedConfirm[idx] = !mIsCheckedConfirm[idx];
		EmployeeInfoParcel searchItem = mSearchItems.get(idx);

		if (mIsCheckedConfirm[idx]) {
			mCheckBox.setChecked(true);
			addItem(idx);
			// mSelectedItem is refreshed by addItem even when the id was already present, so this
			// stores a new copy either way.
			mNewSelected.put(searchItem.getId(), mSelectedItem);
		} else {
			mCheckBox.setChecked(false);
			removeItem(idx);
			mNewSelected.remove(searchItem.getId());
		}

		notifyDataSetChanged();
	}

	/**
	 * A duplicate id returns early, after mSelectedItem is rebuilt but before any counter changes.
	 */
	private void addItem(int idx) {
		EmployeeInfoParcel searchItem = mSearchItems.get(idx);

		mSelectedItem = new EmployeeInfoParcel(searchItem.getId(), searchItem.getName(), searchItem.getPosition(), searchItem.getDepartment());

		if (mSelectedMap.containsKey(searchItem.getId()))
			return;

		mSelectedMap.put(searchItem.getId(), mSelectedItem);
		mMapKey.add(searchItem.getId());
		mSelectCount++;
		mSelectAllEmployeeCount += 1;
		((EmployeeSelectActivity) mContext).setButtonEnable(true);
	}

	/**
	 * Both counters drop by one whatever the map held. The activity's button is disabled once the
	 * net count reaches zero or below.
	 */
	private void removeItem(int idx) {
		EmployeeInfoParcel searchItem = mSearchItems.get(idx);

		mSelectedMap.remove(searchItem.getId());
		// Because the argument is a String, this uses List.remove(Object) and drops the first
		// matching id, not an index.
		mMapKey.remove(searchItem.getId());
		mSelectCount -= 1;
		mSelectAllEmployeeCount -= 1;

		if (mSelectCount <= 0)
			((EmployeeSelectActivity) mContext).setButtonEnable(false);
	}

	/**
	 * The isCC argument, not mIsCC, chooses which shared store is written. Over the limit, sending
	 * is disabled, a popup is shown, and the shared map and key list are left unchanged.
	 */
	public void saveSelectedMap(boolean isCC) {

		if (isCC) {
			if (mSelectAllEmployeeCount > MAXIMUM_SELECT_COUNT) {
				EmployeeSelectInfo_cc.setSendEnable(false);
				showEmployeeSelectExceedPopup();
			} else {
				EmployeeSelectInfo_cc.setMap(mSelectedMap);
				EmployeeSelectInfo_cc.setMapKey(mMapKey);
				EmployeeSelectInfo_cc.setSendEnable(true);
			}

		} else {
			if (mSelectAllEmployeeCount > MAXIMUM_SELECT_COUNT) {
				EmployeeSelectInfo.setSendEnable(false);
				showEmployeeSelectExceedPopup();
			} else {
				EmployeeSelectInfo.setMap(mSelectedMap);
				EmployeeSelectInfo.setMapKey(mMapKey);
				EmployeeSelectInfo.setSendEnable(true);
			}
		}

	}

	/**
	 * Counts only net additions made through this adapter, not selections carried in from the
	 * shared store.
	 */
	public int getSelectCount() {
		return mSelectCount;
	}

	public boolean isUserSelected(String userId) {
		return mNewSelected.containsKey(userId);
	}

	/**
	 * The title and message depend on chat mode; the button's listener does nothing.
	 */
	private void showEmployeeSelectExceedPopup() {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		};
		Dialog dialog;

		if (mIsChatType) {
			dialog = DialogCreator.createCustomizedSingleButtonDialog(mContext, android.R.drawable.ic_dialog_alert, R.string.popup_title_cannot_invited, R.string.popup_msg_cannot_invited, R.string.button_submit, onClickListener);
		} else {
			dialog = DialogCreator.createCustomizedSingleButtonDialog(mContext, android.R.drawable.ic_dialog_alert, R.string.popup_title_message_select_exceed, R.string.popup_msg_message_select_exceed, R.string.button_submit, onClickListener);
		}

		dialog.show();
	}

	/**
	 * Caches each inflated row's views, so a recycled convertView skips findViewById for these
	 * fields.
	 */
	private class ViewHolder {
		RelativeLayout infoLayout;
		TextView nameText;
		TextView teamText;
		TextView jbdtText;
		ImageView pcStateImageView;
		ImageView mobileStateImageView;
		RelativeLayout stateLayout;
	}
}
