/*
 * Builds the rows of one department from the list handed to setItems and tracks picks in three
 * collections. mSelectedMap and mMapKey hold the shared selection plus the picks made here.
 * mNewSelected holds only the picks made here. Each change goes through addItem or removeItem so
 * the three stay in step. After each change the host activity's button is enabled from
 * getSelectCount. People already in the shared store are drawn checked and locked. mContext must
 * be an EmployeeSelectActivity, since several methods cast it to one.
 */
package com.albeto.android.hanatalk.common.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.common.data.EmployeeSearchItem;
import com.albeto.android.hanatalk.common.data.EmployeeSelectInfo;
import com.albeto.android.hanatalk.common.data.EmployeeSelectInfo_cc;
import com.albeto.android.hanatalk.common.util.TextWidthUtils;
import com.albeto.android.hanatalk.note.data.NoteOrganizationItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Department-tree adapter of the note picker. Employee rows ("child_view") come first and carry a
 * checkbox, department rows ("group_view") follow. Picks go into a copy of the shared selection
 * (EmployeeSelectInfo, or EmployeeSelectInfo_cc for CC) that saveSelectedMap writes back.
 * The chat picker extends this and adds presence.
 */
public class EmployeeSelectOrganizationNoteListAdapter extends EmployeeOrganizationListAdapter {

	/**
	 * Passed to TextWidthUtils.doCheckLayoutSize each time a child row is inflated; the widths it
	 * gives cap the team and position texts.
	 */
	private static final int USELESS_SIZE = 85;
	/**
	 * Compared with mMapKey.size() in saveSelectedMap, so earlier picks count too: 50 passes and
	 * 51 is refused.
	 */
	private static final int MAXIMUM_SELECT_COUNT = 50; // 선택인원 최대 50명

	protected Context mContext;
	private TextWidthUtils mTextWidthUtils;
	/**
	 * true makes every shared read and write use EmployeeSelectInfo_cc instead of
	 * EmployeeSelectInfo.
	 */
	private boolean mIsCC;

	/**
	 * Set only by setItems; getView and setChecked read it without a null check, so setItems must
	 * run before the list is drawn.
	 */
	private ArrayList<NoteOrganizationItem> mOrganizationList;
	/**
	 * Employee rows sit at positions 0 to mUserItemsCount - 1; the select-all, release and
	 * group-check loops scan only those.
	 */
	private int mUserItemsCount;
	private int mGroupItemsCount;
	/**
	 * Shown as the team of every employee row and stored as the team in each parcel picked here.
	 */
	private String mCurrentGroupName;

	// 선택된 회원리스트 (이전 선택 포함)
	private HashMap<String, EmployeeInfoParcel> mSelectedMap;
	/**
	 * Ids in the order they were picked; it changes together with mSelectedMap so its size is the
	 * selection count checked on save.
	 */
	private ArrayList<String> mMapKey;
	// 이 화면에서 새로 선택한 회원
	private HashMap<String, EmployeeInfoParcel> mNewSelected = new HashMap<String, EmployeeInfoParcel>();

	public EmployeeSelectOrganizationNoteListAdapter(Context context, boolean isCC) {
		mContext = context;
		mIsCC = isCC;
		mTextWidthUtils = new TextWidthUtils();

		mSelectedMap = new HashMap<String, EmployeeInfoParcel>();
		mMapKey = new ArrayList<String>();
		// Both shared collections must exist to copy them; otherwise the adapter starts empty.
		// clone is shallow, so the parcels themselves are shared objects.
		if (getSharedMap() != null && getSharedMapKey() != null) {
			mSelectedMap = (HashMap<String, EmployeeInfoParcel>) getSharedMap().clone();
			mMapKey = (ArrayList<String>) getSharedMapKey().clone();
		}
	}

