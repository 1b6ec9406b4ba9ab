/*
 * Turns one row of the chat table into a display item: it reads the row's columns, resolves the
 * sender's name and nickname, and builds the message text. The current user's names come from
 * UserConstants. Other senders go through a static access-ordered cache shared by every item,
 * which is filled on a miss from the employee provider and SessionStateUpdater. Join and leave
 * rows get a formatted system string, text and attachment rows have their msg blob decrypted, and
 * attachment text is split into name, size and download URL.
 */
package com.albeto.android.hanatalk.chat.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.albeto.android.common.util.DataEncryption;
import com.albeto.android.common.util.SqliteWrapper;
import com.albeto.android.common.util.StringUtils;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.SessionStateUpdater;
import com.albeto.android.hanatalk.provider.DatabaseConstants;

import java.util.LinkedHashMap;
import java.util.Map;

public class ChatListItem {
    /**
     * Upper bound for the member cache; removeEldestEntry drops the least recently accessed entry
     * once a put makes the size exceed 50.
     */
    private static final int CACHE_SIZE = 50;
    private static final LinkedHashMap<String, MemberInfo> MEMBER_INFO_CACHE =
            new LinkedHashMap<String, MemberInfo>(10, 1.0f, true) {
                private static final long serialVersionUID = 2934964235908L;

                @Override
                protected boolean removeEldestEntry(Map.Entry<String, MemberInfo> eldest) {
                    return size() > CACHE_SIZE;
                }
            };
    private static final String[] MEMBER_PROJECTION = new String[]{
            "name"
    };

    /**
     * Empties the shared cache so later items reload names from the provider.
     */
    public static void clearMemberInfoCache() {
        MEMBER_INFO_CACHE.clear();
    }

    private Context mContext;

    public ChatListItem(Context context, Cursor cursor) {
        mContext = context;

        mId = cursor
                .getInt(cursor.getColumnIndex("_id"));
        mChatId = cursor.getInt(cursor
                .getColumnIndex("chat_id"));
        mServerChatId = cursor.getInt(cursor
                .getColumnIndex("server_chat_id"));
        mRoomId = cursor.getInt(cursor
                .getColumnIndex("room_id"));
        mEmpId = cursor.getString(cursor
                .getColumnIndex("emp_id"));
        mThreadId = cursor.getInt(cursor
                .getColumnIndex("thread_id"));
        mName = cursor.getString(cursor
                .getColumnIndex("name"));
        mType = cursor.getInt(cursor
                .getColumnIndex("msg_type"));
        mDateTime = cursor.getLong(cursor
                .getColumnIndex("msg_ymdt"));
        mSendTime = cursor.getLong(cursor
                .getColumnIndex("send_ymdt"));
        mState = cursor.getInt(cursor
                .getColumnIndex("state"));
        mTransactionKey = cursor.getInt(cursor
                .getColumnIndex("trx_key"));
        mFailCount = cursor.getInt(cursor
                .getColumnIndex("fail_cnt"));
        mTotalCount = cursor.getInt(cursor
                .getColumnIndex("rcv_cnt"));
        mFileStatus = cursor.getInt(cursor
                .getColumnIndex("file_transfer_status"));
        mProgress = cursor.getInt(cursor
                .getColumnIndex("file_transfer_progress"));
        mFileJobId = cursor.getInt(cursor
                .getColumnIndex("file_transfer_id"));

        // The current user's display names come from UserConstants instead of the row; a null
        // emp_id fails this check and goes to the cache.
        if (UserConstants.getId().equals(mEmpId)) {
            mName = UserConstants.getName();
            mNickname = UserConstants.getNickname();
        } else {
            // Cached name and nickname replace the row's values only when non-empty, so a blank
            // cache entry keeps the stored name.
            MemberInfo info = getCachedMember(mEmpId);
            if (info != null) {
                if (!TextUtils.isEmpty(info.name)) {
                    mName = info.name;
                }
                if (!TextUtils.isEmpty(info.nickname)) {
                    mNickname = info.nickname;
                }
            }
        }

        // Types 2 and 3 return early with a join/leave string built from the resolved name, so
        // their blob is not read and isMine stays false. Unknown types return with no message, and
        // types 1, 4 and 5 fall through to decryption.
        switch (mType) {
            case 1:
                break;
            case 2:
                mMessage = context.getResources().getString(
                        R.string.chat_someone_joined, mName);
                return;
            case 3:
                mMessage = context.getResources().getString(
                        R.string.chat_someone_left, mName);
                return;
            case 4:
            case 5:
                break;
            default:
                return;
        }

        // Any read or decryption failure leaves mMessage null instead of failing the constructor;
        // the bytes become text in the platform default charset.
        try {
            byte[] temp = cursor.getBlob(cursor.getColumnIndex("msg"));

            if (temp == null) {
                mMessage = null ;
            } else {
                byte[] ret = DataEncryption.decrypt(temp);
                mMessage = new String(ret);
            }
        } catch (Exception e) {
            mMessage = null;
        }

        if (mEmpId != null && mEmpId.equals(UserConstants.getId())) {
            isMine = true;
        } else {
            isMine = false;
        }

        if (mType == 5) {
            setAttachmentFileInfo(mMessage);
        }
    }

