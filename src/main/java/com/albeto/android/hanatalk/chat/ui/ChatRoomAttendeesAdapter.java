/*
 * Supplies the rows of a chat room attendee list. Each EmployeeInfoParcel becomes a row with a
 * presence icon, an optional mobile marker, the name and a department/position line. Presence is
 * not kept in the parcels: getView asks SessionStateUpdater for the current state each time it
 * binds a row. Because of that, updateState only has to trigger a redraw when the changed id
 * belongs to a listed attendee. Text width limits come from a TextWidthUtils that is set up when a
 * row is first inflated.
 */
package com.albeto.android.hanatalk.chat.ui;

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

public class ChatRoomAttendeesAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * The caller's list is held as given, and a null list makes the adapter report zero rows.
     */
    private ArrayList<EmployeeInfoParcel> mItems;

    private TextWidthUtils mTextWidthUtils;
    /**
     * Value handed to doCheckLayoutSize before the max text widths are read.
     */
    private static final int USELESS_SIZE = 150;
    public ChatRoomAttendeesAdapter(Context context, ArrayList<EmployeeInfoParcel> items) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItems = items;

        mTextWidthUtils = new TextWidthUtils();
    }

    public int getCount() {
        if (mItems == null) return 0;
        return mItems.size();
    }

    public Object getItem(int position) {
        if (mItems == null) return null;
        return mItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = mInflater.inflate(R.layout.chat_room_attendees_list_item, parent, false);
            // Runs only for freshly inflated rows, and it must come before getTeamTextMaxWidth and
            // getPositionTextMaxWidth are read below. A recycled row uses whatever setup an
            // earlier inflation left.
            mTextWidthUtils.doCheckLayoutSize(USELESS_SIZE);
        }
        
        EmployeeInfoParcel item = (EmployeeInfoParcel) getItem(position);
        if (item != null) {
            // State is looked up by id when the row is drawn, so the icon reflects presence as of
            // this bind.
            int state = SessionStateUpdater.getInstance().getState(item.getId());
            (((ImageView) view.findViewById(R.id.item_state)))
                .setImageResource(StatusConstants.getIcon(state));

            ImageView mobileStateIcon = ((ImageView) view.findViewById(R.id.mobile_icon));
            if (StatusConstants.isMobileOnline(state)) {
            	mobileStateIcon.setVisibility(View.VISIBLE);
            } else {
            	mobileStateIcon.setVisibility(View.GONE);
            }

            (((TextView) view.findViewById(R.id.item_name))).setText(item.getName());

            TextView info = ((TextView) view.findViewById(R.id.item_info));
            TextView info2 = ((TextView) view.findViewById(R.id.item_info2));
            
            info.setMaxWidth(mTextWidthUtils.getTeamTextMaxWidth());
            info2.setMaxWidth(mTextWidthUtils.getPositionTextMaxWidth());
            
            ImageView infoSep = ((ImageView) view.findViewById(R.id.item_info_separator));
            // With both texts present, department and position are shown with the separator.
            // Otherwise at most one text is shown and department wins over position: for example,
            // an empty department with a set position shows only the position in the first text
            // view.
            if (!TextUtils.isEmpty(item.getDepartment()) && !TextUtils.isEmpty(item.getPosition())) {
		        info.setText(item.getDepartment());
		        info2.setText(item.getPosition());
		        
		        info.setVisibility(View.VISIBLE);
		        info2.setVisibility(View.VISIBLE);
		        infoSep.setVisibility(View.VISIBLE);
            } else {
            	if (!TextUtils.isEmpty(item.getDepartment())) {
            		info.setText(item.getDepartment()); 
            		info.setVisibility(View.VISIBLE);
            	} else if (!TextUtils.isEmpty(item.getPosition())) {
            		info.setText(item.getPosition());
                    info.setVisibility(View.VISIBLE);
            	} else {
            		info.setVisibility(View.GONE);
            	}
            	// The second text and the separator are hidden in every single-value case, so a
            	// recycled row does not keep them from an earlier item.
            	info2.setVisibility(View.GONE);
            	infoSep.setVisibility(View.GONE);
            }
        }

        return view;
    }
    
    public void updateState(String id, int state) {    	
    	// Empty or null ids are ignored. The state argument is not used, because getView reads
    	// state itself. The scan only decides whether any listed attendee matches, and one refresh
    	// covers duplicates, hence the break.
    	if (TextUtils.isEmpty(id) == true) return;
    	
    	for (EmployeeInfoParcel item : mItems) {
	    	if (id != null && id.equals(item.getId())) {
	    		notifyDataSetChanged();
	    		break;
	    	}
    	}
    }
}