	@Override
	public void setItems(int userItemsCount, int groupItemsCount, ArrayList<NoteOrganizationItem> organizationList,
			String currentGroupName, ArrayList<EmployeeSearchItem> employeeItemsList) {
		// Users first, then groups, as EmployeeSelectOrganizationView builds the list.
		mOrganizationList = organizationList;
		mUserItemsCount = userItemsCount;
		mGroupItemsCount = groupItemsCount;
		mCurrentGroupName = currentGroupName;
	}

	@Override
	public int getCount() {
		// Built from the two counts rather than the list size; getItem guards the size, getView
		// does not.
		return mUserItemsCount + mGroupItemsCount;
	}

	@Override
	public Object getItem(int position) {
		// A position past the end of the list gives null.
		if (mOrganizationList != null && mOrganizationList.size() > position) {
			return mOrganizationList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Group rows carry no user id, which is how the two kinds of row are told apart.
		if (mOrganizationList.get(position).getUserId() != null) {
			return makeUserViews(position, convertView);
		}
		return makeGroupViews(position, convertView);
	}

	/**
	 * 사원의 정보 표시. (User Views)
	 */
	private View makeUserViews(int position, View convertView) {
		View view = null;

		// The tag marks the layout kind. A recycled group row can't serve an employee position, so
		// a new child layout is inflated in that case.
		if (convertView == null || "group_view".equals(convertView.getTag())) {
			LayoutInflater linf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = linf.inflate(R.layout.note_receive_list_child, null);
			view.setTag("child_view");

			// Run only when a child row is inflated; reused rows keep the widths from the last
			// measure.
			mTextWidthUtils.doCheckLayoutSize(USELESS_SIZE);
		} else {
			view = convertView;
		}

		NoteOrganizationItem rowData = mOrganizationList.get(position);
		String userId = rowData.getUserId();

		TextView nameText = (TextView) view.findViewById(R.id.child_name_text);
		RelativeLayout infoLayout = (RelativeLayout) view.findViewById(R.id.child_team_layout);
		TextView teamText = (TextView) view.findViewById(R.id.child_team_text);
		TextView jbdtText = (TextView) view.findViewById(R.id.child_jbdt_text);

		teamText.setMaxWidth(mTextWidthUtils.getTeamTextMaxWidth());
		jbdtText.setMaxWidth(mTextWidthUtils.getPositionTextMaxWidth());

		nameText.setText(rowData.getEmployeeName());
		teamText.setText(mCurrentGroupName);
		jbdtText.setText(rowData.getJbpsName());

		// The divider shows only when both texts are present. For example, an empty position name
		// hides it.
		if (TextUtils.isEmpty(mCurrentGroupName) || TextUtils.isEmpty(rowData.getJbpsName())) {
			view.findViewById(R.id.child_team_layout_division).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.child_team_layout_division).setVisibility(View.VISIBLE);
		}
		view.findViewById(R.id.child_user_icon_layout).setVisibility(View.GONE);

		// Hook: the base hides the presence layout, the chat subclass fills it.
		bindState(view, userId);

		CheckBox checkBox = (CheckBox) view.findViewById(R.id.note_receive_list_child_check);
		// The row click drives selection through setChecked.
		checkBox.setClickable(false);
		// Not focusable, so the checkbox does not take focus from the row, whose click drives
		// selection.
		checkBox.setFocusable(false);

		HashMap<String, EmployeeInfoParcel> sharedMap = getSharedMap();
		// Reads the live shared store, not the copy, so people selected before this screen opened
		// are locked.
		if (sharedMap != null && sharedMap.containsKey(userId)) {
			// 이미 받은 리스트: checked and locked
			checkBox.setChecked(true);
			checkBox.setEnabled(false);
			nameText.setEnabled(false);
			infoLayout.setEnabled(false);
		} else {
			// For example, in the chat picker someone picked while online who then goes offline
			// stays checked with an enabled box, while their name is drawn disabled.
			boolean selected = mSelectedMap.containsKey(userId);
			boolean selectable = isSelectable(userId);
			checkBox.setChecked(selected);
			// A pick made here stays releasable even when the person is no longer selectable.
			checkBox.setEnabled(selectable || selected);
			nameText.setEnabled(selectable);
			infoLayout.setEnabled(selectable);
		}

		return view;
	}

