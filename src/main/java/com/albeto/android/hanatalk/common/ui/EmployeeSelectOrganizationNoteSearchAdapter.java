package com.albeto.android.hanatalk.common.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeSearchItem;

import java.util.ArrayList;

/**
 * Search-result adapter of the note picker: no presence, anyone may be picked. Selection is the
 * base adapter's, on EmployeeSelectInfo or, for CC, EmployeeSelectInfo_cc.
 */
public class EmployeeSelectOrganizationNoteSearchAdapter extends EmployeeOrganizationSearchAdapter {

	private Context mContext;

	public EmployeeSelectOrganizationNoteSearchAdapter(Context context, ArrayList<EmployeeSearchItem> items, boolean isCC) {
		super(context, items, isCC);
		mContext = context;
	}

	@Override
	public boolean getView(View view, int position) {
		view.findViewById(R.id.child_user_icon_layout).setVisibility(View.GONE);
		view.findViewById(R.id.child_user_state_layout).setVisibility(View.GONE);
		// false: the base still draws the checkbox.
		return false;
	}

	/**
	 * A recycled row may have been locked, so it is enabled again.
	 */
	@Override
	public void setRowEnabled(TextView childNameText, RelativeLayout childTeamLayout) {
		childNameText.setEnabled(true);
		childTeamLayout.setEnabled(true);
	}

	@Override
	public void showEmployeeSelectExceedPopup() {
		// The dialog only needs dismissal, so the listener does nothing.
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		DialogCreator.createCustomizedSingleButtonDialog(mContext, android.R.drawable.ic_dialog_alert,
				R.string.popup_title_message_select_exceed, R.string.popup_msg_message_select_exceed,
				R.string.button_submit, okListener).show();
	}
}
