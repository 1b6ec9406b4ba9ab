/*
 * Holds one chat room's identity, endpoint and member list in memory and mirrors them into the
 * Room and room-member content provider tables. Every room query is scoped by room_id plus the
 * current thread id from UserConstants. Members live in mMembers, kept sorted by name, and
 * mMembersIndex maps each employee id to its list position. addMember and removeMember re-sort and
 * rebuild that index after each change so the two stay in step. Writes go either through an
 * AsyncQueryHandler with a caller-chosen token or synchronously through SqliteWrapper, while the
 * separate invite list is handled only in memory.
 */
package com.albeto.android.hanatalk.chat.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.albeto.android.common.util.SqliteWrapper;
import com.albeto.android.common.util.StringUtils;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.SessionStateUpdater;
import com.albeto.android.hanatalk.provider.DatabaseConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class ChatListRoomInfo {

    protected int                   mRoomId;
    protected int                   mRoomType;
    protected int                   mRoomPort;
    protected String                mRoomIp;

    /**
     * Excludes the signed-in user, whom addMember skips; it must be non-null before any member is
     * added.
     */
    protected ArrayList<EmployeeInfoParcel> mMembers;           // sorted by name
    /**
     * Maps employee id to its position in mMembers and is valid only right after
     * sortAndReindexMembers, since any sort moves entries.
     */
    protected HashMap<String, Integer>      mMembersIndex = new HashMap<String, Integer>();

    /**
     * Pending invitees, de-duplicated by id in addInviteMembers and kept apart from mMembers.
     */
    protected ArrayList<EmployeeInfoParcel> mInviteMembers      = new ArrayList<EmployeeInfoParcel>();

    protected String                mRoomTitle;

    protected int                   mLastMsgId;
    protected int                   mJoinId;

    private static final String[] EMPLOYEE_PROJECTION = { "emp_id", "name", "department", "position" };
    /**
     * Orders names case-insensitively and puts empty or null names last; for example "bo", "",
     * "Al" sorts to "Al", "bo", "".
     */
    private Comparator<EmployeeInfoParcel> mMemberComparator     = new Comparator<EmployeeInfoParcel>() {

		@Override
		public int compare(EmployeeInfoParcel lhs, EmployeeInfoParcel rhs) {
			
			if(TextUtils.isEmpty(lhs.getName()))
			{
				return TextUtils.isEmpty(rhs.getName()) ? 0 : 1;
			}
			if(TextUtils.isEmpty(rhs.getName()))
			{
				return -1;
			}
			return lhs.getName().compareToIgnoreCase(rhs.getName());
		}
	};

    public ChatListRoomInfo() {
        super();
    }

    /**
     * Employee ids that insertMember drops before touching memory or the database.
     */
    public ArrayList<String> mIgnoreList = new ArrayList<String>();

    // room ////////////////

    protected void updateRoomInfo(AsyncQueryHandler queryHandler, int queryToken)
    {
        // Fields are read at call time, and the insert runs asynchronously and completes through
        // the handler for queryToken.
        ContentValues cv = new ContentValues();
        cv.put("thread_id", UserConstants.getThreadId());
        cv.put("room_id", mRoomId);
        cv.put("ip", mRoomIp);
        cv.put("port", mRoomPort);
        cv.put("type", mRoomType);
        // Adds one because addMember never stores the signed-in user, so 3 stored members give an
        // mbr_cnt of 4.
        cv.put("mbr_cnt", getMemberCount() + 1); // my mMembers too !
        queryHandler.startInsert(queryToken, null, DatabaseConstants.Room.CONTENT_URI, cv);
    }

    protected void deleteRoomInfo(AsyncQueryHandler queryHandler, int queryToken)
    {
        // Removes only this room's row for the current thread; member rows are not deleted here.
        String where = "room_id=" + mRoomId + " AND thread_id=" + UserConstants.getThreadId();
        queryHandler.startDelete(queryToken, null, DatabaseConstants.Room.CONTENT_URI, where, null);
    }

    protected String queryTyppedMessage(Context context)
    {
        // Returns "" when no row matches, when the column is null or empty, or when the query
        // throws, so callers never receive null.
        String typpedMessage = "";
        String where = "room_id=" + mRoomId + " AND thread_id=" + UserConstants.getThreadId();
        Cursor csr = null;
        try {
            csr = SqliteWrapper.query(context, context.getContentResolver(), DatabaseConstants.Room.CONTENT_URI, new String[] { "typped_msg" }, where, null, null);
            if(csr != null && csr.moveToFirst())
            {
                typpedMessage = csr.getString(csr.getColumnIndex("typped_msg"));
                if(TextUtils.isEmpty(typpedMessage))
                {
                    typpedMessage = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Closing in finally releases the cursor even when reading the column fails.
            if(csr != null && !csr.isClosed())
            {
                csr.close();
            }
        }
        return typpedMessage;
    }

    protected void updateTyppedMessage(Context context, String typpedMessage)
    {
        ContentValues cv = new ContentValues();
        cv.put("typped_msg", typpedMessage);
        String where = "room_id=" + mRoomId + " AND thread_id=" + UserConstants.getThreadId();
        // Synchronous update that writes nothing if no room row matches, so the room row has to
        // exist first.
        SqliteWrapper.update(context, context.getContentResolver(), DatabaseConstants.Room.CONTENT_URI, cv, where, null);
    }

    protected int querySyncKey(Context context)
    {
        // A stored value of zero or below, a missing row and a failed query all yield 0.
        int syncKey = 0;
        String where = "room_id=" + mRoomId + " AND thread_id=" + UserConstants.getThreadId();
        Cursor csr = null;
        try {
            csr = SqliteWrapper.query(context, context.getContentResolver(), DatabaseConstants.Room.CONTENT_URI, new String[] { "sync_key" }, where, null, null);
            if(csr != null && csr.moveToFirst())
            {
                syncKey = csr.getInt(csr.getColumnIndex("sync_key"));
                if(syncKey <= 0)
                {
                    syncKey = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if(csr != null && !csr.isClosed())
            {
                csr.close();
            }
        }
        return syncKey;
    }

    protected void updateSyncKey(Context context, int syncKey)
    {
        // Non-positive keys are never stored, so the previously saved key is kept; this matches
        // querySyncKey treating such values as 0.
        if(syncKey <= 0)
            return;
        ContentValues cv = new ContentValues();
        cv.put("sync_key", syncKey);
        String where = "room_id=" + mRoomId + " AND thread_id=" + UserConstants.getThreadId();
        SqliteWrapper.update(context, context.getContentResolver(), DatabaseConstants.Room.CONTENT_URI, cv, where, null);
    }


    protected void updateUnreadToRead(AsyncQueryHandler queryHandler, int queryToken)
    {
        ContentValues cv = new ContentValues();
        // Resets the unread counter for this room asynchronously.
        cv.put("unread_cnt", 0);
        String where = "room_id=" + mRoomId + " AND thread_id=" + UserConstants.getThreadId();
        queryHandler.startUpdate(queryToken, null, DatabaseConstants.Room.CONTENT_URI, cv, where, null);
    }

    // members ////////////////

    protected int getMemberCount()
    {
        // Counts the other members only; add one for the whole room, as updateRoomInfo does.
        return mMembers == null ? 0 : mMembers.size();
    }

    protected int getPCOnlineMemberCount()
    {
        if(mMembers == null)
            return 0;

        int onlineCount = 0;
        Iterator<EmployeeInfoParcel> itr= mMembers.iterator();
        while(itr.hasNext())
        {
            EmployeeInfoParcel emp = itr.next();
            // Members whose session state is 0 or 16 are not counted and every other value counts
            // as online; states 0, 1 and 16 give a count of 1.
            int flag = SessionStateUpdater.getInstance().getState(emp.getId());
            if(flag != 0 && flag != 16)
            {
                onlineCount++;
            }
        }
        return onlineCount;
    }

    protected String getMembersString(String separator) {
        if(getMemberCount() <= 0)
        {
            return "";
        }
        else
        {
            // Joins member ids, not names, in sorted-name order; ids "a" and "b" with separator
            // "," give "a,b".
            StringBuffer sb = new StringBuffer();
            Iterator<EmployeeInfoParcel> itr = mMembers.iterator();
            while(itr.hasNext())
            {
                if(sb.length() > 0)
                    sb.append(separator);
                EmployeeInfoParcel emp = itr.next();
                sb.append(emp.getId());
            }
            return sb.toString();
        }
    }

    protected boolean hasMember(String empId)
    {
        boolean result = false;
        // A member that is indexed but still has an empty name, for example one added without
        // details, counts as absent.
        if(mMembersIndex.containsKey(empId))
        {
            int pos = mMembersIndex.get(empId);
            EmployeeInfoParcel parcel = mMembers.get(pos);
            if(!TextUtils.isEmpty(parcel.getName()))
            {
                result = true;
            }
            else
            {
                result = false;
            }
        }
        return result;
    }

    /**
     * Linear scan by id over any list; returns false for a null or empty list or an empty id.
     */
    protected boolean hasMember(ArrayList<EmployeeInfoParcel> parcels, String empId)
    {
        boolean result = false;
        if(parcels != null && parcels.size() > 0 && !StringUtils.isEmpty(empId))
        {
            for(EmployeeInfoParcel parcel : parcels)
            {
                if(empId.equals(parcel.getId()))
                {
                    result = true;
                    break;
                }

            }
        }
        return result;
    }

    /**
     * Matches the same way as the list overload of hasMember, but returns the first matching
     * parcel or null.
     */
    protected EmployeeInfoParcel getMember(ArrayList<EmployeeInfoParcel> parcels, String empId)
    {
        EmployeeInfoParcel result = null;
        if(parcels != null && parcels.size() > 0 && !StringUtils.isEmpty(empId))
        {
            for(EmployeeInfoParcel parcel : parcels)
            {
                if(empId.equals(parcel.getId()))
                {
                    result = parcel;
                    break;
                }

            }
        }
        return result;
    }

    protected boolean hasMemberInfo(String empId)
    {
        boolean result = false;
        // True only when name, position and department are all filled in; any empty field, or an
        // unknown id, gives false.
        if(mMembersIndex.containsKey(empId))
        {
            int pos = mMembersIndex.get(empId);
            EmployeeInfoParcel emp = mMembers.get(pos);
            if(TextUtils.isEmpty(emp.getName()))
                return false;
            if(TextUtils.isEmpty(emp.getPosition()))
                return false;
            if(TextUtils.isEmpty(emp.getDepartment()))
                return false;
            result = true;
        }
        return result;
    }

    protected void sortAndReindexMembers()
    {
        // Sorting moves entries, so the index is cleared and rebuilt from scratch; if two entries
        // shared an id, the later position would win.
        Collections.sort(mMembers, mMemberComparator);
        mMembersIndex.clear();
        for(int i = 0; i < mMembers.size(); i++)
        {
            EmployeeInfoParcel emp = mMembers.get(i);

            mMembersIndex.put(emp.getId(), i);
        }
    }

    protected boolean readMember(Context context, String id)
    {
        String id_selection = "emp_id=?";

        // Looks up one employee row and adds the member only when id, name, department and
        // position all come back non-empty; with no row, name stays null and nothing is added.
        Cursor emp_csr = SqliteWrapper.query(context, context.getContentResolver(), DatabaseConstants.Employee.CONTENT_URI, EMPLOYEE_PROJECTION, id_selection, new String[] { id }, null);
        String memberId = id;
        String name = null;
        String department = null;
        String position = null;
        if(emp_csr != null && emp_csr.moveToFirst()){
            memberId = emp_csr.getString(emp_csr.getColumnIndex("emp_id"));
            name = emp_csr.getString(emp_csr.getColumnIndex("name"));
            position = emp_csr.getString(emp_csr.getColumnIndex("position"));
            department = emp_csr.getString(emp_csr.getColumnIndex("department"));
        }
        if(emp_csr != null && !emp_csr.isClosed())
        {
            emp_csr.close();
        }
        if(!StringUtils.isEmpty(memberId) &&
                !StringUtils.isEmpty(name) &&
                !StringUtils.isEmpty(department) &&
                !StringUtils.isEmpty(position) )
        {
            addMember(memberId, name, department, position);
            return true;
        }
        else
        {
            return false;
        }
    }

    protected void queryMembers(AsyncQueryHandler queryHandler, int queryToken)
    {
        String where = "room_id=" + mRoomId + " AND thread_id=" + UserConstants.getThreadId();
        // The cursor, ordered by name, is delivered asynchronously to the handler for queryToken,
        // and readMembers can consume it.
        queryHandler.startQuery(queryToken, null, DatabaseConstants.Room.MEMBER_CONTENT_URI, null, where, null, "name");
    }

    protected void readMembers(Cursor cursor)
    {
        // Each row goes through addMember, which re-sorts and reindexes once per row, and the
        // cursor is closed afterwards, so the caller cannot reuse it.
        if(cursor != null && cursor.moveToFirst())
        {
            while(!cursor.isAfterLast())
            {
                String memberId = cursor.getString(cursor.getColumnIndex("emp_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String position = cursor.getString(cursor.getColumnIndex("position"));
                String department = cursor.getString(cursor.getColumnIndex("department"));

                addMember(memberId, name, department, position);

                cursor.moveToNext();
            }
        }
        if(cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
    }

    protected void addMember(String empId, String name, String departmentName, String positionName)
    {
        // Null ids and the signed-in user are never stored.
        if(empId == null || empId.equals(UserConstants.getId()))        // ignore me !!
            return;

        // For a known id only empty fields are filled in, so details already present are never
        // overwritten by later data.
        if(mMembersIndex.containsKey(empId))
        {
            int index = mMembersIndex.get(empId);
            EmployeeInfoParcel emp = mMembers.get(index);
            if(TextUtils.isEmpty(emp.getName()) && !TextUtils.isEmpty(name) && !name.equals(emp.getName()))
            {
                emp.setName(name);
            }
            if(TextUtils.isEmpty(emp.getDepartment()) && !TextUtils.isEmpty(departmentName))
            {
                emp.setDepartment(departmentName);
            }
            if(TextUtils.isEmpty(emp.getPosition()) && !TextUtils.isEmpty(positionName))
            {
                emp.setPosition(positionName);
            }
        }
        else
        {
            // The constructor takes position before department, the reverse of this method's
            // parameter order.
            mMembers.add(new EmployeeInfoParcel(empId, name, positionName, departmentName));
        }
        // Runs in both branches, so mMembersIndex is valid after every add.
        sortAndReindexMembers();
    }

    protected void addMembers(ArrayList<EmployeeInfoParcel> parcels)
    {
        if(parcels != null && parcels.size() > 0)
        {
            for(EmployeeInfoParcel parcel : parcels)
            {
                // New ids get a fresh EmployeeInfoParcel built from these fields rather than the
                // caller's instance.
                addMember(parcel.getId(), parcel.getName(), parcel.getDepartment(), parcel.getPosition());
            }
        }
    }

    protected void insertMember(AsyncQueryHandler queryHandler, int queryToken, String empId, String name, String departmentName, String positionName)
    {
    	if(mIgnoreList.contains(empId))		// members on the ignore list are skipped
    	{
    	    Log.i("ggomdol2", ">>>>>> ignore member : " + empId);
    		return;
    	}

        // Without a valid room id nothing is recorded, not even in memory.
        if(mRoomId <= 0)
            return;

        if(TextUtils.isEmpty(empId) || empId.equals(UserConstants.getId()))
            return;

        Log.i("ggomdol2", "** added member : " + name);
        // Memory is updated before the asynchronous insert, so the member appears at once even if
        // the insert later fails.
        addMember(empId, name, departmentName, positionName);

        ContentValues cv = new ContentValues();
        cv.put("thread_id", UserConstants.getThreadId());
        cv.put("room_id", mRoomId);
        cv.put("emp_id", empId);
        // Empty details are omitted from the insert instead of being written as empty values.
        if(!TextUtils.isEmpty(name))
        	cv.put("name", name);
        if(!TextUtils.isEmpty(positionName))
            cv.put("position", positionName);
        if(!TextUtils.isEmpty(departmentName))
            cv.put("department", departmentName);
        queryHandler.startInsert(queryToken, null, DatabaseConstants.Room.MEMBER_CONTENT_URI, cv);
    }

    protected void insertMembers(AsyncQueryHandler queryHandler, int queryToken)
    {
        if (getMemberCount() <= 0)
            return;

        // Iterates a shallow copy because each insertMember re-sorts mMembers through addMember
        // while the loop runs.
        ArrayList<EmployeeInfoParcel> members = (ArrayList<EmployeeInfoParcel>)mMembers.clone();
        Iterator<EmployeeInfoParcel> itr = members.iterator();
        while(itr.hasNext())
        {
            EmployeeInfoParcel emp = itr.next();
            Log.i("ggomdol2", "[report] ** added from insertMembers");
            insertMember(queryHandler, queryToken, emp.getId(), emp.getName(), emp.getDepartment(), emp.getPosition());
        }
    }

    protected void removeMember(AsyncQueryHandler queryHandler, int queryToken, String id)
    {
        // The employee id is bound as a selection argument, while the room and thread ids are
        // concatenated into the clause.
        String where = "room_member.emp_id=?"
                + " AND room_id=" + mRoomId
                + " AND thread_id=" + UserConstants.getThreadId();
        queryHandler.startDelete(queryToken, null, DatabaseConstants.Room.MEMBER_CONTENT_URI, where, new String[] { id });

        // The position is read before removal; the re-sort that follows rebuilds the index, since
        // every later entry shifts down by one.
        if(mMembersIndex.containsKey(id))
        {
            int index1 = mMembersIndex.get(id);
            mMembers.remove(index1);
        }
        sortAndReindexMembers();
    }

    protected void removeUnjoinedMembers(AsyncQueryHandler queryHandler, int queryToken, ArrayList<EmployeeInfoParcel> joinedParcels)
    {
        if(mMembers == null)
            return;

        // Takes an array snapshot because removeMember changes mMembers inside the loop; members
        // a, b, c with joined a, c removes only b.
        EmployeeInfoParcel[] memberArr = mMembers.toArray(new EmployeeInfoParcel[0]);

        for(EmployeeInfoParcel member : memberArr)
        {
            if(!hasMember(joinedParcels, member.getId()))
            {
                removeMember(queryHandler, queryToken, member.getId());
            }
        }
    }

    // temp invite members ////////////////

    protected int getInviteMemberCount()
    {
        return mInviteMembers == null ? 0 : mInviteMembers.size();
    }

    protected void addInviteMembers(ArrayList<EmployeeInfoParcel> parcels)
    {
        if(parcels != null && parcels.size() > 0)
        {
            for(EmployeeInfoParcel parcel : parcels)
            {
                // De-duplicates by id only, so a later parcel with an id already present is
                // ignored.
                if(!hasMember(mInviteMembers, parcel.getId()))
                {
                    mInviteMembers.add(parcel);
                }
            }
        }
    }

    protected void clearInviteMembers()
    {
        mInviteMembers.clear();
    }

    protected boolean removeInvitedMember(EmployeeInfoParcel parcel)
    {
        // Matching uses EmployeeInfoParcel's equals rather than the id comparison used in
        // addInviteMembers.
        if(mInviteMembers.contains(parcel))
        {
            mInviteMembers.remove(parcel);
            return true;
        }
        else
        {
            return false;
        }
    }

    protected void removeInviteMembers(ArrayList<EmployeeInfoParcel> parcels)
    {
        // parcels must be non-null; parcels that are not in the invite list are ignored.
        Iterator<EmployeeInfoParcel> itr = parcels.iterator();
        while(itr.hasNext())
        {
            removeInvitedMember(itr.next());
        }
    }



}
