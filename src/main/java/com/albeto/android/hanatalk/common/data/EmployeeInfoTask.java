/*
 * Background task that fetches employee details from the server and parses the XML reply into an
 * EmployeeInfoResult. When constructed with writeToDatabase true, it then upserts each employee
 * into the local employee table. Each row also gets search columns: a pipe-joined keyword string
 * built from every non-empty name, position and department variant, plus two KoreanUtils forms of
 * the KR name. The write runs only after SessionManager.checkHttpResult accepts the reply. The
 * connection and response body are released whether parsing succeeds or not.
 */
package com.albeto.android.hanatalk.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.albeto.android.common.network.http.HttpServiceHelper;
import com.albeto.android.common.util.KoreanUtils;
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

public class EmployeeInfoTask extends AdvancedAsyncTask<List<NameValuePair>, Void, EmployeeInfoResult> {

	boolean mWriteToDatabase = false;
	
    public EmployeeInfoTask(Context context, boolean isCancelable, boolean writeToDatabase) {
        super(context, isCancelable);
        mWriteToDatabase = writeToDatabase;
    }

    @Override
	protected EmployeeInfoResult doInBackground(Context context, final List<NameValuePair>... params) throws Exception {
		EmployeeInfoResult result;
		HttpServiceHelper httpServiceHelper = new HttpServiceHelper(Config.getWasUrl() + "ne/emp/GetEmployeeInfo.php", 0);
		
		httpServiceHelper.setHttpMethod(1);
		
		if (params != null) {
			for (List<NameValuePair> param: params) {
				if (param != null)
					httpServiceHelper.setRequestParameter(param);
			}
		}
		
		HttpEntity entity = httpServiceHelper.execute();
		
		// Parse errors are printed and rethrown; the finally block still closes the helper and
		// consumes the entity.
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
		
		// A null result, or a reply rejected by the session check, is returned without touching
		// the database.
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
		    
		    // Early returns still reach the finally block, which marks the transaction successful
		    // and ends it with nothing written.
		    if (employeeInfo == null)
		        return;
		    
		    ArrayList<EmployeeInfoItem> list = employeeInfo.getList();
            ContentValues contentValues;
            StringBuilder searchKeyword;
            if (list == null || list.size() <= 0 || employeeInfo.getCount() <= 0)
                return;
            
            for (EmployeeInfoItem info : list) {
            	
            	// Cancellation stops the loop, yet rows already upserted stay committed.
            	if (isCancelled())
            		break;
            	
            	String id = info.getId();
            	
            	if (TextUtils.isEmpty(id))
            		continue;
            	
            	// 닉네임을 세션에 저장한다.
            	SessionStateUpdater.getInstance().setNickname(id, info.getNickname());
            	// A fresh builder per employee keeps keywords from one row out of the next.
            	searchKeyword = new StringBuilder();
            	
                contentValues = new ContentValues();
                
                contentValues.put("emp_id", id);
                // Only the base name, position and department become their own columns; calls with
                // null ContentValues only add to the keyword. For name "A", nameEN "B", position
                // "P", department "D" and all else empty, search becomes "A|B|P|D|".
                addValue(contentValues, "name", info.getName(), searchKeyword);
                addValue(null, null, info.getNameKR(), searchKeyword);
                addValue(null, null, info.getNameEN(), searchKeyword);
                addValue(null, null, info.getNameJP(), searchKeyword);
                addValue(null, null, info.getNameCN(), searchKeyword);
                addValue(null, null, info.getNameTW(), searchKeyword);
                
                // getPosition and its variants fall back to duty values when the base position is
                // empty, so duties can enter the keyword.
                addValue(contentValues, "position", info.getPosition(), searchKeyword);
                addValue(null, null, info.getPositionKR(), searchKeyword);
                addValue(null, null, info.getPositionEN(), searchKeyword);
                addValue(null, null, info.getPositionJP(), searchKeyword);
                addValue(null, null, info.getPositionCN(), searchKeyword);
                addValue(null, null, info.getPositionTW(), searchKeyword);
                
                addValue(contentValues, "department", info.getDepartment(), searchKeyword);
                addValue(null, null, info.getDepartmentKR(), searchKeyword);
                addValue(null, null, info.getDepartmentEN(), searchKeyword);
                addValue(null, null, info.getDepartmentJP(), searchKeyword);
                addValue(null, null, info.getDepartmentCN(), searchKeyword);
                addValue(null, null, info.getDepartmentTW(), searchKeyword);
                
                contentValues.put("search", searchKeyword.toString());
                // Both Korean search columns come from the KR name field, not the base name.
                contentValues.put("search_kr_chosung", KoreanUtils.getSplittedChosung(info.getNameKR()));
                contentValues.put("search_kr_splitted", KoreanUtils.getSplittedKorean(info.getNameKR()));
                
                SqliteWrapper.insertOrUpdate(db, "employee", contentValues, "emp_id=" + DatabaseUtils.sqlEscapeString(id));
            }
	    }
	    finally {
	        db.setTransactionSuccessful();
	        db.endTransaction();
	    }
	}
	
	/**
	 * Null or empty values are skipped entirely. Otherwise the value is stored under columnName
	 * when both are given, and appended to the keyword followed by a pipe, leaving a trailing
	 * separator.
	 */
	private void addValue(ContentValues contentValues, String columnName, String value, StringBuilder searchKeyword) {
		if (!TextUtils.isEmpty(value)) {
			if (contentValues != null && !TextUtils.isEmpty(columnName))
				contentValues.put(columnName, value);
			searchKeyword.append(value).append("|");
		}
	}
}
