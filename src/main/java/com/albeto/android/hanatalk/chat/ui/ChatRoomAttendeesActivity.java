/*
 * Shows a room's attendees, which arrive as the "room_members" parcelable list in the launching
 * intent, sorted by name, with the count in the title. Tapping a row opens a MenuPopup for that
 * employee and replaces any dialog already open. Socket packets with commands 1028 and 1031 carry
 * state and nickname changes, which update the list adapter and, when a popup exists, the popup as
 * well. onUiRefresh redraws the list and re-reads the popup employee's state from
 * SessionStateUpdater.
 */
package com.albeto.android.hanatalk.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.albeto.android.common.network.socket.SocketConstants;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.common.data.StateAndNicknameReceivePacket;
import com.albeto.android.hanatalk.common.ui.BaseActivity;
import com.albeto.android.hanatalk.common.ui.MenuPopup;
import com.albeto.android.hanatalk.login.SessionStateUpdater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChatRoomAttendeesActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private ChatRoomAttendeesAdapter mListAdapter;
    private ArrayList<EmployeeInfoParcel> mItems;
    private ListView mListView;
    private TextView mTitle;
	private MenuPopup.Builder mMenuPopup;

    /**
     * Same ordering as ChatListRoomInfo uses: names compared case-insensitively, with empty names
     * last.
     */
    private Comparator<EmployeeInfoParcel> mMemberComparator = new Comparator<EmployeeInfoParcel>() {

        @Override
        public int compare(EmployeeInfoParcel lhs, EmployeeInfoParcel rhs) {

            if (TextUtils.isEmpty(lhs.getName())) {
                return TextUtils.isEmpty(rhs.getName()) ? 0 : 1;
            }
            if (TextUtils.isEmpty(rhs.getName())) {
                return -1;
            }
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_room_attendees_list_activity);
        Intent intent = getIntent();
        if (intent != null) {
            mItems = intent
                    .getParcelableArrayListExtra("room_members");
            // Lists of zero or one items need no sort.
            if (mItems != null && mItems.size() > 1) {
                Collections.sort(mItems, mMemberComparator);
            }
        }

        initViews();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {

        mTitle = (TextView) findViewById(R.id.title_bar_text);
        // The title is formatted with the attendee count, so mItems must be set by this point.
        mTitle.setText(getResources().getString(
                R.string.room_attendance_title, mItems.size()));
        mListView = (ListView) findViewById(R.id.room_attendance_list);
        mListView.setOnItemClickListener(this);
        // Both calls together remove the row dividers.
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListAdapter = new ChatRoomAttendeesAdapter(this, mItems);
        mListView.setAdapter(mListAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // The position indexes mItems directly, which works because the adapter was built on this
        // same list.
        showMenuDialog(mItems.get(position));
    }
    
    private void showMenuDialog(EmployeeInfoParcel parcel) {

        // Closes any dialog still showing, so only one popup is open at a time.
        dismissDialog();
        
        mMenuPopup = new MenuPopup.Builder(this, parcel, false);
        mDialog = mMenuPopup.create();
        mDialog.show();
    }

    private void updateStateChanged(String buddyId, int state) {

        // Packets without a buddy id are ignored.
        if (TextUtils.isEmpty(buddyId))
            return;

        mListAdapter.updateState(buddyId, state);
    }

    @Override
    public void onSocketRead(int cmd, byte[] data) {
        switch (cmd) {
        case 1028:
        // Both commands are parsed as the same packet type.
        case 1031: {
            StateAndNicknameReceivePacket packet = new StateAndNicknameReceivePacket(
                    data);
            updateStateChanged(packet.getBuddyId(), packet.getStatus());
            
            //혹시 살아 있다면 State나 nickname이 변경되었음을 통지한다
            if(mMenuPopup != null)
            {
                int flag = packet.getFlag();
                // Bit 1 of the flag marks a state change and bit 2 a nickname change, so a flag of
                // 3 forwards both.
                if((flag & 1) > 0)
                {
                    mMenuPopup.updateState(packet.getBuddyId(), packet.getStatus());
                }
                if((flag & 2) > 0)
                {
                    mMenuPopup.updateNickname(packet.getBuddyId(), packet.getNickname());
                }
            }
        }
            break;

        default:
            break;
        }
    }

    @Override
    public void onSocketError(int cmd, int error, String msg) {
        // A missing network gets its own dialog; every other error shows the generic network
        // error.
        if (error == SocketConstants.ERROR_NO_NETWORK) {
            showNoNetworkErrorDialog(false, true);
        } else {
            showNetworkErrorDialog(false, true);
        }
    }

    @Override
    public void onUiRefresh() {
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
        // The popup's state is re-read from SessionStateUpdater rather than taken from a packet.
        if (mMenuPopup != null) {
            EmployeeInfoParcel parcel = mMenuPopup.getItem();
            if (parcel != null) {
                int state = SessionStateUpdater.getInstance().getState(
                        parcel.getId());
                mMenuPopup.updateState(parcel.getId(), state);
            }
        }
    }

}
