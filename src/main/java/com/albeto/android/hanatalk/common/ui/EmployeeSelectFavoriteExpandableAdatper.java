/*
 * Backs an expandable list of favorite groups whose children are employees, letting the user tick
 * single employees or whole groups. All selection state is kept locally: a per-group, per-child
 * flag grid, one flag per group, and a map plus ordered id list of selected employees. init seeds
 * these from the static EmployeeSelectInfo or EmployeeSelectInfo_cc holder, picked by the isCC
 * flag. The view methods draw rows from that state, setChildChecked and setGroupChecked toggle it,
 * and saveSelectedMap writes it back unless more than MAXIMUM_SELECT_COUNT employees would be
 * selected. In chat mode the session state from SessionStateUpdater decides which employees can be
 * picked and which presence icons are shown.
 */
package com.albeto.android.hanatalk.common.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.common.data.EmployeeSelectInfo;
import com.albeto.android.hanatalk.common.data.EmployeeSelectInfo_cc;
import com.albeto.android.hanatalk.common.util.TextWidthUtils;
import com.albeto.android.hanatalk.constants.FavoriteConstants;
import com.albeto.android.hanatalk.constants.StatusConstants;
import com.albeto.android.hanatalk.favorite.data.FavoriteGroupItem;
import com.albeto.android.hanatalk.login.SessionStateUpdater;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Group positions index mGroupItems; each group's children are looked up in mChildItems by the
 * group's parsed numeric id, so a group with no map entry reports zero children.
 */
