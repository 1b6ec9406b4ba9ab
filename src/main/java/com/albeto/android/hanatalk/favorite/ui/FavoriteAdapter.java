/*
 * Backs an expandable list of favorite groups, each holding employee rows. Group rows show a name
 * and an "active/total" count. Child rows show an employee's name, position, department, presence
 * icon, work status and nickname. Group and child lookups go through getGroup and getChild, which
 * key mChildItems by the group's id parsed as a long. A row's session state comes from
 * SessionStateUpdater each time the row is drawn, and a state of 0 counts as inactive. Clicks on a
 * row's talk, note and profile buttons are sent to the RightMenuClickInterface as an action code
 * plus the row's group and child positions.
 */
package com.albeto.android.hanatalk.favorite.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.common.util.TextWidthUtils;
import com.albeto.android.hanatalk.constants.FavoriteConstants;
import com.albeto.android.hanatalk.constants.StatusConstants;
import com.albeto.android.hanatalk.favorite.data.FavoriteGroupItem;
import com.albeto.android.hanatalk.favorite.data.FavoriteMemberItem;
import com.albeto.android.hanatalk.login.SessionStateUpdater;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private ArrayList<FavoriteGroupItem> mGroupItems;
	/**
	 * Keyed by the numeric form of FavoriteGroupItem.getGroupId(). A group with no entry here
	 * shows zero children.
	 */
	private HashMap<Long,ArrayList<EmployeeInfoParcel>> mChildItems;
	/**
	 * Keyed by employee id, it supplies work status and nickname for child rows. It starts empty,
	 * so lookups miss until setEmployeeInfoItemHash installs a real map.
	 */
	private HashMap<String, FavoriteMemberItem> m_EmplyInfoHash;
	private FavoriteActivity.RightMenuClickInterface mRightMenuClickInterface;
	/**
	 * Passed to mTextWidthUtils.doCheckLayoutSize each time a new child row is inflated, before
	 * the max widths are read from it.
	 */
	private static final int USELESS_SIZE = 111;
	private TextWidthUtils mTextWidthUtils;
	private OnRightMenuClickListener mOnRightMenuClickListener;
	
    public FavoriteAdapter(Context context, ArrayList<FavoriteGroupItem> groupItems, HashMap<Long, ArrayList<EmployeeInfoParcel>> childItems, FavoriteActivity.RightMenuClickInterface rightMenuClickInterface)
    {
        super();
    	this.mOnRightMenuClickListener = new OnRightMenuClickListener();
    	
    	this.m_EmplyInfoHash = new HashMap<String, FavoriteMemberItem>();
    	
        this.mContext    	 = context;
		this.mGroupItems     = groupItems;
		this.mChildItems     = childItems;
		this.mTextWidthUtils = new TextWidthUtils();
		this.mRightMenuClickInterface = rightMenuClickInterface;
    }
    
    /**
     * Replaces the map but does not call notifyDataSetChanged, so rows already on screen keep
     * their old text until they are redrawn. The map must not be null, because getChildView calls
     * get on it.
     */
    public void setEmployeeInfoItemHash( HashMap<String, FavoriteMemberItem> inputHash ) {    	
    	m_EmplyInfoHash = inputHash;
    }
	
	/**
	 * Both collections are held by reference, not copied. notifyDataSetChanged makes the list ask
	 * again for counts and views.
	 */
	public void setItems(ArrayList<FavoriteGroupItem> groupItems, HashMap<Long, ArrayList<EmployeeInfoParcel>> childItems)
    {
		this.mGroupItems = groupItems;
		this.mChildItems = childItems;
		
	    this.notifyDataSetChanged();
    }

	@Override
	public int getGroupCount()
	{
		if (mGroupItems == null) return 0;
		return mGroupItems.size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		// Only the upper bound is checked; a position past the end yields null, which callers
		// treat as "no group".
		if (mGroupItems != null && mGroupItems.size() > groupPosition)
			return mGroupItems.get(groupPosition);
		return null;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		FavoriteGroupItem item = (FavoriteGroupItem)getGroup(groupPosition);
		if (item == null) return 0;
		// Ids depend only on position, so group 3 gets 30000 whichever group sits there.
		return groupPosition * 10000;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		// A recycled view is reused as is. Every field is set again below, so no text from an
		// earlier group stays.
		if (convertView == null) {
	        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.favorite_group, null);			
		}
		
		FavoriteGroupItem item = (FavoriteGroupItem)getGroup(groupPosition);
		if (item == null) {
			return convertView;
		}
		
		TextView textTitle = (TextView)convertView.findViewById(R.id.favorite_group_name);			
		// -9999999 is the id of the recent members group
		if ( item.getGroupId().equals( Integer.toString(FavoriteConstants.RECENT_FAVORITE_GROUP_ID) ) ) {
			textTitle.setText( mContext.getResources().getString(R.string.favorite_recent_member) );
		} else {
			textTitle.setText(item.getGroupName());
		}
		
		TextView textSubTitle = (TextView) convertView.findViewById( R.id.favorite_group_count );
		// A group with 5 children, 2 of them in a nonzero state, shows "2/5".
		String hangul_output = getActiveChildrenCount( groupPosition ) + "/" + getChildrenCount( groupPosition );
		textSubTitle.setText( hangul_output );
	
		return convertView;
	}
	
	/**
	 * Counts the group's children whose session state is not 0, using the same lookup path as
	 * getChildrenCount.
	 */
	private int getActiveChildrenCount(int groupPosition) {
		FavoriteGroupItem item = (FavoriteGroupItem)getGroup(groupPosition);
		if (item == null) return 0;
		// A group id that is not a decimal number makes parseLong throw NumberFormatException.
		long groupId = Long.parseLong(item.getGroupId());
		int activeCount = 0;
		
        if ( mChildItems != null && mChildItems.containsKey(groupId) ) {
        	for( EmployeeInfoParcel curChild : mChildItems.get(groupId) ) {
        		if ( SessionStateUpdater.getInstance().getState( curChild.getId() ) != 0 ) {
        			activeCount++;
        		}
        	}
        }
        
        return activeCount;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		FavoriteGroupItem item = (FavoriteGroupItem)getGroup(groupPosition);
		if (item == null) return 0;
		long groupId = Long.parseLong(item.getGroupId());
		
        if ( mChildItems != null && mChildItems.containsKey(groupId) ) {
        	return mChildItems.get(groupId).size();
        }
        
		return 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		FavoriteGroupItem item = (FavoriteGroupItem)getGroup(groupPosition);
		if (item == null) return null;
		long groupId = Long.parseLong(item.getGroupId());
		
        if (mChildItems != null && mChildItems.containsKey(groupId)) {
        	
        	// With 3 children, position 3 gives 2 < 3, so the result is null instead of an index
        	// error.
        	if(mChildItems.get(groupId).size()-1 < childPosition)
        		return null;
        	
        	return mChildItems.get(groupId).get(childPosition);
        }
        return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		EmployeeInfoParcel item = (EmployeeInfoParcel)getChild(groupPosition, childPosition);
		if (item == null) return 0;
		// Group 3, child 5 gives 30005. The child id shares the group's base, so each row in a
		// group gets its own id.
		return groupPosition * 10000 + childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		if (convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.favorite_child, null);  
			
			// Runs only for freshly inflated rows, not for recycled ones.
			mTextWidthUtils.doCheckLayoutSize(USELESS_SIZE);
		}
		
		EmployeeInfoParcel item = (EmployeeInfoParcel)getChild(groupPosition, childPosition);
		if (item == null) {
			return convertView;
		}
		
		String user_id   = item.getId();
		String user_name = item.getName();
		String user_jbdt = item.getPosition();
		String user_team = item.getDepartment();

        // session_state 
		int sessionState = SessionStateUpdater.getInstance().getState(user_id);
		
		TextView textViewName = (TextView)convertView.findViewById(R.id.child_name_text);
		
		TextView textViewJBDT = (TextView)convertView.findViewById(R.id.child_jbdt_text);
		textViewJBDT.setMaxWidth(mTextWidthUtils.getPositionTextMaxWidth());
		
		TextView textViewTeam = (TextView)convertView.findViewById(R.id.child_team_text);
		textViewTeam.setMaxWidth(mTextWidthUtils.getTeamTextMaxWidth());
		
		ImageView imageViewStateIcon = (ImageView)convertView.findViewById(R.id.child_user_icon);
		
		textViewName.setText(user_name);
		textViewJBDT.setText(user_jbdt);
		textViewTeam.setText(user_team);
		
		// The divider between position and department appears only when both are non-empty.
		if (TextUtils.isEmpty(user_team) || TextUtils.isEmpty(user_jbdt)) {
			convertView.findViewById(R.id.child_team_layout_division).setVisibility(View.GONE);
		}
		else {
			convertView.findViewById(R.id.child_team_layout_division).setVisibility(View.VISIBLE);
		}
		
		imageViewStateIcon.setImageResource( StatusConstants.getIcon( sessionState ) );
		
		ImageView imageViewMobileIcon = (ImageView)convertView.findViewById(R.id.mobile_icon);
		if ( StatusConstants.isMobileOnline( sessionState) )
			imageViewMobileIcon.setVisibility(View.VISIBLE);
		else
			imageViewMobileIcon.setVisibility(View.GONE);
		
		FavoriteMemberItem Temp_Employee = null;
		
		// A miss leaves both work status and nickname as empty strings.
		Temp_Employee = m_EmplyInfoHash.get(user_id);
		
		String temp_workstatus  = "";
		String temp_nickname    = "";
		
		if ( Temp_Employee != null) {
			temp_workstatus  = Temp_Employee.getWorkStatus();
			temp_nickname    = Temp_Employee.getNickname();
		}

		if ( temp_workstatus == null || temp_workstatus.isEmpty() ) {
			convertView.findViewById( R.id.workstatus_text_division ).setVisibility(View.GONE);
			// The text is cleared even when the divider is hidden, so a recycled row keeps no
			// stale status from another employee.
			TextView text = (TextView) convertView.findViewById( R.id.workstatus_text );
			text.setText( "" );
		} else {
			convertView.findViewById( R.id.workstatus_text_division ).setVisibility(View.VISIBLE);
			TextView text = (TextView) convertView.findViewById( R.id.workstatus_text );
			text.setText( temp_workstatus );
		}
		
		if ( temp_nickname == null || temp_nickname.isEmpty() ) {
			TextView text = (TextView) convertView.findViewById( R.id.nickname_text );
			// Cleared for the same reason: recycled rows would otherwise show an earlier
			// employee's nickname.
			text.setText( "" );
		} else {
			TextView text = (TextView) convertView.findViewById( R.id.nickname_text );
			text.setText( temp_nickname );
		}
		
		// Each row gets its own listener, so onClick passes on the positions of this row.
		OnRightMenuClickListener listener = new OnRightMenuClickListener();
		listener.setCurrentItemIndex(groupPosition, childPosition);			
		// One listener serves all three buttons; onClick tells them apart by view id.
		convertView.findViewById(R.id.talk_tv).setOnClickListener(listener);
		convertView.findViewById(R.id.note_tv).setOnClickListener(listener);
		convertView.findViewById(R.id.profile_tv).setOnClickListener(listener);
		
		// enable/disable Talk menu button
		if ( sessionState == 0 ) {
			// Only talk depends on presence; note and profile stay clickable for inactive
			// employees.
			convertView.findViewById(R.id.talk_tv).setEnabled(false);
		} else {
			convertView.findViewById(R.id.talk_tv).setEnabled(true);
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		// False, because ids come from positions and change when items move.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
	
	/**
	 * Holds the positions of one row and turns a button click into an action code for
	 * mRightMenuClickInterface.
	 */
	public class OnRightMenuClickListener implements View.OnClickListener {
		private int groupPosition;
		private int childPosition;
		
		public void setCurrentItemIndex(int groupPosition, int childPosition)
		{
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			// Talk maps to 0, note to 1 and profile to 2. Clicks on any other view id are ignored.
			int id = v.getId();
			if (id == R.id.talk_tv) {
				mRightMenuClickInterface.onClick(0, groupPosition, childPosition);
			} else if (id == R.id.note_tv) {
				mRightMenuClickInterface.onClick(1, groupPosition, childPosition);
			} else if (id == R.id.profile_tv) {
				mRightMenuClickInterface.onClick(2, groupPosition, childPosition);
			}
		}
	}
	
}
