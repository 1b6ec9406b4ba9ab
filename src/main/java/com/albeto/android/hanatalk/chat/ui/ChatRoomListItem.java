/*
 * Holds one chat room row, built from a room cursor row plus a second query for the room's
 * members. The constructor copies the room columns and decrypts the stored snippet, then calls
 * setExtraInfo. setExtraInfo loads the members sorted by name and fills the title, name, position,
 * department and member list, in one way for one-to-one rooms (type 1) and another for group
 * rooms. The current user's own member row is skipped unless it is the only row, which yields the
 * chat_no_employee placeholder. ChatRoomListItemView reads the protected fields directly.
 */
package com.albeto.android.hanatalk.chat.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.albeto.android.common.util.DataEncryption;
import com.albeto.android.common.util.SqliteWrapper;
import com.albeto.android.common.util.StringUtils;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.provider.DatabaseConstants;

import java.util.ArrayList;

public class ChatRoomListItem {
	private static final String[] MEMBER_PROJECTION = new String[] {
			"room_id",
			"emp_id",
			"name",
			"department",
			"position"
	};

	/**
	 * Used for resources and the content resolver while setExtraInfo runs during construction.
	 */
	private Context mContext;
	
    protected int mRoomId;
    protected String mIpAddress;
    protected int mPort;

    protected long mRecentDate;
    protected int mType;
    protected int mMemberCount;
    protected int mUnreadCount;

    protected String mTitle;
    protected String mMemberId;
    protected String mName;
    protected String mPosition;
    protected String mDepartment;

    protected String mSnippet;
    protected String mSnippetUserId;
    protected int mSnippetType;
    
    /**
     * Members of the room other than the current user, filled once during construction.
     */
    protected ArrayList<EmployeeInfoParcel> mMembers = new ArrayList<EmployeeInfoParcel>();

    public ChatRoomListItem(Context context, Cursor cursor) {
    	mContext = context;
    	
        mRoomId = cursor.getInt(cursor.getColumnIndex("room_id"));
        mIpAddress = cursor.getString(cursor.getColumnIndex("ip"));
        mPort = cursor.getInt(cursor.getColumnIndex("port"));
        mRecentDate = cursor.getLong(cursor.getColumnIndex("rcnt_ymdt"));
        
        // Any failure while reading or decrypting the blob leaves the snippet null instead of
        // failing the whole row. The decrypted bytes become a String in the platform default
        // charset.
        try {
        	byte[] encrypted = cursor.getBlob(cursor.getColumnIndex("snippet"));
        	if (encrypted == null) {
        		mSnippet = null;
        	} else {
        		byte [] decrypted = DataEncryption.decrypt(encrypted);
        		mSnippet = new String(decrypted);
        	}
        } catch(Exception e) {
        	mSnippet = null;
        }
        mSnippetUserId = cursor.getString(cursor.getColumnIndex("snippet_user_id"));
        mSnippetType =  cursor.getInt(cursor.getColumnIndex("snippet_type"));
        
        mType = cursor.getInt(cursor.getColumnIndex("type"));
        mMemberCount = cursor.getInt(cursor.getColumnIndex("mbr_cnt"));
        mUnreadCount = cursor.getInt(cursor.getColumnIndex("unread_cnt"));
        
        // 채팅방 멤버
        setExtraInfo();
    }

    public boolean isMine() {
        // True only when the snippet's author id equals the logged-in user's id, so a null author
        // never counts as mine.
        return mSnippetUserId != null && mSnippetUserId.equals(UserConstants.getId());
    }
    
    private void setExtraInfo() {
        // Limits rows to the current thread and this room. Rows are ordered by name, which fixes
        // the order of names in group titles.
        String querySelection =
        	"thread_id=" + UserConstants.getThreadId()
        	+ " AND "
        	+ "room_id=" + mRoomId;
        Cursor cursor = SqliteWrapper
        	.query(
        			mContext,
        			mContext.getContentResolver(),
        			DatabaseConstants.Room.MEMBER_CONTENT_URI,
        			MEMBER_PROJECTION,
        			querySelection,
        			null,
        			"name"
        	);
        
        // mType must already be read, which is why setExtraInfo runs last in the constructor.
        if (mType == 1) {
        	setSingleChatRoomExtraInfo(cursor);
        } else {
        	setGroupChatRoomExtraInfo(cursor);
        }
        
        // The cursor is closed here after either branch, because neither helper closes it.
        if (cursor != null && cursor.isClosed() == false) {
        	cursor.close();
        }
    }
    
