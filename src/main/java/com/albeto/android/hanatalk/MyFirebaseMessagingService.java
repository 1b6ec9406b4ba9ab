/*
 * Receives Firebase data messages, takes the "msg" entry, removes the nine-character "mapParam:"
 * prefix the same way the JPush receiver does, and hands the remaining JSON to ParsePushService
 * with the application context. Messages with no data are ignored, and send errors are only
 * logged.
 */
package com.albeto.android.hanatalk;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.hanatalk.push.ParsePushService;

/**
 * 메시지를 수신한다.
 *
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String LOG_TAG = "GCMIntentService";


    @Override
    public void onSendError(String msgId, Exception exception) {
        super.onSendError(msgId,exception);
        Logger.i(LOG_TAG, "onError() : " + msgId);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage.getData().size() > 0)
        {
            String parsePush = remoteMessage.getData().get("msg");

            Logger.d(LOG_TAG, "onMessage() message : " + parsePush);

            if (parsePush == null){
                return;
            }
            try {
                parsePush = parsePush.trim();

                // Anything shorter than the prefix is dropped, so substring cannot go out of
                // range.
                if (parsePush == null || parsePush.length() < 9){
                    return;
                }
                // 为了简化gcm json结构 mapParam:{"":{}}去掉头
                parsePush = parsePush.substring("mapParam:".length());

                ParsePushService s = new ParsePushService();
                s.setContext(getApplicationContext());
                s.parsePush(parsePush);

            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }

}
