/*
 * Handles JPush broadcasts by action. A registration ID is saved to the login preferences, and a
 * custom message that contains "mapParam" is cut down to its JSON body and handed to
 * ParsePushService. Notification, rich push, connection and unknown actions are only logged.
 * printBundle formats every extra for the log line written on each broadcast.
 */
package com.albeto.android.hanatalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.albeto.android.common.util.log.Logger;
import com.albeto.android.hanatalk.constants.JPUSHConstants;
import com.albeto.android.hanatalk.preference.PreferencesHelper;
import com.albeto.android.hanatalk.push.ParsePushService;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushIntentService extends BroadcastReceiver
{
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle bundle = intent.getExtras();
        Logger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction()))
        {
            // Stored as JPush gives it: the login sends it as the push target.
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            PreferencesHelper.getInstance(context).getLoginPreference().setJpushId(regId);
            Logger.d(TAG, "[MyReceiver] reception Registration Id : " + regId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction()))
        {
            String strMessage = bundle.getString("cn.jpush.android.MESSAGE");
            Logger.d(TAG, "[MyReceiver] Push down the received custom message : " + strMessage);
            // Only non-empty messages that contain "mapParam" somewhere are parsed; all others are
            // only logged.
            if (strMessage!=null && !strMessage.equals("") && strMessage.contains("mapParam")){
                parsePush(context, strMessage);
            }

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction()))
        {
            Logger.d(TAG, "[MyReceiver] Push down received notification of ID: " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction()))
        {
            Logger.d(TAG, "[MyReceiver] Users click to open the notification");

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction()))
        {
            Logger.d(TAG, "[MyReceiver] The user receives the RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction()))
        {
            // Reads false when the extra is absent.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Logger.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else
        {
            Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle)
    {
        StringBuilder sb = new StringBuilder();

        // The notification ID is read as an int and the connection flag as a boolean; every other
        // key is read with getString, which gives null for values of another type.
        for (String key : bundle.keySet())
        {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID"))
            {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE"))
            {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else
            {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle)
    {
        if (JPUSHConstants.isForeground)
        {
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            Intent msgIntent = new Intent("com.albeto.android.hanatalk.MESSAGE_RECEIVED_ACTION");
            msgIntent.putExtra("message", message);
            if (!isEmpty(extras))
            {
                try
                {
                    JSONObject extraJson = new JSONObject(extras);
                    if (extraJson.length() > 0)
                    {
                        msgIntent.putExtra("extras", extras);
                    }
                } catch (JSONException e)
                {

                }

            }
            context.sendBroadcast(msgIntent);
        }
    }

    /**
     * True for null, for empty strings, and for strings made only of characters that trim removes,
     * so "  " is empty and " a " is not.
     */
    public static boolean isEmpty(String s)
    {
        if (null == s)
            return true;
        if (s.length() == 0)
            return true;
        if (s.trim().length() == 0)
            return true;
        return false;
    }

    /**
     * Trims the message and drops anything shorter than nine characters, the length of
     * "mapParam:". Then it cuts those nine leading characters, assuming the message starts with
     * that prefix, so "mapParam:{"k":{}}" becomes "{"k":{}}". Any exception from parsing is
     * printed and swallowed, so a bad payload cannot crash the receiver.
     */
    private void parsePush(Context context, String parsePush){
        if (parsePush == null){
            return;
        }
        try {
            parsePush = parsePush.trim();
            if (parsePush == null || parsePush.length() < 9){
                return;
            }
            // 为了简化gcm json结构 mapParam:{"":{}}去掉头
            parsePush = parsePush.substring("mapParam:".length());

            ParsePushService s = new ParsePushService();
            s.setContext(context);
            s.parsePush(parsePush);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