	/**
	 * 그룹의 정보 표시. (Group Views)
	 */
	private View makeGroupViews(int position, View convertView) {
		View view = null;

		if (convertView == null || "child_view".equals(convertView.getTag())) {
			LayoutInflater linf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = linf.inflate(R.layout.note_receive_select_organization_list_group, null);
			view.setTag("group_view");
		} else {
			view = convertView;
		}

		TextView groupName = (TextView) view.findViewById(R.id.note_ogrinization_group_name);
		groupName.setText(mOrganizationList.get(position).getGroupName());

		return view;
	}

	/**
	 * Presence of the row. Notes do not show it.
	 */
	protected void bindState(View view, String userId) {
		view.findViewById(R.id.child_user_state_layout).setVisibility(View.GONE);
	}

	/**
	 * Whether the person may be picked here. Anyone may receive a note.
	 */
	protected boolean isSelectable(String userId) {
		return true;
	}

	/**
	 * Toggles the employee row at position.
	 */
	@Override
	public void setChecked(int position) {
		NoteOrganizationItem item = mOrganizationList.get(position);
		// Membership in the local copy decides the toggle, so a second click on the same row
		// undoes the first.
		if (mSelectedMap.containsKey(item.getUserId())) {
			removeItem(item.getUserId());
		} else {
			addItem(item);
		}
		((EmployeeSelectActivity) mContext).setButtonEnable(getSelectCount() > 0);
		// Redraws so the row's checkbox follows the changed selection.
		notifyDataSetChanged();
	}

	private void addItem(NoteOrganizationItem item) {
		// The parcel records the current department name as the person's team.
		EmployeeInfoParcel parcel = new EmployeeInfoParcel(item.getUserId(), item.getEmployeeName(),
				item.getJbpsName(), mCurrentGroupName);
		mSelectedMap.put(item.getUserId(), parcel);
		// addItem runs only for ids not yet in mSelectedMap, so mMapKey gets no duplicates.
		mMapKey.add(item.getUserId());
		mNewSelected.put(item.getUserId(), parcel);
	}

	private void removeItem(String userId) {
		mSelectedMap.remove(userId);
		// Removes the id by value (remove(Object)), not by index.
		mMapKey.remove(userId);
		mNewSelected.remove(userId);
	}

	/**
	 * 현재 부서의 선택 가능한 사원 전체 선택.
	 */
	@Override
	public void setAllEmployeeChecked() {
		if (mOrganizationList == null) {
			return;
		}
		HashMap<String, EmployeeInfoParcel> sharedMap = getSharedMap();
		for (int i = 0; i < mUserItemsCount; i++) {
			NoteOrganizationItem item = mOrganizationList.get(i);
			String userId = item.getUserId();
			// Skips people already picked, people locked by the shared store and people who may
			// not be picked.
			if (mSelectedMap.containsKey(userId) || (sharedMap != null && sharedMap.containsKey(userId))
					|| !isSelectable(userId)) {
				continue;
			}
			addItem(item);
		}
		((EmployeeSelectActivity) mContext).setButtonEnable(getSelectCount() > 0);
	}

	/**
	 * 현재 부서에서 새로 선택한 사원 해제. Earlier picks from the shared selection stay.
	 */
	@Override
	public void setAllEmployeeRelease() {
		if (mOrganizationList == null) {
			return;
		}
		for (int i = 0; i < mUserItemsCount; i++) {
			String userId = mOrganizationList.get(i).getUserId();
			// Only ids picked on this screen are released.
			if (mNewSelected.containsKey(userId)) {
				removeItem(userId);
			}
		}
		((EmployeeSelectActivity) mContext).setButtonEnable(getSelectCount() > 0);
		notifyDataSetChanged();
	}

