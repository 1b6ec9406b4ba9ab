/*
 * Shows the recipient list with a checkbox per row, all checked at the start. It tracks the
 * checked recipients in two structures: a map from id to a copied parcel, and a list of ids in the
 * order they were checked. setChecked toggles a row and adds or removes its entry in both.
 * saveSelectedMap hands both to the CC store or the normal store, and the activity later rebuilds
 * its result by walking that key list.
 */
package com.albeto.android.hanatalk.note.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.common.data.EmployeeSelectInfo;
import com.albeto.android.hanatalk.common.data.EmployeeSelectInfo_cc;

import java.util.ArrayList;
import java.util.HashMap;

public class NoteReceiveEmployeeListAdapter extends BaseAdapter {
	/**
	 * One flag per position in mParcel, sized once in the constructor; positions index it
	 * directly.
	 */
	private boolean[] mIsCheckedConfirm; //확정된 항목
	private Context mContext;
	private EmployeeInfoParcel mSelectedItem;
	private HashMap<String, EmployeeInfoParcel> mSelectedMap;
	private ArrayList<EmployeeInfoParcel> mParcel;
	private boolean mIsCC = false;
	private ArrayList<String> mMapKey;

	public NoteReceiveEmployeeListAdapter(Context context, ArrayList<EmployeeInfoParcel> parcel, boolean isCC) {
		mIsCC = isCC;
		mParcel = parcel;
		mContext = context;
		mIsCheckedConfirm = new boolean[parcel.size()];

		mSelectedMap = new HashMap<String, EmployeeInfoParcel>();

		mMapKey = new ArrayList<String>();
		for (int i = 0; i < parcel.size(); i++) {
			// Every row starts checked, so at first the selection holds every passed-in recipient
			// in list order.
			mIsCheckedConfirm[i] = true;
			addItem(i);
		}
	}

	@Override
	public int getCount() {
		return mParcel.size();
	}

	@Override
	public Object getItem(int position) {
		if (mParcel != null && mParcel.size() > position) {
			return mParcel.get(position);
		}
		return null;
	}

	/**
	 * Returns null when the position is past the end of the list.
	 */
	public String getChildDepartment(int groupPosition) {
		EmployeeInfoParcel item = (EmployeeInfoParcel) getItem(groupPosition);
		if (item == null) {
			return null;
		}
		return item.getDepartment();
	}

	public String getChildPosition(int groupPosition) {
		EmployeeInfoParcel item = (EmployeeInfoParcel) getItem(groupPosition);
		if (item == null) {
			return null;
		}
		return item.getPosition();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, zero.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = vi.inflate(R.layout.note_receive_delete_list, null);
		}
		TextView userNm = (TextView) convertView.findViewById(R.id.child_name_text);
		EmployeeInfoParcel mEmployeeInfoParcel = (EmployeeInfoParcel) getItem(position);
		if (mEmployeeInfoParcel != null) {
			if (mEmployeeInfoParcel.getName() != null) {
				userNm.setText(mEmployeeInfoParcel.getName());
			}
		}
		CheckBox mRadioButton = (CheckBox) convertView.findViewById(R.id.note_receive_list_child_check);
		// The box ignores its own taps, so clicks go to the list's item listener, which calls
		// setChecked.
		mRadioButton.setClickable(false);
		mRadioButton.setFocusable(false);
		if (mIsCheckedConfirm != null) {
			mRadioButton.setChecked(mIsCheckedConfirm[position]);
		}
		return convertView;
	}

	public void setChecked(int position) {

		// Flips the flag and syncs the selection. For example, a checked row at position 2 becomes
		// unchecked and its id is removed from both the map and the key list.
		mIsCheckedConfirm[position] = !mIsCheckedConfirm[position];

		if (mIsCheckedConfirm[position]) { // 체크된 경우
			addItem(position);
		} else { // 체크되지 않은 경우
			removeItem(position);
		}

	}

	private void addItem(int index) {
		EmployeeInfoParcel item = mParcel.get(index); // id, 이름, 직위 ,부서
		// Only id, name, position and department are carried into the new parcel stored in the
		// map.
		mSelectedItem = new EmployeeInfoParcel(item.getId(), item.getName(), item.getPosition(), item.getDepartment());
		mSelectedMap.put(item.getId(), mSelectedItem);
		// The id is appended at the end, so a recipient unchecked and then checked again moves to
		// the end of the result order.
		mMapKey.add(item.getId());
	}

	private void removeItem(int index) {
		EmployeeInfoParcel item = mParcel.get(index); // id, 이름, 직위 ,부서
		mSelectedMap.remove(item.getId());
		// The id is a String, so this is remove(Object), which drops the first matching id rather
		// than an index.
		mMapKey.remove(item.getId());
	}

	/**
	 * Passes the adapter's own map and key list objects to the store chosen by the CC flag.
	 */
	public void saveSelectedMap() {
		if (mIsCC == true) {
			EmployeeSelectInfo_cc.setMap(mSelectedMap);
			EmployeeSelectInfo_cc.setMapKey(mMapKey);
		} else {
			EmployeeSelectInfo.setMap(mSelectedMap);
			EmployeeSelectInfo.setMapKey(mMapKey);
		}

	}
}
