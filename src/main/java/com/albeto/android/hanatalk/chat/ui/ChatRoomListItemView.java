/*
 * Draws one row of the chat room list from a ChatRoomListItem and, in edit mode, offers a button
 * to leave the room. bind picks the presence icon and the name and info texts by room type, then
 * shows an unread marker, the snippet and the date, and finally sizes the info texts through
 * TextWidthUtils. Type 1 is a one-to-one room; any other type is a group. Child views are looked
 * up once in onFinishInflate, so bind must only run on an inflated row. Each visibility and
 * padding is set on both branches because ChatRoomListAdapter recycles rows.
 */
package com.albeto.android.hanatalk.chat.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeto.android.common.util.DateTimeUtils;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.ui.DialogCreator;
import com.albeto.android.hanatalk.common.util.TextWidthUtils;
import com.albeto.android.hanatalk.constants.StatusConstants;
import com.albeto.android.hanatalk.login.SessionStateUpdater;
import com.albeto.android.hanatalk.preference.PreferencesHelper;

public class ChatRoomListItemView extends LinearLayout {
	/**
	 * Values handed to doCheckLayoutSize in normal and edit mode; the larger edit value goes with
	 * the exit button shown in that mode.
	 */
	private static final int DEFAULT_USELESS_SIZE = 99;
	private static final int EDITABLE_USELESS_SIZE = 189;
	
    /**
     * The item bound last. The exit click listener reads it at click time, so a recycled row
     * leaves the room it currently shows.
     */
    private ChatRoomListItem mItem;

    private ImageView mPcStateView;
    private ImageView mMobileStateView;
    private TextView mNewChatView;
    private TextView mNameView;
    private LinearLayout mInfoLayout;
    private TextView mInfo;
    private TextView mInfo2;
    private ImageView mInfoSep;
    private TextView mSnippet;
    private TextView mDate;
    private Button mExit;
    
    private TextWidthUtils mTextWidthUtils;
    
