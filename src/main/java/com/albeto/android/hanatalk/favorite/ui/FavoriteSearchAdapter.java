/*
 * Shows a flat list of employee search results in the same favorite_child row layout used for
 * favorite members. Each row is filled with name, position, department, presence icon and mobile
 * indicator, using the session state from SessionStateUpdater. Unlike the favorite list it sets no
 * work status, nickname or button listeners. The list is swapped through setItems, and each row's
 * id is simply its position.
 */
package com.albeto.android.hanatalk.favorite.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.common.util.TextWidthUtils;
import com.albeto.android.hanatalk.constants.StatusConstants;
import com.albeto.android.hanatalk.login.SessionStateUpdater;

import java.util.ArrayList;

public class FavoriteSearchAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<EmployeeInfoParcel> mSearchItems;
	/**
	 * Passed to doCheckLayoutSize once for each newly inflated row, before the max text widths are
	 * applied.
	 */
	private static final int USELESS_SIZE = 111;
	private TextWidthUtils mTextWidthUtils;

    public FavoriteSearchAdapter(Context context, ArrayList<EmployeeInfoParcel> searchItems)
    {
        super();
        this.mContext    = context;
		this.mSearchItems = searchItems;
		this.mTextWidthUtils = new TextWidthUtils();
    }
	
	/**
	 * The list is kept by reference, and notifyDataSetChanged makes the ListView rebuild its rows
	 * from it.
	 */
	public void setItems(ArrayList<EmployeeInfoParcel> searchItems)
    {
		this.mSearchItems = searchItems;
		
	    this.notifyDataSetChanged();
    }

	@Override
	public int getCount()
	{
		if (mSearchItems == null) return 0;
		return mSearchItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		// A position past the end gives null, and getView then returns the view without filling
		// it.
		if (mSearchItems != null && mSearchItems.size() > position)
			return mSearchItems.get(position);
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position, so the same employee gets a new id when the results change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recycled rows skip inflating and the width check, but all their fields are set again
		// below.
		if (convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.favorite_child, null);  
			
			mTextWidthUtils.doCheckLayoutSize(USELESS_SIZE);
		}
		
		EmployeeInfoParcel item = (EmployeeInfoParcel)getItem(position);
		if (item == null) {
			return convertView;
		}
		
		String user_id   = item.getId();
		String user_name = item.getName();
		String user_jbdt = item.getPosition();
		String user_team = item.getDepartment();
		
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
		
		// The divider needs both position and department; if either is empty it is hidden.
		if (TextUtils.isEmpty(user_jbdt) || TextUtils.isEmpty(user_team)) {
			convertView.findViewById(R.id.child_team_layout_division).setVisibility(View.GONE);
		}
		else {
			convertView.findViewById(R.id.child_team_layout_division).setVisibility(View.VISIBLE);
		}
		
		
	    // The icon is chosen by StatusConstants from the state read above, and the same state
	    // decides the mobile icon below.
	    imageViewStateIcon.setImageResource( StatusConstants.getIcon( sessionState ) );
		
		ImageView imageViewMobileIcon = (ImageView)convertView.findViewById(R.id.mobile_icon);
		if ( StatusConstants.isMobileOnline( sessionState ) )
			imageViewMobileIcon.setVisibility(View.VISIBLE);
		else
			imageViewMobileIcon.setVisibility(View.GONE);
		
		
		return convertView;
	}

}
