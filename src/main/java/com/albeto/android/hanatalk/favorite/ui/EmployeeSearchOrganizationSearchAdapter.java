/*
 * Draws the state part of each search result row on the employee search screen, on top of the base
 * EmployeeOrganizationSearchAdapter. getView fetches the row's EmployeeSearchItem, reads its state
 * from SessionStateUpdater, sets the state icon, the mobile icon and the margins, and hides the
 * user icon layout. Two base hooks are overridden with empty bodies.
 */
package com.albeto.android.hanatalk.favorite.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeSearchItem;
import com.albeto.android.hanatalk.common.ui.EmployeeOrganizationSearchAdapter;
import com.albeto.android.hanatalk.constants.StatusConstants;
import com.albeto.android.hanatalk.login.SessionStateUpdater;

import java.util.ArrayList;

public class EmployeeSearchOrganizationSearchAdapter extends EmployeeOrganizationSearchAdapter{
	
	private Context mContext;
	
	/**
	 * Holds the state of the row drawn last and is overwritten on each getView call.
	 */
	private int mState;

	public EmployeeSearchOrganizationSearchAdapter(Context context, ArrayList<EmployeeSearchItem> searchItemsList, boolean checkMode) {
		super(context, searchItemsList, checkMode);
		
		mContext = context;
		
	}

	@Override
	public boolean getView(View view, int position) {
		
		Object item =  getItem(position);
		// With no item at this position, returns false and leaves the view unchanged.
		if(item == null){
			return false;
		}
		
		String id = null;
		if(item != null){
			id = ((EmployeeSearchItem) item).getId();
		}
		
		mState = SessionStateUpdater.getInstance().getState(id);
		
		RelativeLayout child_user_icon_layout = (RelativeLayout) view.findViewById(R.id.child_user_icon_layout);
		child_user_icon_layout.setVisibility(View.GONE);
		
		// Example: if StatusConstants.isMobileOnline reports true for the state, the mobile icon
		// shows; otherwise it is hidden, so a recycled row never keeps a stale icon.
		boolean mobile = StatusConstants.isMobileOnline(mState);
		RelativeLayout stateLayout = (RelativeLayout) view.findViewById(R.id.child_user_state_layout);
		stateLayout.setVisibility(View.VISIBLE);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)stateLayout.getLayoutParams();
		
		lp.setMargins(mContext.getResources().getDimensionPixelOffset(R.dimen.employee_list_left_margin),
				mContext.getResources().getDimensionPixelOffset(R.dimen.employee_list_top_margin),
				0,0);
		stateLayout.setLayoutParams(lp);
		
		
		ImageView stateIcon = (ImageView) view.findViewById(R.id.note_receiver_state_icon);
		stateIcon.setImageResource(StatusConstants.getIcon(mState));
		
		ImageView mobileIcon = (ImageView) view.findViewById(R.id.mobile_icon);
		if(mobile){
			
			mobileIcon.setVisibility(View.VISIBLE);
		}else{
			mobileIcon.setVisibility(View.GONE);
		}
				
		return true;
	}
	
	/**
	 * Empty override: calls through this adapter change nothing on the row.
	 */
	@Override
	public void setRowEnabled(TextView childNameText, RelativeLayout childTeamLayout){
	    	
	}

	/**
	 * Empty override, so this adapter shows no popup.
	 */
	@Override
	public void showEmployeeSelectExceedPopup() {
		
	}
}