    /**
     * Looks up the cache by empId but, on a miss, loads by this item's mEmpId field; in the
     * constructor both are the same value. Lookups that find no employee row are not cached, so
     * every later item for that id queries again.
     */
    public MemberInfo getCachedMember(String empId) {
        MemberInfo ret = MEMBER_INFO_CACHE.get(empId);
        if (ret == null) {
            ret = getMemberInfo();
            if (ret != null) {
                MEMBER_INFO_CACHE.put(empId, ret);
            }
        }
        return ret;
    }

    /**
     * Reads the name column of the employee whose emp_id matches, and takes the nickname from
     * SessionStateUpdater. Returns null when no row matches or the query yields no cursor.
     * String.valueOf turns a null id into the text "null".
     */
    private MemberInfo getMemberInfo() {
        String where = "emp_id=?";

        Cursor cursor = SqliteWrapper.query(mContext, mContext.getContentResolver(),
                DatabaseConstants.Employee.CONTENT_URI, MEMBER_PROJECTION,
                where, new String[]{String.valueOf(mEmpId)}, null);
        MemberInfo ret = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ret = new MemberInfo();
                ret.name = cursor.getString(cursor.getColumnIndex("name"));
                ret.nickname = SessionStateUpdater.getInstance().getNickname(mEmpId);
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return ret;
    }

    /**
     * Expects "name|size|url"; e.g. "a.pdf|2048|x" gives file name "a.pdf", size "2048" and URL
     * "x". Fewer than three parts leave the fields null, including "a|b|", whose trailing empty
     * part split drops. Parts past the third are ignored.
     */
    private void setAttachmentFileInfo(String message) {
        if (StringUtils.isEmpty(message)) {
            return;
        }

        String[] used = message.split("\\|");
        if(used.length < 3) {
            return;
        }

        mFileName = used[0];
        mFileSize = used[1];
        mFileDownloadUrl = used[2];
    }

    private static class MemberInfo {
        String name;
        String nickname;
    }

    protected int mId;
    protected int mChatId;
    protected int mServerChatId;
    protected int mRoomId;

    protected String mEmpId;
    protected int mThreadId;
    protected String mName;
    protected String mNickname;
    protected int mType;
    protected long mDateTime;
    protected long mSendTime;
    protected int mState;
    protected int mTransactionKey;
    protected int mFailCount;
    protected int mTotalCount;

    protected String mMessage;
    protected String mFileName;
    protected String mFileSize;
    protected String mFileDownloadUrl;
    protected int mFileStatus;
    protected long mProgress;
    protected int mFileJobId;

    /**
     * Set only for rows that reach decryption (types 1, 4 and 5), by comparing emp_id with the
     * current user's id.
     */
    protected boolean isMine;
    protected boolean isUnread;
}