    public ChatRoomListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        mTextWidthUtils = new TextWidthUtils();
    }
    
    public ChatRoomListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mTextWidthUtils = new TextWidthUtils();
    }
    
    public ChatRoomListItemView(Context context) {
        super(context);
        
        mTextWidthUtils = new TextWidthUtils();
    }
    
    @Override
    protected void onFinishInflate() {
    	// Runs after the layout's children exist, and bind depends on these references being set.
    	super.onFinishInflate();
        
        mPcStateView = (ImageView) findViewById(R.id.item_state);
        mMobileStateView = (ImageView) findViewById(R.id.mobile_icon);
        mNewChatView = (TextView) findViewById(R.id.item_new);
        mNameView = (TextView) findViewById(R.id.item_name);
        mInfoLayout = (LinearLayout) findViewById(R.id.item_info_layout);
        mInfo = (TextView) findViewById(R.id.item_info);
        mInfo2 = (TextView) findViewById(R.id.item_info2);
        mInfoSep = (ImageView) findViewById(R.id.item_info_separator);
        mSnippet = (TextView) findViewById(R.id.item_snippet);
        mDate = (TextView) findViewById(R.id.item_date);
        mExit = (Button) findViewById(R.id.item_exit);
    }

    public void bind(ChatRoomListItem item, boolean editable) {
        // A null item, such as a position past the end in the adapter, leaves the row as it was.
        if (item == null) return;
        
        mItem = item;

        if (mItem.mType == 1) {
        	// 단일 채팅방
            if (!TextUtils.isEmpty(mItem.mMemberId)) {
                int state = SessionStateUpdater.getInstance().getState(mItem.mMemberId);
                mPcStateView.setImageResource(StatusConstants.getIcon(state));
                if (StatusConstants.isMobileOnline(state)) {
                	mMobileStateView.setVisibility(View.VISIBLE);
                } else {
                	mMobileStateView.setVisibility(View.GONE);
                }
            } else {
                mPcStateView.setImageDrawable(null);
                mMobileStateView.setVisibility(View.GONE);
            }
        } else {
        	// 다중 채팅방
            mPcStateView.setImageResource(R.drawable.ic_groupchat);
            mMobileStateView.setVisibility(View.GONE);
        }

        if (mItem.mUnreadCount > 0) {
        	mNewChatView.setVisibility(View.VISIBLE);
        } else {
        	mNewChatView.setVisibility(View.GONE);
        }
        
        if (mItem.mType == 1) {
        	// 단일 채팅방
            mNameView.setText(mItem.mTitle);
            
            // Same fallback as the attendee list: both texts with the separator, else the
            // department alone, else the position alone, else nothing.
            if (!TextUtils.isEmpty(mItem.mDepartment) && !TextUtils.isEmpty(mItem.mPosition)) {
    	        mInfo.setText(mItem.mDepartment);
    	        mInfo2.setText(mItem.mPosition);
    	        
    	        mInfo.setVisibility(View.VISIBLE);
    	        mInfo2.setVisibility(View.VISIBLE);
    	        mInfoSep.setVisibility(View.VISIBLE);
            } else {
            	if (!TextUtils.isEmpty(mItem.mDepartment)) {
            		mInfo.setText(mItem.mDepartment); 
            		mInfo.setVisibility(View.VISIBLE);
            	} else if (!TextUtils.isEmpty(item.mPosition)) {
            		mInfo.setText(mItem.mPosition);
                    mInfo.setVisibility(View.VISIBLE);
            	} else {
            		mInfo.setVisibility(View.GONE);
            	}
            	
            	mInfo2.setVisibility(View.GONE);
    	        mInfoSep.setVisibility(View.GONE);
            }
        } else {
        	// 다중 채팅방
            mNameView.setText(getResources().getString(R.string.chat_group_chat) + " (" + mItem.mMemberCount + ")");
            
            mInfo.setVisibility(View.VISIBLE);
            mInfo.setText(mItem.mTitle);
            
            mInfo2.setVisibility(View.GONE);
            mInfoSep.setVisibility(View.GONE);
        }

        setSnippetText();
        // A date of zero or less clears the text, so a recycled row does not show an old date.
        if (mItem.mRecentDate > 0) {
        	mDate.setText(DateTimeUtils.getDateOrTimeString(getContext(), mItem.mRecentDate));
        } else {
        	mDate.setText(null);
        }

        // 수정 모드에서는 나가기 버튼을 표시하고, 텍스트 폭 계산에 버튼 공간을 반영한다.
    	if (editable) {
        	mExit.setVisibility(View.VISIBLE);
	        mExit.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	            	Context context = getContext();

	        		// When the delete-alert preference is on, the leave request is sent only from
	        		// the dialog's click listener; otherwise it is sent at once.
	        		if (PreferencesHelper.getInstance(context).getSettingsPreference().getAlertDelete()) {
            			DialogCreator.createAlertDeleteDialog(
            				context, 
            				new DialogInterface.OnClickListener() {
	    	                    public void onClick(DialogInterface dialog, int which) {
	    	            			// 나가기 전송
	    	            			ChatRoomListUtils.requestLeaveRoom(getContext(), mItem.mRoomId, mItem.mIpAddress, mItem.mPort);
	    	                    }
	    	                }
            			).show();
            		} else {
            			ChatRoomListUtils.requestLeaveRoom(getContext(), mItem.mRoomId, mItem.mIpAddress, mItem.mPort);
            		}
	            }
	        });
	
	        // Right padding keeps room for the exit button beside the info and snippet lines, and
	        // the date is hidden to free space.
	        int padding = getResources().getDimensionPixelSize(R.dimen.chat_room_list_exit_padding);
	        mInfoLayout.setPadding(0, 0, padding, 0);
	        mSnippet.setPadding(0, 0,padding, 0);
	        
	        mDate.setVisibility(View.GONE);
	        
	        // This must run before the max widths are read at the end of bind.
	        mTextWidthUtils.doCheckLayoutSize(EDITABLE_USELESS_SIZE);
        } else {
        	mExit.setVisibility(View.GONE);
        	mInfoLayout.setPadding(0, 0, 0, 0);
            mSnippet.setPadding(0, 0,0, 0);
            
        	mDate.setVisibility(View.VISIBLE);
        	
        	mTextWidthUtils.doCheckLayoutSize(DEFAULT_USELESS_SIZE);
        }
    	
    	if (mItem.mType == 1) {
    		// 단일 채팅방
    		mInfo.setMaxWidth(mTextWidthUtils.getTeamTextMaxWidth());
    		mInfo2.setMaxWidth(mTextWidthUtils.getPositionTextMaxWidth());
    	} else {
    		// 다중 채팅방
    		mInfo.setMaxWidth(Integer.MAX_VALUE);
    	}
    }

    /**
     * Only types 1, 4 and 5 set text, and types 4 and 5 choose the sent or received string by
     * isMine. Any other type leaves the snippet text unchanged.
     */
    private void setSnippetText() {    	
    	switch (mItem.mSnippetType) {
	    	case 1:
	    		mSnippet.setText(mItem.mSnippet);
	    		break;
	    	case 4:
	    		if (mItem.isMine()) {
	    			mSnippet.setText(getResources().getString(R.string.chat_send_sticker));
	            } else {
	            	mSnippet.setText(getResources().getString(R.string.chat_receive_sticker));
	            }
	    		
	    		break;
	    	case 5:
	    		if (mItem.isMine()) {
	    			mSnippet.setText(getResources().getString(R.string.chat_send_file));
	            } else {
	            	mSnippet.setText(getResources().getString(R.string.chat_reveive_file));
	            }
	    		break;
    	}
    }

    public ChatRoomListItem getItem() {
        return mItem;
    }
}
