/*
 * Backs a checkable list of employee search results used to pick message recipients, either for
 * the main selection or the CC selection, as chosen by isCC. The constructor copies the shared
 * selection held in EmployeeSelectInfo or EmployeeSelectInfo_cc into a local map and key list.
 * getView marks each row from that copy, and setCheck adds or removes an employee as rows are
 * tapped. The shared selection changes only when saveSelectedMap writes the local copy back, and
 * only if the total stays within the cap; subclasses supply the exceed popup, row enabling and an
 * optional per-row override.
 */
package com.albeto.android.hanatalk.common.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.common.data.EmployeeSearchItem;
import com.albeto.android.hanatalk.common.data.EmployeeSelectInfo;
import com.albeto.android.hanatalk.common.data.EmployeeSelectInfo_cc;
import com.albeto.android.hanatalk.common.util.TextWidthUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class EmployeeOrganizationSearchAdapter extends BaseAdapter {
	/**
	 * Compared in saveSelectedMap with mSelectAllEmployeeCount, not with mSelectCount: a total of
	 * 50 is saved, 51 is rejected.
	 */
	private static final int MAXIMUM_SELECT_COUNT = 50; // 선택인원 최대 50명

	/**
	 * Passed to TextWidthUtils.doCheckLayoutSize whenever a row is inflated, before the team and
	 * position max widths are read.
	 */
	private static final int USELESS_SIZE = 85;

	// 선택된 회원리스트
	private HashMap<String,EmployeeInfoParcel> mSelectedMap;
	/**
	 * Kept in step with mSelectedMap in order of addition; its size becomes the new total in
	 * setAllEmployeeRelease.
	 */
	private ArrayList<String> mMapKey;
	// 신규 선택 유저들
	private HashMap<String, EmployeeInfoParcel> mNewSelected = new HashMap<String, EmployeeInfoParcel>();
	
	private ArrayList<EmployeeSearchItem> mSearchItems;
	private TextWidthUtils mTextWidthUtils;
	/**
	 * Counts only picks made through this adapter and decides whether the activity button stays
	 * enabled.
	 */
	private int mSelectCount;
	/**
	 * Starts at the size of the copied shared key list, so earlier picks count toward the cap: 48
	 * saved plus 3 new picks gives 51.
	 */
	private int mSelectAllEmployeeCount;
	/**
	 * One flag per row position, rebuilt whenever the item list is replaced; stays null if the
	 * constructor got a null list, and getView then skips check handling.
	 */
	private boolean[] mIsCheckedConfirm;

	/**
	 * Set by addItem so that setCheck can record the same parcel in mNewSelected right after.
	 */
	private EmployeeInfoParcel mSelectedItem;
	private Context mContext;
	/**
	 * Reassigned on every getView call, so it holds the check box of the row bound last;
	 * notifyDataSetChanged then redraws every row from the flags and maps.
	 */
	private CheckBox mCheckBox;

	// 참조선택인원 여부
	private boolean mIsCC = false;

	public EmployeeOrganizationSearchAdapter(Context context,
			ArrayList<EmployeeSearchItem> items, boolean isCC) {
		mContext = context;
		mSearchItems = items;
		if (mSearchItems != null) {
			mIsCheckedConfirm = new boolean[items.size()];
        }

		mSelectedMap = new HashMap<String, EmployeeInfoParcel>();
		mMapKey = new ArrayList<String>();
		
		mIsCC = isCC;
		if (mIsCC) {
			if(EmployeeSelectInfo_cc.getMapKey() != null && EmployeeSelectInfo_cc.getMap() != null) {
				// Cloned so that checking and unchecking leave the shared selection alone until
				// saveSelectedMap; HashMap.clone is shallow, so the parcels themselves are shared.
				mSelectedMap = (HashMap<String, EmployeeInfoParcel>) EmployeeSelectInfo_cc.getMap().clone();
			    mMapKey = (ArrayList<String>) EmployeeSelectInfo_cc.getMapKey().clone();
			    mSelectAllEmployeeCount = EmployeeSelectInfo_cc.getMapKey().size();
			}
		} else {
			if(EmployeeSelectInfo.getMapKey() != null && EmployeeSelectInfo.getMap() != null) {
				mSelectedMap = (HashMap<String, EmployeeInfoParcel>) EmployeeSelectInfo.getMap().clone();
			    mMapKey = (ArrayList<String>) EmployeeSelectInfo.getMapKey().clone();
			    mSelectAllEmployeeCount = EmployeeSelectInfo.getMapKey().size();
			}
			
		}

		mTextWidthUtils = new TextWidthUtils();
	}

	@Override
	public int getCount() {
		if (mSearchItems == null) {
			return 0;
		}

		return mSearchItems.size();
	}

	@Override
	public Object getItem(int position) {
		if (mSearchItems == null || mSearchItems.size() <= position) {
			return null;
		}

		return mSearchItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setItems(ArrayList<EmployeeSearchItem> items) {
		mSearchItems = items;

		// All flags start false; getView recomputes them from mSelectedMap when rows are drawn.
		mIsCheckedConfirm = new boolean[items.size()];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.note_receive_list_child, null);
			mTextWidthUtils.doCheckLayoutSize(USELESS_SIZE);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.child_name_text);
			holder.infoLayout = (RelativeLayout)convertView.findViewById(R.id.child_team_layout);
			holder.teamText = (TextView) convertView.findViewById(R.id.child_team_text);
			holder.jbdtText = (TextView) convertView.findViewById(R.id.child_jbdt_text);
			holder.teamLayoutDivision = convertView.findViewById(R.id.child_team_layout_division);
			
			holder.teamText.setMaxWidth(mTextWidthUtils.getTeamTextMaxWidth());
			holder.jbdtText.setMaxWidth(mTextWidthUtils.getPositionTextMaxWidth());
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		EmployeeSearchItem item = mSearchItems.get(position);
		holder.nameText.setText(item.getName());
		holder.teamText.setText(item.getDepartment());
		holder.jbdtText.setText(item.getPosition());
		// The divider between team and position shows only when both texts are present.
		if(TextUtils.isEmpty(item.getDepartment()) || TextUtils.isEmpty(item.getPosition())){
			holder.teamLayoutDivision.setVisibility(View.GONE);
		} else {
			holder.teamLayoutDivision.setVisibility(View.VISIBLE);
		}
		
		// A subclass returning true takes over the row, and the check box is left untouched.
		if(getView(convertView, position)){
			return convertView;
		}
		mCheckBox = (CheckBox) convertView.findViewById(R.id.note_receive_list_child_check);
		mCheckBox.setEnabled(true);
		mCheckBox.setClickable(false);
		mCheckBox.setFocusable(false);
		
		// The first pass sets the box from the local copy; the shared map then overrides it,
		// because ids saved earlier must show checked but locked.
		if (mIsCheckedConfirm != null) {
			if (mSelectedMap.containsKey(item.getId())) {
				mIsCheckedConfirm[position] = true;
				mCheckBox.setChecked(mIsCheckedConfirm[position]);
			} else {
				mIsCheckedConfirm[position] = false;
				mCheckBox.setChecked(mIsCheckedConfirm[position]);
			}

			// 이미 받은 리스트
			HashMap<String, EmployeeInfoParcel> dialogMap = null;
			if (mIsCC) {
				dialogMap = EmployeeSelectInfo_cc.getMap();
			} else {
				dialogMap = EmployeeSelectInfo.getMap();
			}
			if (dialogMap != null && dialogMap.containsKey(item.getId())) {
				mCheckBox.setChecked(true);
				mCheckBox.setEnabled(false);
				holder.nameText.setEnabled(false);
				holder.infoLayout.setEnabled(false);
			} else {
				// Rows not yet saved are handed to the subclass to enable, then rechecked from the
				// local map.
				setRowEnabled(holder.nameText,holder.infoLayout);
				if (mSelectedMap.containsKey(item.getId())) {
					mIsCheckedConfirm[position] = true;
					mCheckBox.setChecked(true);
				} else {
					mIsCheckedConfirm[position] = false;
					mCheckBox.setChecked(false);
				}
			}
		}

		return convertView;
	}
	
	class ViewHolder {
		TextView nameText;
		TextView jbdtText;
		TextView teamText;
		RelativeLayout infoLayout;
		View teamLayoutDivision;
	}

	public void setCheck(int position) {
		// Flips the row state, then adds or removes the employee to match.
		mIsCheckedConfirm[position] = !mIsCheckedConfirm[position];

		EmployeeSearchItem item = mSearchItems.get(position);
		if (mIsCheckedConfirm[position]) {
			mCheckBox.setChecked(true);
			addItem(position);
			// mNewSelected holds only ids picked through setCheck; isUserSelected answers from it.
			mNewSelected.put(item.getId(), mSelectedItem);
		} else {
			mCheckBox.setChecked(false);
			removeItem(position);
			mNewSelected.remove(item.getId());
		}

        notifyDataSetChanged();
	}

	private void addItem(int position) {
		EmployeeSearchItem item = mSearchItems.get(position);
		mSelectedItem = new EmployeeInfoParcel(item.getId(), item.getName(),
				item.getPosition(), item.getDepartment());
		// For a duplicate id the parcel is still rebuilt, but the counts and button stay
		// unchanged.
		if (mSelectedMap.containsKey(item.getId())) {
			return;
		}
		// mContext must be an EmployeeSelectActivity, since the button call that follows casts it.
		mSelectedMap.put(item.getId(), mSelectedItem);
		mMapKey.add(item.getId());
		mSelectCount++;
		mSelectAllEmployeeCount++;
		((EmployeeSelectActivity)mContext).setButtonEnable(true);
	}

	private void removeItem(int position) {
		EmployeeSearchItem item = mSearchItems.get(position);

		mSelectedMap.remove(item.getId());
		mMapKey.remove(item.getId());

		// Both counts drop even if the id was not in the map.
		mSelectCount--;
		mSelectAllEmployeeCount--;
		// The button turns off once this session's picks reach zero, for example after picking two
		// and unpicking both.
		if(mSelectCount<=0) {
			((EmployeeSelectActivity)mContext).setButtonEnable(false);
		}
	}
	
	/**
	 * 전직원 선택인 경우 이전 체크값 해제. 
	 */
	public void setAllEmployeeRelease() {
		if (mSearchItems == null) {
			return;
		}
		
		for ( int i = 0; i < mSearchItems.size(); i++ ) {
			
			// 이미 받은 리스트
			HashMap<String, EmployeeInfoParcel> dialogMap = null;
			if (mIsCC) {
				dialogMap = EmployeeSelectInfo_cc.getMap();
			} else {
				dialogMap = EmployeeSelectInfo.getMap();
			}
			// Recipients already in the shared selection are skipped, so only unsaved picks are
			// cleared.
			if (dialogMap != null && dialogMap.containsKey(mSearchItems.get(i).getId())) {
				continue;
			}
			
			if(mIsCheckedConfirm[i] == true) {
				mIsCheckedConfirm[i] = false;
				mCheckBox.setChecked(false);
				removeItem(i);
			}
		}
		
		// The pick count starts again from zero; the total is reset to the members still in the
		// map, earlier picks included.
		mSelectCount = 0;
		mSelectAllEmployeeCount = mMapKey.size();
		notifyDataSetChanged();
	}
	
	/**
	 * 선택인원 초기화
	 */
	public void releaseSelectCount() {
		// Both counts go to zero; the map and the key list are left as they are.
		mSelectCount = 0;
		mSelectAllEmployeeCount = 0;
	}
	
	/**
	 * 선택인원 반환
	 */
	public int getSelectCount() {
		return mSelectCount;
	}
	
	/**
	 * id에 해당하는 item이 사용자가 새로 선택한 것인지 판단
	 * @param id
	 * @return 새로 선택 되었으면 true, 그렇지 않으면 false
	 */
	public boolean isUserSelected(String id) {
		return mNewSelected.containsKey(id);
	}
	
	/**
	 * 사용자가 보낼 대상자로 선택완료할 경우 처리
	 */
	public void saveSelectedMap() {
		if (mIsCC) {
			// When over the cap, sending is disabled, the popup is shown and nothing is written,
			// so the local picks remain and can be reduced.
			if(mSelectAllEmployeeCount > MAXIMUM_SELECT_COUNT) {
				EmployeeSelectInfo_cc.setSendEnable(false);
				showEmployeeSelectExceedPopup();
				return;
			}
			// The local map and key list become the shared selection, and sending is enabled.
			EmployeeSelectInfo_cc.setMap(mSelectedMap);
			EmployeeSelectInfo_cc.setMapKey(mMapKey);
			EmployeeSelectInfo_cc.setSendEnable(true);
		} else {
			if(mSelectAllEmployeeCount > MAXIMUM_SELECT_COUNT) {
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
	 * 선택 인원 초과 팝업을 보여준다.
	 * 하위 클래스에서 구현한다.
	 */
	public abstract void showEmployeeSelectExceedPopup();

	/**
	 * 특정조건 추가시 사용하는 예외처리구문.
	 * @param childNameText
	 * @param childTeamLayout
	 */
	public abstract void setRowEnabled(TextView childNameText,RelativeLayout childTeamLayout);
	
	/*
	 * Subclass 별 item view 처리.
	 * true를 반환하면 기본 체크박스 처리를 생략한다.
	 */
	public abstract boolean getView(View convertView, int position);
}