	/**
	 * 선택인원 초기화: drops every pick made here, in any department.
	 */
	@Override
	public void releaseSelectCount() {
		// Iterates mNewSelected without changing it and clears it afterwards; calling removeItem
		// here would alter the map under iteration and throw ConcurrentModificationException.
		for (String userId : mNewSelected.keySet()) {
			mSelectedMap.remove(userId);
			mMapKey.remove(userId);
		}
		mNewSelected.clear();
		((EmployeeSelectActivity) mContext).setButtonEnable(false);
		notifyDataSetChanged();
	}

	/**
	 * 선택인원 반환 (이 화면에서 새로 선택한 인원)
	 */
	@Override
	public int getSelectCount() {
		// Counts only this screen's picks, not earlier ones, though the save limit counts both.
		return mNewSelected.size();
	}

	@Override
	public boolean isUserSelected(String userId) {
		// People from the earlier selection report false.
		return mNewSelected.containsKey(userId);
	}

	/**
	 * True when every selectable employee of the current department is picked, so the select-all
	 * box shows checked.
	 */
	@Override
	public boolean isGroupCheckable() {
		if (mOrganizationList == null) {
			return false;
		}
		HashMap<String, EmployeeInfoParcel> sharedMap = getSharedMap();
		for (int i = 0; i < mUserItemsCount; i++) {
			String userId = mOrganizationList.get(i).getUserId();
			// Locked and unselectable people don't count. A department whose employees are all
			// skipped, or that has none, gives true.
			if ((sharedMap != null && sharedMap.containsKey(userId)) || !isSelectable(userId)) {
				continue;
			}
			if (!mSelectedMap.containsKey(userId)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 사용자가 보낼 대상자로 선택완료할 경우 처리. The limit counts earlier picks too.
	 */
	@Override
	public void saveSelectedMap() {
		if (mIsCC) {
			// Example: 45 earlier picks plus 6 new ones make 51, above 50, so sending is disabled,
			// the popup shows and the shared store keeps its old content.
			if (mMapKey.size() > MAXIMUM_SELECT_COUNT) {
				EmployeeSelectInfo_cc.setSendEnable(false);
				showEmployeeSelectExceedPopup();
				return;
			}
			EmployeeSelectInfo_cc.setMap(mSelectedMap);
			EmployeeSelectInfo_cc.setMapKey(mMapKey);
			EmployeeSelectInfo_cc.setSendEnable(true);
		} else {
			if (mMapKey.size() > MAXIMUM_SELECT_COUNT) {
				EmployeeSelectInfo.setSendEnable(false);
				showEmployeeSelectExceedPopup();
				return;
			}
			EmployeeSelectInfo.setMap(mSelectedMap);
			EmployeeSelectInfo.setMapKey(mMapKey);
			EmployeeSelectInfo.setSendEnable(true);
		}
	}

	/**
	 * 선택 인원 초과 팝업.
	 */
	protected void showEmployeeSelectExceedPopup() {
		// The OK listener has no action.
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		DialogCreator.createCustomizedSingleButtonDialog(mContext, android.R.drawable.ic_dialog_alert,
				R.string.popup_title_message_select_exceed, R.string.popup_msg_message_select_exceed,
				R.string.button_submit, okListener).show();
	}

	private HashMap<String, EmployeeInfoParcel> getSharedMap() {
		// Read afresh on each call, so row locking follows the shared store as it is now rather
		// than the copy taken in the constructor.
		return mIsCC ? EmployeeSelectInfo_cc.getMap() : EmployeeSelectInfo.getMap();
	}

	private ArrayList<String> getSharedMapKey() {
		return mIsCC ? EmployeeSelectInfo_cc.getMapKey() : EmployeeSelectInfo.getMapKey();
	}
}
