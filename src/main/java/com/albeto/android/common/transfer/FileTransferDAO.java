/*
 * Writes file-transfer messages into the chat table through the content resolver.
 * insertFileTransferData adds a row, and the two updateStatus overloads change its transfer
 * status, progress, job id and optionally state. Every query also filters on the current
 * UserConstants thread id.
 */
package com.albeto.android.common.transfer;

import android.content.ContentValues;
import android.content.Context;

import com.albeto.android.common.util.DataEncryption;
import com.albeto.android.common.util.SqliteWrapper;
import com.albeto.android.common.util.StringUtils;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.provider.DatabaseConstants;

public class FileTransferDAO {
    private static final String TAG = FileTransferDAO.class.getSimpleName();

    /**
     * Inserts a file transfer message row into the chat table.
     */
    public static void insertFileTransferData(Context context, final int roomId, final String uid, final String nickName,
                                              final int messageId, final int serverMessageId, final int messageType, final String message,
                                              final long currentTimeMillis, final int receiveCount, final int osType,
                                              final int state, final int trxKey, final int fileTransferStatus,
                                              final int fileTransferId) {

        ContentValues values = new ContentValues();
        values.put("thread_id", UserConstants.getThreadId());
        values.put("room_id", roomId);
        values.put("emp_id", uid);

        if (!StringUtils.isEmpty(nickName)) {
            values.put("name", nickName);
        }

        // A messageId of -1 leaves chat_id unset in the new row; messageType 0 or below likewise
        // leaves msg_type out.
        if (messageId != -1) {
            values.put("chat_id", messageId);
        }
        values.put("server_chat_id", serverMessageId);

        if (messageType > 0) {
            values.put("msg_type", messageType);
        }

        if (!StringUtils.isEmpty(message)) {
            // The message is stored encrypted; if encryption throws, msg is stored as null rather
            // than as plain text.
            try {
                values.put("msg", DataEncryption.encrypt(message.getBytes()));
            } catch (Exception e) {
                values.putNull("msg");
            }
        }

        // msg_ymdt holds seconds and send_ymdt milliseconds; for 12345678 ms, msg_ymdt is 12345.
        values.put("msg_ymdt", currentTimeMillis / 1000);
        values.put("send_ymdt", currentTimeMillis); //수신 또는 발송 시간
        values.put("os_type", osType);
        values.put("state", state);
        values.put("file_transfer_status", fileTransferStatus);
        values.put("file_transfer_id", fileTransferId);
        values.put("fail_cnt", 0);

        values.put("rcv_cnt", receiveCount);
        values.put("trx_key", trxKey);

        Logger.d(TAG, "WRITE mid:" + messageId
                + " / tid:" + trxKey
                + " / msg:" + message
                + " / state:" + state);
        SqliteWrapper.insert(context, context.getContentResolver(), DatabaseConstants.Chat.CONTENT_URI, values);
    }

    public static void updateStatus(Context context, int roomId, int messageId, long jobId, int transferState, int percent) {
        // Passes state -1, which leaves the state column untouched.
        updateStatus(context, roomId, messageId, -1, jobId, transferState, percent);
    }

    /**
     * Synchronized on the class, so status updates from concurrent transfers run one at a time
     * within this process.
     */
    public synchronized static void updateStatus(Context context, int roomId, int messageId, int state, long jobId, int transferState, int percent) {
        ContentValues values = new ContentValues();
        values.put("file_transfer_status", transferState);
        values.put("file_transfer_progress", percent);
        values.put("file_transfer_id", jobId);

        if (state != -1) {
            values.put("state", state);
        }

        // A messageId of 0 or more selects the row by chat_id. Otherwise it selects by job id,
        // e.g. messageId -1, jobId 42, room 7 gives "file_transfer_id=42 AND room_id=7 AND
        // thread_id=…".
        String selection = "";
        if (messageId > -1) {
            selection = "chat_id=" + messageId + " AND room_id=" + roomId + " AND thread_id=" + UserConstants.getThreadId();
        } else {
            selection = "file_transfer_id=" + jobId + " AND room_id=" + roomId + " AND thread_id=" + UserConstants.getThreadId();
        }

        Logger.d(TAG, "jobId : " + jobId + ", msgId : " + messageId + ", transferStatus : " + transferState);
        // Values are built into the selection string, and no selection arguments are passed.
        int result = SqliteWrapper.update(context, context.getContentResolver(), DatabaseConstants.Chat.CONTENT_URI, values, selection, null);
        Logger.d(TAG, "2. result : " + result);
    }
}
