/*
 * Lets the user uncheck recipients passed in under the "reciever_activity_request" extra. The
 * "isCC" extra picks which of two static selection stores is used. Tapping a row toggles its check
 * in the adapter and clears that store's group-check confirmation. The modify button saves the
 * adapter's selection into the store, reads it back in key order, and returns it under the same
 * extra name with RESULT_OK.
 */
package com.albeto.android.hanatalk.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.common.data.EmployeeSelectInfo;
import com.albeto.android.hanatalk.common.data.EmployeeSelectInfo_cc;
import com.albeto.android.hanatalk.common.ui.BaseActivity;

import java.util.ArrayList;

/**
 * 쪽지수신자삭제
 */
public class NoteReceiveEmployeeListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView mListView;
	private Button mModifyButton;
	private NoteReceiveEmployeeListAdapter mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_receive_employee_list);
		initViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {

		// The extra must be present, because the adapter reads the list's size in its constructor.
		ArrayList<EmployeeInfoParcel> parcelList = getIntent().getParcelableArrayListExtra(
				"reciever_activity_request");
		mModifyButton = (Button) findViewById(R.id.note_receiver_modify_button);
		mModifyButton.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.messagae_receiver_list);
		mListAdapter = new NoteReceiveEmployeeListAdapter(this, parcelList, getIntent().getBooleanExtra("isCC", false));
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mListAdapter);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.note_receiver_modify_button: {
			// Must run before the loops below, so they read this screen's selection rather than
			// whatever the store held before.
			mListAdapter.saveSelectedMap();
			Intent intent = new Intent();
			ArrayList<EmployeeInfoParcel> list = new ArrayList<EmployeeInfoParcel>();

			if (getIntent().getBooleanExtra("isCC", false) == true) {
				// Walks the stored key list by index, so the result follows the order in which ids
				// were checked.
				for (int i = 0; i < EmployeeSelectInfo_cc.getMap().size(); i++)
					list.add(EmployeeSelectInfo_cc.getMap().get(EmployeeSelectInfo_cc.getMapKey().get(i)));
			} else {
				for (int i = 0; i < EmployeeSelectInfo.getMap().size(); i++)
					list.add(EmployeeSelectInfo.getMap().get(EmployeeSelectInfo.getMapKey().get(i)));

			}

			intent.putParcelableArrayListExtra("reciever_activity_request", list);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View itemView, int position, long arg3) {
		// The adapter updates its selection, and the refresh redraws the row's checkbox.
		mListAdapter.setChecked(position);
		mListAdapter.notifyDataSetChanged();

		if (getIntent().getBooleanExtra("isCC", false)) {
			// Any change to the selection resets the group confirmation in the store that matches
			// this screen's mode.
			EmployeeSelectInfo_cc.setIsGroupCheckedConfirm(null);
		} else {
			EmployeeSelectInfo.setIsGroupCheckedConfirm(null);
		}

	}

}
