/*
 * Fetches one room's chat history from the server in the background and parses the XML into
 * ChatHistoryResult. When the session check accepts the result, it rewrites that room's rows in
 * the local chat table inside one transaction. doInBackground posts the caller's parameter lists,
 * reads and closes the response, then calls writeToDatabase, whose return value is stored on the
 * result. writeToDatabase first deletes older rows, then inserts or updates one row per message.
 * It matches rows by transaction key for local outgoing messages and by message id otherwise.
 */
package com.albeto.android.hanatalk.chat.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.albeto.android.common.network.http.HttpServiceHelper;
import com.albeto.android.common.util.DataEncryption;
import com.albeto.android.common.util.SqliteWrapper;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.provider.ChatProvider;
import com.albeto.android.hanatalk.provider.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

public class ChatHistoryTask extends AdvancedAsyncTask<List<NameValuePair>, Void, ChatHistoryResult> {

	public ChatHistoryTask(Context context) {
		super(context, false);
	}

	@Override
	protected ChatHistoryResult doInBackground(Context context, List<NameValuePair>... params) throws Exception {
        HttpServiceHelper urlConnectionHelper = new HttpServiceHelper(Config.getWasUrl() + "ne/chat/GetMyMessage.php", 0);
        urlConnectionHelper.setHttpMethod(1);
        if(params != null) {
	        // Every non-null parameter list is passed to the helper, and null lists are skipped.
	        for (List<NameValuePair> parameter : params) {
	        	if(parameter != null) {
	        		urlConnectionHelper.setRequestParameter(parameter);
	        	}
			}
        }
        
        HttpEntity entity = urlConnectionHelper.execute();
		ChatHistoryResult result = null;
        // A parse failure is logged and rethrown, so the task fails instead of returning a partial
        // result. The finally block closes the connection and consumes the entity in both cases.
        try {
        	result = read(ChatHistoryResult.class, entity.getContent(), false);
        } catch(Exception e) {
        	e.printStackTrace();
        	throw e;
        } finally {
        	urlConnectionHelper.close();
        	entity.consumeContent();
        }
        
        // The database is written only when parsing produced a result and
        // SessionManager.checkHttpResult accepts its status.
        if(result != null && SessionManager.checkHttpResult(context, result.getResult())) {
        	result.setRecentMessageId(writeToDatabase(context, result.getRoomInfo()));
        }
        
        return result;
	}
	
	private int writeToDatabase(Context context, ChatHistoryRoomInfo roomInfo) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        try {
			// The transaction begins before the null check, so even the early returns pass through
			// the finally block that ends it.
			db.beginTransaction();

        	if(roomInfo == null) {
        		return 0;
        	}

        	int roomId = roomInfo.getRoomId();
			int startMsgId = roomInfo.getStartMsgId();
			
       		int recentId = 0;
	    	String whereClause = "";
        	// Below zero, the delete removes this thread's rows for the room, except those whose
        	// file_transfer_status is 6. Otherwise it removes rows below startMsgId, so 500 drops
        	// every chat_id under 500.
        	if(startMsgId < 0) {
        		whereClause = "thread_id=" + UserConstants.getThreadId() + " AND room_id=" + roomId + " AND file_transfer_status!=6";
        	} else {
        		whereClause = "thread_id=" + UserConstants.getThreadId() + " AND room_id=" + roomId + " AND chat_id<" + startMsgId;
        	}
        	
	    	db.delete("chat", whereClause, null);

	    	ArrayList<ChatHistoryItem> list = roomInfo.getMessageList();
        	// An empty or missing list still keeps the delete and returns 0.
        	if(list == null || list.size() <= 0) {
        		return recentId;
        	}

        	for (ChatHistoryItem item : list) {
	        	// On cancellation this returns 0, but the finally block still marks the
	        	// transaction successful, so the delete and the rows written so far are kept.
	        	if(isCancelled()) {
	        		return 0;
	        	}
	        	
	        	ContentValues values = new ContentValues();
				values.put("thread_id", UserConstants.getThreadId());
				values.put("room_id", roomId);
				// recentId is updated before the sender check, so a message skipped for an empty
				// sender id still counts toward the returned highest id.
				int messageId = item.getMessageId();
				if(messageId > recentId) {
					recentId = messageId;
				}
				values.put("chat_id", messageId);
				values.put("server_chat_id", messageId);
	        	if(TextUtils.isEmpty(item.getFromId())) {
	        		continue;
	        	}
				values.put("emp_id", item.getFromId().trim());
				values.put("name", item.getName());
				values.put("msg_type", item.getMessageType());
				if(!TextUtils.isEmpty(item.getMessage())) {
					try {
						// Message text is stored encrypted by DataEncryption. If encryption
						// throws, msg becomes null rather than stopping the batch.
						values.put("msg", DataEncryption.encrypt(item.getMessage().getBytes()));
					} catch (Exception e) {
						values.putNull("msg");
					}
				} else {
					values.putNull("msg");
				}
				values.put("msg_ymdt", item.getMessageTime());
				values.put("state", 0);
				
				// With no total, or with every send successful, state, fail_cnt and rcv_cnt are
				// all 0. With a total of 5 and 3 successes, state becomes 4, fail_cnt 2 and
				// rcv_cnt 5. Message type 5 is the exception: it keeps state 0 and gets no counts.
				int totalCount = item.getSendTotalCount();
				int successCount = item.getSendSuccessCount();
				if(totalCount == 0 || totalCount == successCount) {
					values.put("state", 0);
					values.put("fail_cnt", 0);
					values.put("rcv_cnt", 0);
				} else {
					if(item.getMessageType() != 5) {
						values.put("state", 4);
						values.put("fail_cnt", totalCount - successCount);
						values.put("rcv_cnt", totalCount);
					}
				}
				
				// The key-based where clause is kept only when the key is non-zero and either the
				// row is a local outgoing message or the item's osType is "2".
				int transactionKey = item.getTransactionKey();
				values.put("trx_key", transactionKey);
				String where = "trx_key=" + transactionKey + " AND "
						+ "room_id=" + roomId + " AND "
						+ "thread_id=" + UserConstants.getThreadId();
				if(transactionKey == 0 || (!ChatProvider.isOutgoingMessage(db, where) && !"2".equals(item.getOsType()))) {
					// Match by message id when the transaction key doesn't identify a local outgoing message
					where = "chat_id=" + messageId + " AND " + "room_id=" + roomId + " AND " +
							"thread_id=" + UserConstants.getThreadId();
				}
				// chat_id and server_chat_id both hold the server message id, and the row is
				// located by whichever where clause was chosen above.
				SqliteWrapper.insertOrUpdate(db, "chat", values, where);
			}
			return recentId;
        } finally {
			// Called in finally, so the transaction commits on every way out, including the early
			// returns.
			db.setTransactionSuccessful();
			db.endTransaction();
        }
	}
}
