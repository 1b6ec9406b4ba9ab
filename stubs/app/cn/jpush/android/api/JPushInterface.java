/*
 * Stand-in for the JPush client's JPushInterface (not served). init registers the device: it makes
 * a registration id and hands it to the app's receiver in the REGISTRATION broadcast, as the JPush
 * service does; stopPush forgets it.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class JPushInterface {

	private static String sRegistrationId;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		sRegistrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
		Intent intent = new Intent("cn.jpush.android.intent.REGISTRATION");
		intent.setPackage(context.getPackageName());
		intent.putExtra("cn.jpush.android.REGISTRATION_ID", sRegistrationId);
		context.sendBroadcast(intent);
	}

	public static String getRegistrationID(Context context) {
		return sRegistrationId == null ? "" : sRegistrationId;
	}

	public static void stopPush(Context context) {
		sRegistrationId = null;
	}
}