    private void setSingleChatRoomExtraInfo(Cursor cursor) {
    	if (cursor == null) return;
    	
    	if (cursor.moveToFirst()) {
    		String employeeId;
    		while(cursor.isAfterLast() == false) {
    			employeeId = cursor.getString(cursor.getColumnIndex("emp_id"));
    			if (StringUtils.isEmpty(employeeId)) {
    				cursor.moveToNext();
    				continue;
    			}
    			
    			// (나)가 들어있는 경우는 아예 가상의 사용자로 처리한다.
    			if (employeeId.equals(UserConstants.getId())) {
    				// getCount includes the user's own row, so more than one row means someone
    				// else is in the room. For example, rows [A, self] skip self and the title
    				// becomes A, while rows [self] alone give the placeholder title and no
    				// members.
    				if (cursor.getCount() > 1) {
        				// 멤버 카운트가 1을 넘으면 (나)는 제외
        				cursor.moveToNext();
        				continue;
    				} else {
    					mTitle = mName = mContext.getResources().getString(R.string.chat_no_employee);
    					mPosition = "";
    					mDepartment = "";
    					
    					return;
    				}
    			}

    			// Each non-self row overwrites the title and details, so with several other
    			// members the last one in name order wins. Every one of them is still added to
    			// mMembers.
    			mTitle = mName = cursor.getString(cursor.getColumnIndex("name"));
    			mPosition = cursor.getString(cursor.getColumnIndex("position"));
    			mDepartment = cursor.getString(cursor.getColumnIndex("department"));
    			
    			mMemberId = employeeId;
    			
    			EmployeeInfoParcel item = new EmployeeInfoParcel(mMemberId, mName, mPosition, mDepartment);
    			mMembers.add(item);
    			
    			cursor.moveToNext();
    		}
    	}
    }
    
    private void setGroupChatRoomExtraInfo(Cursor cursor) {
    	if (cursor == null) return;

    	// If the query returns no rows, the title and detail fields stay null.
    	if (cursor.moveToFirst()) {
    		String employeeId;
    		String name;
    		String position;
    		String department;

    		StringBuilder namesBuilder = new StringBuilder();
    		EmployeeInfoParcel item;
    		while(cursor.isAfterLast() == false) {
        		employeeId = cursor.getString(cursor.getColumnIndex("emp_id"));
        		if (StringUtils.isEmpty(employeeId)) {
        			cursor.moveToNext();
    				continue;
        		}
        		
    			// (나)가 들어있는 경우는 아예 가상의 사용자로 처리한다.
    			// 이 때는 members를 추가하지 않는다.
    			if (employeeId.equals(UserConstants.getId()) == false) {
                	name = cursor.getString(cursor.getColumnIndex("name"));
                	position = cursor.getString(cursor.getColumnIndex("position"));
                	department = cursor.getString(cursor.getColumnIndex("department"));
                	item = new EmployeeInfoParcel(employeeId, name, position, department);
                	
                	mMembers.add(item);

                	// 제목 생성
                	if (namesBuilder.length() > 0) {
                        namesBuilder.append(", ");
                    }
                	
                	if (!TextUtils.isEmpty(name)) {
                		namesBuilder.append(name);
                	}
                	
                	cursor.moveToNext();
    			} else {
    				// Only the user's own row exists, so the placeholder becomes the title and the
    				// loop stops.
    				if (cursor.getCount() <= 1) {
    					// (나) 외 멤버가 한 명도 없는 경우임
    					// 가상의 사용자 표시를 하고 루프에서 빠져 나온다.
    					namesBuilder.append(mContext.getResources().getString(R.string.chat_no_employee));
    					break;
    				}
    				
    				cursor.moveToNext();
    			}
    		}
    		
        	mTitle = namesBuilder.toString();
        	// Group rooms carry no single member's details; the view shows mTitle as the info line
        	// instead.
        	mName = "";
        	mPosition = "";
        	mDepartment = "";
        	mMemberId = "";
    	}
    }
}
