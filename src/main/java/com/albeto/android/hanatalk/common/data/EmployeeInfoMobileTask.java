/*
 * Background task that requests employee details from the server and parses the XML reply into an
 * EmployeeInfoResult. When constructed with writeToDatabase true, it then upserts each employee
 * into the local employee table. doInBackground sends every non-null parameter list and releases
 * the connection and response body. It writes only after SessionManager.checkHttpResult accepts
 * the reply. Each row holds just id, name, position and department, and each nickname is also
 * pushed into SessionStateUpdater.
 */
package com.albeto.android.hanatalk.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.albeto.android.common.network.http.HttpServiceHelper;
import com.albeto.android.common.util.SqliteWrapper;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.login.SessionStateUpdater;
import com.albeto.android.hanatalk.provider.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

public class EmployeeInfoMobileTask extends AdvancedAsyncTask<List<NameValuePair>, Void, EmployeeInfoResult> {

	boolean mWriteToDatabase = false;
	
    public EmployeeInfoMobileTask(Context context, boolean isCancelable, boolean writeToDatabase) {
        super(context, isCancelable);
        mWriteToDatabase = writeToDatabase;
    }

    @Override
	protected EmployeeInfoResult doInBackground(Context context, final List<NameValuePair>... params) throws Exception {
		EmployeeInfoResult result;
		HttpServiceHelper httpServiceHelper = new HttpServiceHelper(Config.getWasUrl() + "ne/emp/GetEmployeeInfo_Mobile.php", 0);
		
		httpServiceHelper.setHttpMethod(1);
		
		if (params != null) {
			for (List<NameValuePair> param: params) {
				if (param != null)
					httpServiceHelper.setRequestParameter(param);
			}
		}
		
		HttpEntity entity = httpServiceHelper.execute();
		
		// The finally block closes the helper and consumes the entity whether parsing succeeds or
		// throws; a parse error is printed and rethrown to the caller.
		try {
			result = read(EmployeeInfoResult.class, entity.getContent(), false);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			httpServiceHelper.close();
			entity.consumeContent();
		}
		
		// A null result, or one rejected by the session check, is still returned, just not
		// written.
		if (result != null && SessionManager.checkHttpResult(context, result.getResult())) {
		    if (mWriteToDatabase) {
		        writeToDatabase(context, result.getEmployeeInfo());
		    }
		}
		
		return result;
	}
	
	private void writeToDatabase(Context context, EmployeeInfo employeeInfo) {
	    SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

		try {
		    db.beginTransaction();
		    
		    // Returning here or below still runs the finally block, which marks the empty
		    // transaction successful and ends it.
		    if (employeeInfo == null)
		        return;
		    
		    ArrayList<EmployeeInfoItem> list = employeeInfo.getList();
            ContentValues contentValues;
            
            // Nothing is written unless the list is non-empty and the reported count is positive.
            if (list == null || list.size() <= 0 || employeeInfo.getCount() <= 0)
                return;
            
            for (EmployeeInfoItem info : list) {
            	
            	// On cancellation the loop stops, but rows already upserted are still committed by
            	// the finally block.
            	if (isCancelled())
            		break;
            	
            	String id = info.getId();
            	
            	if (TextUtils.isEmpty(id))
            		continue;
            	
            	// 닉네임을 세션에 저장한다.
            	SessionStateUpdater.getInstance().setNickname(id, info.getNickname());
                contentValues = new ContentValues();
                
                contentValues.put("emp_id", id);
                contentValues.put("name", info.getName());
                contentValues.put("position", info.getPosition());
                contentValues.put("department", info.getDepartment());
                
                // sqlEscapeString quotes the id, so an id like ab'c becomes 'ab''c' in the where
                // clause.
                SqliteWrapper.insertOrUpdate(db, "employee", contentValues, "emp_id=" + DatabaseUtils.sqlEscapeString(id));
            }
	    }
	    finally {
	        db.setTransactionSuccessful();
	        db.endTransaction();
	    }
	}
}
