/*
 * Supplies the rows of the organization tree on the employee search screen, mixing department rows
 * and employee rows in one list. setItems stores the row list, the employee items, the group name
 * and two counts, and getCount returns the sum of the two counts. getView checks each row: a row
 * with a user id becomes an employee row tagged child_view, and any other row becomes a department
 * row tagged group_view. The tag lets a recycled view be reused only for a row of the same kind.
 * Employee rows read their state from SessionStateUpdater each time they are drawn, so redrawing
 * the list shows new states.
 */
package com.albeto.android.hanatalk.favorite.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeSearchItem;
import com.albeto.android.hanatalk.common.ui.EmployeeOrganizationListAdapter;
import com.albeto.android.hanatalk.common.util.TextWidthUtils;
import com.albeto.android.hanatalk.constants.StatusConstants;
import com.albeto.android.hanatalk.login.SessionStateUpdater;
import com.albeto.android.hanatalk.note.data.NoteOrganizationItem;

import java.util.ArrayList;

public class EmployeeSearchOrganizationListAdapter extends EmployeeOrganizationListAdapter{
	
	/**
	 * Fixed size passed to TextWidthUtils.doCheckLayoutSize when an employee row is first
	 * inflated.
	 */
	private static final int USELESS_SIZE = 85;
	
	private TextWidthUtils mTextWidthUtils;

	private Context mContext;
	private ArrayList<NoteOrganizationItem> mOrganizationList;
	private ArrayList<EmployeeSearchItem> mEmployeeItemsList;

	/**
	 * getCount returns their sum, so mOrganizationList must hold at least that many rows for
	 * getView to index safely.
	 */
	private int mUserItemsCount;
	private int mGroupItemsCount;
	private String mCurrentGroupName;

	public EmployeeSearchOrganizationListAdapter(Context context) {

		mContext = context;
		mTextWidthUtils = new TextWidthUtils() ;
	}


	@Override
	public int getCount() {
		return mUserItemsCount + mGroupItemsCount;
	}

	@Override
	public void setItems(int userItemsCount, int groupItemsCount, ArrayList<NoteOrganizationItem> userItemsList, String currentGroupName, ArrayList<EmployeeSearchItem> userItemslist){
		this.mOrganizationList = userItemsList;
		
		mUserItemsCount = userItemsCount;
		mGroupItemsCount = groupItemsCount;
		mCurrentGroupName = currentGroupName;
		mEmployeeItemsList = userItemslist;
	}

	@Override
	public Object getItem(int position) {
		// A missing list or a position past its end gives null, which the activity's click
		// listener ignores because null is not an EmployeeSearchItem.
		if(mEmployeeItemsList != null && mEmployeeItemsList.size() > position){
			return mEmployeeItemsList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;

		// Example: a row with a user id goes to makeUserViews, and a department row whose user id
		// is null goes to makeGroupViews.
		if (mOrganizationList.get(position).getUserId() != null) {

			view = makeUserViews(position, convertView, parent);

		} else {

			view = makeGroupViews(position, convertView, parent);
		}

		return view;
	}

	/**
	 * 사원의 정보 표시. (User Views)
	 */
	private View makeUserViews(int position, View convertView, ViewGroup parent) {

		View view = null;

		// A recycled department row cannot be reused here, so a fresh employee layout is inflated
		// and tagged; the activity also checks this tag on click.
		if (convertView == null || "group_view".equals(convertView.getTag())) {
			LayoutInflater linf = (LayoutInflater) (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

			view = linf.inflate(R.layout.note_receive_list_child, null);
			view.setTag("child_view");

			// Runs only when a new row is inflated, not when a view is reused.
			mTextWidthUtils.doCheckLayoutSize(USELESS_SIZE) ;
			
		} else {
			view = convertView;
		}

		NoteOrganizationItem rowData = mOrganizationList.get(position);

		if (rowData == null) {
			return view;
		}

		// State is looked up by user id in the shared SessionStateUpdater, not taken from the row
		// data, so each redraw shows the latest known state.
		int state = SessionStateUpdater.getInstance().getState(rowData.getUserId());
		boolean mobile = StatusConstants.isMobileOnline(state);
		
		RelativeLayout stateLayout = (RelativeLayout) view.findViewById(R.id.child_user_state_layout);
		stateLayout.setVisibility(View.VISIBLE);
		ImageView stateIcon = (ImageView) view.findViewById(R.id.note_receiver_state_icon);
		stateIcon.setImageResource(StatusConstants.getIcon(state));
		
		ImageView mobileIcon = (ImageView) view.findViewById(R.id.mobile_icon);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)stateLayout.getLayoutParams();
		
		// Margins are reset on every bind, whether the view is recycled or new, using the
		// employee_list dimensions.
		lp.setMargins(mContext.getResources().getDimensionPixelOffset(R.dimen.employee_list_left_margin),
				mContext.getResources().getDimensionPixelOffset(R.dimen.employee_list_top_margin),
				0,0);
		stateLayout.setLayoutParams(lp);
		if(mobile){
			
			mobileIcon.setVisibility(View.VISIBLE);
		}else{
			mobileIcon.setVisibility(View.GONE);
		}
		
		TextView nameText = (TextView) view.findViewById(R.id.child_name_text);
		TextView teamText = (TextView) view.findViewById(R.id.child_team_text);
		TextView jbdtText = (TextView) view.findViewById(R.id.child_jbdt_text);
		RelativeLayout iconLayout = (RelativeLayout) view.findViewById(R.id.child_user_icon_layout);

		teamText.setMaxWidth(mTextWidthUtils.getTeamTextMaxWidth());
		jbdtText.setMaxWidth(mTextWidthUtils.getPositionTextMaxWidth());

		if (TextUtils.isEmpty(teamText.getText().toString()) || TextUtils.isEmpty(jbdtText.getText().toString())) {
			view.findViewById(R.id.child_team_layout_division).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.child_team_layout_division).setVisibility(View.VISIBLE);
		}

		nameText.setText(rowData.getEmployeeName());
		// The team text comes from mCurrentGroupName and is the same on every row.
		teamText.setText(mCurrentGroupName);
		jbdtText.setText(rowData.getJbpsName());
		
		iconLayout.setVisibility(View.GONE);

		// The divider between team and position shows only when both texts are non-empty, checked
		// after the new texts are set.
		if (TextUtils.isEmpty(teamText.getText().toString()) || TextUtils.isEmpty(jbdtText.getText().toString())) {
			view.findViewById(R.id.child_team_layout_division).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.child_team_layout_division).setVisibility(View.VISIBLE);
		}
		
		return view;
	}

	/**
	 * 그룹의 정보 표시. (Group Views)
	 */
	private View makeGroupViews(int position, View convertView, ViewGroup parent) {

		View view = null;

		// Mirror of makeUserViews: a recycled employee row is not reused for a department.
		if (convertView == null || "child_view".equals(convertView.getTag())) {

			LayoutInflater linf = (LayoutInflater) (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

			view = linf.inflate(R.layout.note_receive_select_organization_list_group, null);
			view.setTag("group_view");

		} else {
			view = convertView;
		}

		TextView groupName = (TextView) view.findViewById(R.id.note_ogrinization_group_name);

		groupName.setText(mOrganizationList.get(position).getGroupName());

		return view;
	}
}
