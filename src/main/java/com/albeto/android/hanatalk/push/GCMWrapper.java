/*
 * Starts or stops push registration: JPush is used when LocationUtils places the device in China,
 * and the Firebase instance id is used otherwise; subscribing does something only in the China
 * case.
 */
package com.albeto.android.hanatalk.push;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.google.firebase.iid.FirebaseInstanceId;
import com.albeto.android.common.util.LocationUtils;
import com.albeto.android.common.util.log.Logger;

public class GCMWrapper {

    private static final String LOG_TAG = "GCMWrapper";

    public static void requestSubscribe(Context ctx, boolean isForceResubscribe) {

        if (LocationUtils.isChina(ctx)) {
            JPushInterface.setDebugMode(false);

            String registrationId = JPushInterface.getRegistrationID(ctx);
            // JPush is initialized only while it has no registration id yet; once an id exists, it
            // is only logged.
            if(registrationId == null || "".equals(registrationId)) {
                JPushInterface.init(ctx);
            } else {
                Logger.d(LOG_TAG, "JPush Register result : " + registrationId);
            }
        }
    }

    public static void requestUnsubscribe(Context ctx) {

        if (LocationUtils.isChina(ctx)) {
            JPushInterface.stopPush(ctx);
        }
        else {

            try {
                // Outside China, unsubscribing deletes the Firebase instance id; any exception is
                // printed and swallowed so the caller carries on.
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
