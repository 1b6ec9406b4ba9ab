/*
 * Draws presence on the employee rows of the chat invite tree and lets only people who are not
 * offline be picked. Presence is read from the SessionStateUpdater singleton each time a row is
 * bound. The note list adapter calls bindState while building a row and calls isSelectable for row
 * states, select-all and the group check. The exceed popup gets invite wording.
 */
package com.albeto.android.hanatalk.common.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.constants.StatusConstants;
import com.albeto.android.hanatalk.login.SessionStateUpdater;

/**
 * Department-tree adapter of the chat (invite) picker. Same rows and selection as the note
 * adapter on EmployeeSelectInfo, plus presence; offline people cannot be picked.
 */
public class EmployeeSelectOrganizationChatListAdapter extends EmployeeSelectOrganizationNoteListAdapter {

	public EmployeeSelectOrganizationChatListAdapter(Context context) {
		// isCC is false, so picks are read from and saved to EmployeeSelectInfo, never the CC
		// store.
		super(context, false);
	}

	@Override
	protected void bindState(View view, String userId) {
		// An id the server never reported reads as offline, so that person can't be picked. A
		// presence change appears on the next redraw of the list.
		int state = SessionStateUpdater.getInstance().getState(userId);

		// The base hook hides this layout, so it must be shown explicitly here.
		view.findViewById(R.id.child_user_state_layout).setVisibility(View.VISIBLE);
		ImageView stateIcon = (ImageView) view.findViewById(R.id.note_receiver_state_icon);
		stateIcon.setImageResource(StatusConstants.getIcon(state));

		ImageView mobileIcon = (ImageView) view.findViewById(R.id.mobile_icon);
		// Both branches set visibility because a recycled row keeps the mobile icon's last state.
		if (StatusConstants.isMobileOnline(state)) {
			mobileIcon.setVisibility(View.VISIBLE);
		} else {
			mobileIcon.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean isSelectable(String userId) {
		return !StatusConstants.isOffline(SessionStateUpdater.getInstance().getState(userId));
	}

	@Override
	protected void showEmployeeSelectExceedPopup() {
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		// Shown by saveSelectedMap when the selection goes over the limit.
		DialogCreator.createCustomizedSingleButtonDialog(mContext, android.R.drawable.ic_dialog_alert,
				R.string.popup_title_cannot_invited, R.string.popup_msg_cannot_invited,
				R.string.button_submit, okListener).show();
	}
}
