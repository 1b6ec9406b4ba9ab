/*
 * Builds a dialog that lists a note's recipients and opens a profile screen for the tapped one.
 * The Builder keeps the context, the recipient string, the count and the employee list. create()
 * inflates the popup layout, fills the title with the count, splits the string into list rows, and
 * wires the close button and row taps. A tap at position n reads entry n of the employee list, so
 * that list must hold the recipients in the same order as the split string.
 */
package com.albeto.android.hanatalk.note.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.note.data.NoteListSimpleEmployeeInfo;
import com.albeto.android.hanatalk.settings.ui.ProfileActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NoteReceiveMemberPopup extends Dialog {

    public NoteReceiveMemberPopup(Context context, int theme) {
        super(context, theme);
    }

    public NoteReceiveMemberPopup(Context context) {
        super(context);
    }

    /**
     * Collects the inputs for one popup; create() builds a new dialog from them each time it is
     * called, and the two view fields are only set inside create().
     */
    public static class Builder {
        private Context mContext;
        private String mReceiver;
        private int mReceiverCount;
        private TextView mTitleText;
        private ImageView mCloseButton;
        private ArrayList<NoteListSimpleEmployeeInfo> mSimpleEmployeeInfoArray;

        /**
         * receiver is a "; "-separated name string; receiverCount is shown in the title as given,
         * not counted from that string.
         */
        public Builder(Context context, String receiver, int receiverCount, ArrayList<NoteListSimpleEmployeeInfo> simpleEmployeeInfoArray) {
            this.mContext = context;
            mReceiver = receiver;
            mReceiverCount = receiverCount;
            mSimpleEmployeeInfoArray = simpleEmployeeInfoArray;
        }

        public NoteReceiveMemberPopup create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dialog uses the menu_dialog theme; the layout is inflated without a parent
            // because it is attached to the dialog afterwards.
            NoteReceiveMemberPopup dialog = new NoteReceiveMemberPopup(mContext, R.style.menu_dialog);
            View layout = inflater.inflate(R.layout.note_receive_member_popup, null, false);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

            mTitleText = (TextView) layout.findViewById(R.id.popup_title_text);
            // The count fills the placeholder of the note_receiver_modify string.
            mTitleText.setText(mContext.getResources().getString(R.string.note_receiver_modify, mReceiverCount));

            mCloseButton = (ImageView) layout.findViewById(R.id.popup_delete_button);
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // 수신인 리스트
            List<String> items = new ArrayList(Arrays.asList(mReceiver.split("; "))); // listview를 사용하기 위해 list로 형변환
            // "Kim A; Lee B; " gives ["Kim A", "Lee B"]: split drops the trailing empty piece.
            ListView receiveMemberList = (ListView) layout.findViewById(R.id.receive_members_lv);
            // Each row's text is set to black in getView, so recycled rows get the same colour as
            // new ones.
            receiveMemberList.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = (TextView) view.findViewById(android.R.id.text1);
                    textView.setTextColor(Color.BLACK);
                    return view;
                }
            });
            receiveMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The id and name passed on come from the employee entry, not from the
                    // displayed name string.
                    startProfileActivity(mSimpleEmployeeInfoArray.get(position).getUserId(), mSimpleEmployeeInfoArray.get(position).getUserName());
                }
            });

            dialog.setContentView(layout);
            // Tapping outside the popup closes it, as the close button does.
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        /**
         * Sends the member with only id and name filled, the other two parcel fields null, and
         * marks the profile as a personal one.
         */
        private void startProfileActivity(String userId, String userName) {
            Intent intent = new Intent(mContext, ProfileActivity.class);
            intent.putExtra("member_info", new EmployeeInfoParcel(userId, userName, null, null));
            intent.putExtra("personal_profile", true);
            intent.putExtra("already_chat", false);     // 언제나 false
            mContext.startActivity(intent);
        }
    }

}
