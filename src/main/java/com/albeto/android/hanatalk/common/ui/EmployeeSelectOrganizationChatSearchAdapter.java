/*
 * Adds presence to the search-result rows of the chat invite picker. For each row the base adapter
 * calls getView(view, position) first. It then calls setRowEnabled. getView reads the person's
 * state into mState and draws the icons, and setRowEnabled uses that same state. The two calls
 * must come in that order for each row. This adapter always picks from the non-CC selection.
 */
package com.albeto.android.hanatalk.common.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeSearchItem;
import com.albeto.android.hanatalk.constants.StatusConstants;
import com.albeto.android.hanatalk.login.SessionStateUpdater;

import java.util.ArrayList;

/**
 * Search-result adapter of the chat (invite) picker: draws presence and disables offline people.
 * Selection is the base adapter's, on EmployeeSelectInfo.
 */
public class EmployeeSelectOrganizationChatSearchAdapter extends EmployeeOrganizationSearchAdapter {

	/**
	 * Held here for the invite popup.
	 */
	private Context mContext;

	/**
	 * State of the row bound last. getView sets it just before the base calls setRowEnabled.
	 */
	private int mState;

	public EmployeeSelectOrganizationChatSearchAdapter(Context context, ArrayList<EmployeeSearchItem> items) {
		// false selects EmployeeSelectInfo, not the CC store.
		super(context, items, false);
		mContext = context;
	}

	@Override
	public boolean getView(View view, int position) {
		Object item = getItem(position);
		// With no item at this position nothing is drawn and mState is not updated.
		if (item == null) {
			return false;
		}

		// Search items are cast to EmployeeSearchItem, whose id is the key of the presence map.
		mState = SessionStateUpdater.getInstance().getState(((EmployeeSearchItem) item).getId());

		// In search results the presence icons take the place of the user icon.
		view.findViewById(R.id.child_user_icon_layout).setVisibility(View.GONE);
		view.findViewById(R.id.child_user_state_layout).setVisibility(View.VISIBLE);

		ImageView stateIcon = (ImageView) view.findViewById(R.id.note_receiver_state_icon);
		stateIcon.setImageResource(StatusConstants.getIcon(mState));

		ImageView mobileIcon = (ImageView) view.findViewById(R.id.mobile_icon);
		// Set both ways because a recycled row keeps the mobile icon's last visibility.
		if (StatusConstants.isMobileOnline(mState)) {
			mobileIcon.setVisibility(View.VISIBLE);
		} else {
			mobileIcon.setVisibility(View.GONE);
		}

		// false: the base still draws the checkbox.
		return false;
	}

	/**
	 * Offline people are shown disabled.
	 */
	@Override
	public void setRowEnabled(TextView childNameText, RelativeLayout childTeamLayout) {
		// For example, an id with no reported state reads as offline, so enabled is false and both
		// the name and the team line are drawn disabled.
		boolean enabled = !StatusConstants.isOffline(mState);
		childNameText.setEnabled(enabled);
		childTeamLayout.setEnabled(enabled);
	}

	@Override
	public void showEmployeeSelectExceedPopup() {
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		// Same dialog as the list adapter's, with the invite title and message.
		DialogCreator.createCustomizedSingleButtonDialog(mContext, android.R.drawable.ic_dialog_alert,
				R.string.popup_title_cannot_invited, R.string.popup_msg_cannot_invited,
				R.string.button_submit, okListener).show();
	}
}