public class EmployeeSelectFavoriteExpandableAdatper extends
		BaseExpandableListAdapter {
	/**
	 * Passed to TextWidthUtils.doCheckLayoutSize whenever a child row is inflated; the team and
	 * position width caps are then read back from that helper.
	 */
	private static final int USELESS_SIZE = 85;
	private final static int MAXIMUM_SELECT_COUNT = 50;
	/**
	 * Length of each row of mIsChildCheckedConfirm, so a child position must stay below it to have
	 * a checked flag.
	 */
	private final static int MAXIMUM_EMPLOYEE_COUNT = 1000;
	private Context mContext;
	private ArrayList<FavoriteGroupItem> mGroupItems;
	private HashMap<Long, ArrayList<EmployeeInfoParcel>> mChildItems;
	private TextWidthUtils mTextWidthUtils;

	/**
	 * Indexed [group position][child position]; init recreates it all false, so positions must
	 * match the mChildItems lists as they were at that time.
	 */
	private boolean[][] mIsChildCheckedConfirm;
	/**
	 * One flag per group, set only when every counted child is checked; childCheckBoxClickable
	 * recomputes it.
	 */
	private boolean[] mIsGroupCheckedConfirm;
	/**
	 * Working copy of the selection keyed by employee id; it reaches the static holder only
	 * through saveSelectedMap.
	 */
	private HashMap<String, EmployeeInfoParcel> mSelectedMap;
	/**
	 * The employee last passed through addChildItem or removeChildItem; setChildChecked reads it
	 * right after those calls to update mNewSelected.
	 */
	private EmployeeInfoParcel mUserItem;
	private EmployeeInfoParcel mSelectedItem;
	/**
	 * Selected ids in the order they were added, kept next to mSelectedMap.
	 */
	private ArrayList<String> mMapKey;
	/**
	 * Additions minus removals made through this adapter; init never resets it, and it drives the
	 * activity's button state.
	 */
	private int mSelectCount;
	/**
	 * Starts at the holder's key count and moves with each add and remove; saveSelectedMap
	 * compares it to MAXIMUM_SELECT_COUNT.
	 */
	private int mSelectAllEmployeeCount;
	private boolean mIsChatType;
	/**
	 * Ids toggled one at a time through setChildChecked; group toggles do not touch it.
	 */
	private HashMap<String, EmployeeInfoParcel> mNewSelected = new HashMap<String, EmployeeInfoParcel>();
	/**
	 * When true, every shared-state read and write goes to EmployeeSelectInfo_cc instead of
	 * EmployeeSelectInfo.
	 */
	private boolean mIsCC = false;

	public EmployeeSelectFavoriteExpandableAdatper(Context context,
			ArrayList<FavoriteGroupItem> groupItems,
			HashMap<Long, ArrayList<EmployeeInfoParcel>> childItems,
			boolean isCC) {
		// Set before init runs, because init uses it to choose the holder.
		mIsCC = isCC;
		mContext = context;
		mGroupItems = groupItems;
		mChildItems = childItems;
		mTextWidthUtils = new TextWidthUtils();
		init();
	}

	/**
	 * Replaces the data and reruns init, which drops any unsaved local selection and reloads it
	 * from the holder.
	 */
	public void setItems(ArrayList<FavoriteGroupItem> groupItems,
			HashMap<Long, ArrayList<EmployeeInfoParcel>> childItems) {
		mGroupItems = groupItems;
		mChildItems = childItems;
		mTextWidthUtils = new TextWidthUtils();
		init();
	}

	public void setType(boolean isChat) {
		mIsChatType = isChat;
	}

	/**
	 * With null groups it returns before building anything, leaving the flag arrays and map unset.
	 */
	private void init() {
		if (mGroupItems == null) {
			return;
		}
		mIsChildCheckedConfirm = new boolean[mGroupItems.size()][MAXIMUM_EMPLOYEE_COUNT];
		mIsGroupCheckedConfirm = new boolean[mGroupItems.size()];
		mSelectedMap = new HashMap<String, EmployeeInfoParcel>();
		mMapKey = new ArrayList<String>();
		mSelectedItem = new EmployeeInfoParcel();

		if (mIsCC) {
			if (EmployeeSelectInfo_cc.getMapKey() != null
					&& EmployeeSelectInfo_cc.getMap() != null) {
				// Shallow clones, so local adds and removes do not change the holder's map or key
				// list until saveSelectedMap.
				mSelectedMap = (HashMap<String, EmployeeInfoParcel>) EmployeeSelectInfo_cc
						.getMap().clone();
				mMapKey = (ArrayList<String>) EmployeeSelectInfo_cc.getMapKey()
						.clone();
				mSelectAllEmployeeCount = EmployeeSelectInfo_cc.getMapKey()
						.size();
			}

			// Only on the first load, when the holder has no group flags yet: children already in
			// the holder's map are marked, group flags are derived, and that array is stored in
			// the holder.
			if (mGroupItems != null
					&& EmployeeSelectInfo_cc.getIsGroupCheckedConfirm() == null
					&& EmployeeSelectInfo_cc.getMap() != null) {
				for (int i = 0; i < mGroupItems.size(); i++) {
					long groupId = getGroupId(i);
					if (mChildItems != null && mChildItems.get(groupId) != null) {
						for (int j = 0; j < mChildItems.get(groupId).size(); j++) {
							if (EmployeeSelectInfo_cc.getMap().containsKey(
									mChildItems.get(groupId).get(j).getId())) {
								mIsChildCheckedConfirm[i][j] = true;
							}
						}
					}
				}
				groupCheckBoxClickable();
				EmployeeSelectInfo_cc
						.setIsGroupCheckedConfirm(mIsGroupCheckedConfirm);
			}
			// Replaces the array just handed to the holder with a clone, so later local toggles do
			// not alter the holder's saved flags.
			if (EmployeeSelectInfo_cc.getIsGroupCheckedConfirm() != null) {
				mIsGroupCheckedConfirm = EmployeeSelectInfo_cc
						.getIsGroupCheckedConfirm().clone();
			}
		} else {
			// Same steps as the branch above, against EmployeeSelectInfo.
			if (EmployeeSelectInfo.getMapKey() != null
					&& EmployeeSelectInfo.getMap() != null) {
				mSelectedMap = (HashMap<String, EmployeeInfoParcel>) EmployeeSelectInfo
						.getMap().clone();
				mMapKey = (ArrayList<String>) EmployeeSelectInfo.getMapKey()
						.clone();
				mSelectAllEmployeeCount = EmployeeSelectInfo.getMapKey().size();
			}

			if (mGroupItems != null
					&& EmployeeSelectInfo.getIsGroupCheckedConfirm() == null
					&& EmployeeSelectInfo.getMap() != null) {
				for (int i = 0; i < mGroupItems.size(); i++) {
					long groupId = getGroupId(i);
					if (mChildItems != null && mChildItems.get(groupId) != null) {
						for (int j = 0; j < mChildItems.get(groupId).size(); j++) {
							if (EmployeeSelectInfo.getMap().containsKey(
									mChildItems.get(groupId).get(j).getId())) {
								mIsChildCheckedConfirm[i][j] = true;
							}
						}
					}
				}
				groupCheckBoxClickable();
				EmployeeSelectInfo
						.setIsGroupCheckedConfirm(mIsGroupCheckedConfirm);
			}
			if (EmployeeSelectInfo.getIsGroupCheckedConfirm() != null) {
				mIsGroupCheckedConfirm = EmployeeSelectInfo
						.getIsGroupCheckedConfirm().clone();
			}
		}
	}

	@Override
	public int getGroupCount() {
		if (mGroupItems == null)
			return 0;
		else
			return mGroupItems.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (mGroupItems != null && mGroupItems.size() > groupPosition) {
			return mGroupItems.get(groupPosition);
		}
		return null;
	}

	/**
	 * Group ids are stored as strings and parsed here, so a non-numeric id throws
	 * NumberFormatException; an out-of-range position gives 0.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		if (mGroupItems != null && mGroupItems.size() > groupPosition) {
			return Long.parseLong(mGroupItems.get(groupPosition).getGroupId());
		}
		return 0;
	}

	public String getGroupName(int groupPosition) {
		if (mGroupItems != null && mGroupItems.size() > groupPosition) {
			return mGroupItems.get(groupPosition).getGroupName();
		}
		return null;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the parsed group ids and child positions, which stay fixed until setItems
		// replaces the data.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Reuses the recycled row and inflates the group layout only when none is given.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.note_receive_list_group,
					null);
		}

		TextView groupText = (TextView) convertView
				.findViewById(R.id.favorite_group_name);
		// this group id marks the recent members group
		if (getGroupId(groupPosition) == FavoriteConstants.RECENT_FAVORITE_GROUP_ID) {
			groupText.setText(mContext.getResources().getString(
					R.string.favorite_recent_member));
		} else {
			groupText.setText(getGroupName(groupPosition));
		}

		TextView groupCount = (TextView) convertView
				.findViewById(R.id.favorite_group_count);
		StringBuilder builder = new StringBuilder();
		// Shows the child count in parentheses, e.g. "(4)" for a group of four employees.
		builder.append("(").append(getChildrenCount(groupPosition)).append(")");
		groupCount.setText(builder.toString());

		CheckBox checkBox = (CheckBox) convertView
				.findViewById(R.id.note_receive_list_group_check);
		// The checkbox does not take clicks or focus, so taps reach the row; its state changes
		// only through setGroupChecked.
		checkBox.setClickable(false);
		checkBox.setFocusable(false);

		// The local flag alone is not enough, because childCheckBoxClickable sets it to true for a
		// group with no children.
		if (mIsGroupCheckedConfirm[groupPosition]
				&& getChildrenCount(groupPosition) > 0) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		boolean groupConfirm[] = null;
		if (mIsCC) {
			groupConfirm = EmployeeSelectInfo_cc.getIsGroupCheckedConfirm();
		} else {
			groupConfirm = EmployeeSelectInfo.getIsGroupCheckedConfirm();
		}

		// && binds tighter than ||: disabled when the holder already marks this group fully
		// selected, or when the group is empty. In chat mode it is enabled only if some child has
		// a non-zero state and is not yet in the holder's map.
		if (groupConfirm != null && groupConfirm[groupPosition] == true
				|| getChildrenCount(groupPosition) <= 0) {
			checkBox.setEnabled(false);
		} else {
			if (mIsChatType) {
				if (checkStateChildViewsWhenIsChat(groupPosition)) {
					checkBox.setEnabled(true);
				} else {
					checkBox.setEnabled(false);
				}
			} else {
				checkBox.setEnabled(true);
			}
		}

		return convertView;
	}

	/**
	 * Checking runs every child through checkStateWhenIsChat, so in chat mode children with state
	 * 0 are skipped. Unchecking leaves alone children already in the holder's map, since their
	 * rows are locked, and removes the others. Example: three children with one already saved
	 * means unchecking removes two.
	 */
	public void setGroupChecked(int groupPosition) {
		mIsGroupCheckedConfirm[groupPosition] = !mIsGroupCheckedConfirm[groupPosition];
		if (mIsGroupCheckedConfirm[groupPosition]) {
			for (int i = 0; i < getChildrenCount(groupPosition); i++) {
				checkStateWhenIsChat(groupPosition, i);
			}
		} else {
			long groupId = getGroupId(groupPosition);
			for (int i = 0; i < getChildrenCount(groupPosition); i++) {
				HashMap<String, EmployeeInfoParcel> contain = null;

				if (mIsCC) {
					contain = EmployeeSelectInfo_cc.getMap();
				} else {
					contain = EmployeeSelectInfo.getMap();
				}
				if (contain != null
						&& contain
								.containsKey(mChildItems.get(groupId).get(i)
										.getId())) {
					continue;
				}

				if (mIsChildCheckedConfirm[groupPosition][i] == true) {
					mIsChildCheckedConfirm[groupPosition][i] = false;
					removeChildItem(groupPosition, i);
				}
			}
		}
	}

	/**
	 * In chat mode only a child whose SessionStateUpdater state is non-zero is marked and added;
	 * otherwise every child is. addChildItem ignores ids already selected.
	 */
	private void checkStateWhenIsChat(int groupPosition, int childPosition) {
		if (mIsChatType) {
			EmployeeInfoParcel employeeInfoParcel = getChildItem(groupPosition,
					childPosition);
			if (employeeInfoParcel == null) {
				return;
			}
			String userId = employeeInfoParcel.getId();
			int userState = SessionStateUpdater.getInstance()
					.getState(userId);
			if (userState != 0) {
				mIsChildCheckedConfirm[groupPosition][childPosition] = true;
				addChildItem(groupPosition, childPosition);
			}
		} else {
			mIsChildCheckedConfirm[groupPosition][childPosition] = true;
			addChildItem(groupPosition, childPosition);
		}
	}

	/**
	 * Returns true at the first child with a non-zero state that is missing from the holder's map;
	 * a null holder map gives false.
	 */
	private boolean checkStateChildViewsWhenIsChat(int groupPosition) {
		for (int i = 0; i < getChildrenCount(groupPosition); i++) {
			EmployeeInfoParcel employeeInfoParcel = getChildItem(groupPosition,
					i);
			if (employeeInfoParcel == null) {
				continue;
			}
			String userId = employeeInfoParcel.getId();
			int userState = SessionStateUpdater.getInstance()
					.getState(userId);
			if (userState != 0) {
				HashMap<String, EmployeeInfoParcel> checkSelect = null;
				if (mIsCC) {
					checkSelect = EmployeeSelectInfo_cc.getMap();
				} else {
					checkSelect = EmployeeSelectInfo.getMap();
				}
				if (checkSelect != null && !checkSelect.containsKey(userId)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (mGroupItems != null && mGroupItems.size() > groupPosition) {
			long groupId = getGroupId(groupPosition);
			// A group id missing from mChildItems counts as an empty group instead of failing.
			if (mChildItems != null && mChildItems.containsKey(groupId)) {
				return mChildItems.get(groupId).size();
			}
		}
		return 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (mGroupItems != null && mGroupItems.size() > groupPosition) {
			long groupId = getGroupId(groupPosition);
			if (mChildItems != null && mChildItems.containsKey(groupId)) {
				return mChildItems.get(groupId).get(childPosition);
			}
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		if (mGroupItems != null && mGroupItems.size() > groupPosition) {
			long groupId = getGroupId(groupPosition);
			if (mChildItems != null && mChildItems.containsKey(groupId)) {
				// Within a group the child position serves as its id.
				return childPosition;
			}
		}
		return 0;
	}

	/**
	 * Typed form of getChild; a child position past the list end throws IndexOutOfBoundsException
	 * from ArrayList.get.
	 */
	public EmployeeInfoParcel getChildItem(int groupPosition, int childPosition) {
		long groupId = getGroupId(groupPosition);
		if (mGroupItems != null && mGroupItems.size() > groupPosition) {
			if (mChildItems != null && mChildItems.containsKey(groupId)) {
				return mChildItems.get(groupId).get(childPosition);
			}
		}
		return null;
	}

	public String getChildDepartment(int groupPosition, int childPosition) {
		EmployeeInfoParcel employeeInfoParcel = (EmployeeInfoParcel) getChild(
				groupPosition, childPosition);
		if (employeeInfoParcel == null) {
			return null;
		} else {
			return employeeInfoParcel.getDepartment();
		}
	}

	public String getChildPosition(int groupPosition, int childPosition) {
		EmployeeInfoParcel employeeInfoParcel = (EmployeeInfoParcel) getChild(
				groupPosition, childPosition);
		if (employeeInfoParcel == null) {
			return null;
		} else {
			return employeeInfoParcel.getPosition();
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view = convertView;

		// ViewHolder pattern: views are looked up once per inflated row and stored as its tag.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.note_receive_list_child, null);

			// Runs only for newly inflated rows; recycled rows keep the widths already measured.
			mTextWidthUtils.doCheckLayoutSize(USELESS_SIZE);

			viewHolder = new ViewHolder();

			viewHolder.stateLayout = (RelativeLayout) view
					.findViewById(R.id.child_user_state_layout);
			viewHolder.pcStateImageView = (ImageView) view
					.findViewById(R.id.note_receiver_state_icon);
			viewHolder.mobileStateImageView = (ImageView) view
					.findViewById(R.id.mobile_icon);

			viewHolder.nameText = (TextView) view
					.findViewById(R.id.child_name_text);
			viewHolder.infoLayout = (RelativeLayout) view
					.findViewById(R.id.child_team_layout);
			viewHolder.teamText = (TextView) view
					.findViewById(R.id.child_team_text);
			viewHolder.jbdtText = (TextView) view
					.findViewById(R.id.child_jbdt_text);
			viewHolder.checkBox = (CheckBox) view
					.findViewById(R.id.note_receive_list_child_check);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Chat mode uses its own checkbox drawable.
		int isOpenChat = mIsChatType ? R.drawable.btn_select_icon_chat
				: R.drawable.btn_select_icon;
		viewHolder.checkBox.setButtonDrawable(isOpenChat);

		EmployeeInfoParcel employeeInfoParcel = getChildItem(groupPosition,
				childPosition);
		if (employeeInfoParcel == null) {
			return view;
		}

		String userId = employeeInfoParcel.getId();
		// This state decides the presence icons and, in chat mode, whether the row can be picked.
		int userState = SessionStateUpdater.getInstance().getState(userId);
		boolean isMobileOnline = StatusConstants.isMobileOnline(userState);

		String department = getChildDepartment(groupPosition, childPosition);
		String position = getChildPosition(groupPosition, childPosition);

		if (mIsChatType) {
			viewHolder.stateLayout.setVisibility(View.VISIBLE);
			int pcStateIconResId = StatusConstants.getIcon(userState);
			viewHolder.pcStateImageView.setImageResource(pcStateIconResId);

			if (isMobileOnline) {
				viewHolder.mobileStateImageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mobileStateImageView.setVisibility(View.GONE);
			}
		} else {
			viewHolder.stateLayout.setVisibility(View.GONE);
		}

		viewHolder.nameText.setText(employeeInfoParcel.getName());
		viewHolder.nameText.setEnabled(true);

		viewHolder.teamText.setMaxWidth(mTextWidthUtils.getTeamTextMaxWidth());
		viewHolder.jbdtText
				.setMaxWidth(mTextWidthUtils.getPositionTextMaxWidth());

		// The divider shows only when both department and position are non-empty.
		if (!TextUtils.isEmpty(department) && !TextUtils.isEmpty(position)) {
			view.findViewById(R.id.child_team_layout_division).setVisibility(
					View.VISIBLE);
		} else {
			view.findViewById(R.id.child_team_layout_division).setVisibility(
					View.GONE);
		}

		viewHolder.teamText.setText(department);
		viewHolder.jbdtText.setText(position);

		viewHolder.checkBox.setClickable(false);
		viewHolder.checkBox.setFocusable(false);
		// Starting value; the branches below overwrite both the grid entry and the checkbox from
		// the maps.
		viewHolder.checkBox
				.setChecked(mIsChildCheckedConfirm[groupPosition][childPosition]);
		viewHolder.checkBox.setEnabled(true);

		HashMap<String, EmployeeInfoParcel> contain = null;

		if (mIsCC) {
			contain = EmployeeSelectInfo_cc.getMap();
		} else {
			contain = EmployeeSelectInfo.getMap();
		}
		// Employees already saved in the holder are forced checked and locked: checkbox, name and
		// info disabled.
		if (contain != null && contain.containsKey(userId)) {
			mIsChildCheckedConfirm[groupPosition][childPosition] = true;
			viewHolder.checkBox.setChecked(true);
			viewHolder.checkBox.setEnabled(false);
			viewHolder.nameText.setEnabled(false);
			viewHolder.infoLayout.setEnabled(false);
		} else {
			if (mIsChatType) {
				if (!StatusConstants.isOffline(userState)) {
					viewHolder.nameText.setEnabled(true);
					viewHolder.infoLayout.setEnabled(true);
				} else {
					viewHolder.nameText.setEnabled(false);
					viewHolder.infoLayout.setEnabled(false);
				}
			} else {
				viewHolder.checkBox.setEnabled(true);
				viewHolder.nameText.setEnabled(true);
				viewHolder.infoLayout.setEnabled(true);
			}

			// Drawing a row writes its grid entry from mSelectedMap and then recomputes every
			// group's flag, so group flags follow each row as it is drawn.
			if (mSelectedMap.containsKey(userId)) {
				mIsChildCheckedConfirm[groupPosition][childPosition] = true;
				viewHolder.checkBox.setChecked(true);
				groupCheckBoxClickable();
				viewHolder.checkBox.setEnabled(true);
			} else {
				mIsChildCheckedConfirm[groupPosition][childPosition] = false;
				viewHolder.checkBox.setChecked(false);
				groupCheckBoxClickable();
				// A chat row whose state StatusConstants.isOffline reports as offline cannot be
				// checked unless it is already selected.
				if (mIsChatType && StatusConstants.isOffline(userState)) {
					viewHolder.checkBox.setEnabled(false);
				} else {
					viewHolder.checkBox.setEnabled(true);
				}
			}
		}

		return view;
	}

	/**
	 * Flips one child, then adds or removes it; the add or remove call sets mUserItem, which the
	 * mNewSelected update reads right after. Group flags are recomputed last.
	 */
	public void setChildChecked(int groupPosition, int childPosition) {
		mIsChildCheckedConfirm[groupPosition][childPosition] = !mIsChildCheckedConfirm[groupPosition][childPosition];
		if (mIsChildCheckedConfirm[groupPosition][childPosition]) {
			addChildItem(groupPosition, childPosition);
			mNewSelected.put(mUserItem.getId(), mSelectedItem);
		} else {
			removeChildItem(groupPosition, childPosition);
			mNewSelected.remove(mUserItem.getId());
		}
		groupCheckBoxClickable();
	}

	/**
	 * Recomputes the flag of every group from the child grid.
	 */
	private void groupCheckBoxClickable() {
		for (int i = 0; i < mGroupItems.size(); i++) {
			childCheckBoxClickable(i);
		}
	}

	// A group counts as checked when every selectable child is checked
	private void childCheckBoxClickable(int groupPosition) {
		// Starts false and returns at the first unchecked counted child; in chat mode children
		// with state 0 are not counted. A group with no children skips the loop and ends true.
		mIsGroupCheckedConfirm[groupPosition] = false;
		for (int i = 0; i < getChildrenCount(groupPosition); i++) {
			EmployeeInfoParcel employeeInfoParcel = getChildItem(groupPosition,
					i);
			if (employeeInfoParcel == null) {
				continue;
			}

			String userId = employeeInfoParcel.getId();
			int userState = SessionStateUpdater.getInstance()
					.getState(userId);

			if (mIsChatType && !mIsChildCheckedConfirm[groupPosition][i]
					&& userState != 0) {
				return;
			}
			if (!mIsChatType && !mIsChildCheckedConfirm[groupPosition][i]) {
				return;
			}
		}
		mIsGroupCheckedConfirm[groupPosition] = true;
	}

	private void addChildItem(int groupPosition, int childPosition) {
		long groupId = getGroupId(groupPosition);
		// Looks up the employee again by group id and position; mChildItems must hold a list for
		// this group.
		mUserItem = mChildItems.get(groupId).get(childPosition);

		// A duplicate id returns here, so each employee changes the map, key list and counters
		// once.
		if (mSelectedMap.containsKey(mUserItem.getId())) {
			return;
		} else {
			// The stored entry is a new parcel holding only id, name, position and department.
			mSelectedItem = new EmployeeInfoParcel(mUserItem.getId(),
					mUserItem.getName(), mUserItem.getPosition(),
					mUserItem.getDepartment());
			mSelectedMap.put(mUserItem.getId(), mSelectedItem);

			mMapKey.add(mUserItem.getId());

			// After counting it enables the activity's button, so mContext must be an
			// EmployeeSelectActivity or the cast throws ClassCastException.
			mSelectCount++;
			mSelectAllEmployeeCount++;
			((EmployeeSelectActivity) mContext).setButtonEnable(true);
		}
	}

	private void removeChildItem(int groupPosition, int childPosition) {
		long groupId = getGroupId(groupPosition);
		mUserItem = mChildItems.get(groupId).get(childPosition);

		// Removes by id from both collections; ArrayList.remove(Object) drops the first matching
		// key.
		mSelectedMap.remove(mUserItem.getId());
		mMapKey.remove(mUserItem.getId());

		// Both counters drop on every call; the button is disabled once this adapter's own count
		// reaches zero or below.
		mSelectCount--;
		mSelectAllEmployeeCount--;
		if (mSelectCount <= 0) {
			((EmployeeSelectActivity) mContext).setButtonEnable(false);
		}
	}

	/**
	 * Example: the holder had 45 ids and the user adds 6, giving 51, which is over 50, so sending
	 * is disabled, a dialog is shown and the holder keeps its old data. Exactly 50 is saved.
	 */
	public void saveSelectedMap() {
		if (mIsCC) {
			if (mSelectAllEmployeeCount > MAXIMUM_SELECT_COUNT) {
				EmployeeSelectInfo_cc.setSendEnable(false);
				showEmployeeSelectExceedPopup();
			} else {
				EmployeeSelectInfo_cc
						.setIsGroupCheckedConfirm(mIsGroupCheckedConfirm);
				EmployeeSelectInfo_cc.setMap(mSelectedMap);
				EmployeeSelectInfo_cc.setMapKey(mMapKey);
				EmployeeSelectInfo_cc.setSendEnable(true);
			}
		} else {
			if (mSelectAllEmployeeCount > MAXIMUM_SELECT_COUNT) {
				EmployeeSelectInfo.setSendEnable(false);
				showEmployeeSelectExceedPopup();
			} else {
				EmployeeSelectInfo.setIsGroupCheckedConfirm(mIsGroupCheckedConfirm);
				EmployeeSelectInfo.setMap(mSelectedMap);
				EmployeeSelectInfo.setMapKey(mMapKey);
				EmployeeSelectInfo.setSendEnable(true);
			}
		}
	}

	/**
	 * Covers only ids toggled through setChildChecked, not those added by group toggles or loaded
	 * from the holder.
	 */
	public boolean isUserSelected(String userId) {
		return mNewSelected.containsKey(userId);
	}

	/**
	 * Row views cached per inflated child layout and stored as the view's tag.
	 */
	private class ViewHolder {
		RelativeLayout stateLayout;
		ImageView pcStateImageView;
		ImageView mobileStateImageView;

		TextView nameText;
		RelativeLayout infoLayout;
		TextView teamText;
		TextView jbdtText;

		CheckBox checkBox;
	}

	private void showEmployeeSelectExceedPopup() {
		// The button listener has an empty body.
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		};

		// Chat mode shows the invite-limit texts; other modes show the selection-limit texts.
		if (mIsChatType) {
			DialogCreator
					.createCustomizedSingleButtonDialog(
							mContext,
							android.R.drawable.ic_dialog_alert,
							R.string.popup_title_cannot_invited,
							R.string.popup_msg_cannot_invited,
							R.string.button_submit, okListener).show();

		} else {
			DialogCreator
					.createCustomizedSingleButtonDialog(
							mContext,
							android.R.drawable.ic_dialog_alert,
							R.string.popup_title_message_select_exceed,
							R.string.popup_msg_message_select_exceed,
							R.string.button_submit, okListener).show();
		}
	}

	/**
	 * Net additions made through this adapter, not the total selection size.
	 */
	public int getSelectCount() {
		return mSelectCount;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row accepts clicks, including rows whose checkbox is drawn disabled.
		return true;
	}
}
