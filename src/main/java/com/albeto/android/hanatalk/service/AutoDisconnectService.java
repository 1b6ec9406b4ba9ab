/*
 * Ends the session a short delay after it is scheduled. When started, it marks everyone offline
 * through SessionManager, disconnects, and stops itself at once. setDisconnect schedules that
 * start with an alarm; cancelDisconnect removes the pending alarm and stops a running instance.
 */
package com.albeto.android.hanatalk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.albeto.android.common.util.log.Logger;
import com.albeto.android.hanatalk.login.SessionManager;

public class AutoDisconnectService extends Service {

	private static final String TAG = "AutoDisconnectService";
	private static final int DISCONNECT_REQ_CODE = 82638;

	/**
	 * 3000 ms, measured by setDisconnect on the elapsed-realtime clock.
	 */
	public static final int DISCONNECT_TIMEOUT = 3 * 1000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d(TAG, "DISCONNECT SERVICE IS CREATED!!!");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// super.onStartCommand calls the deprecated two-argument onStart, and the real work is
		// done in the one-argument overload. START_NOT_STICKY keeps the system from restarting the
		// service after it is killed, so a disconnect that is interrupted is not retried.
		onStart(intent);
		return Service.START_NOT_STICKY;
	}

	public void onStart(Intent intent) {
		Logger.d(TAG, "DISCONNECT SERVICE IS STARTED!!!");
		SessionManager.offlineEveryone(this);
		SessionManager.disconnect(true);
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "DISCONNECT SERVICE IS DESTROYED!!!");
	}

	/**
	 * Starts the service DISCONNECT_TIMEOUT from now, unless cancelDisconnect comes first (a screen
	 * of the app comes back). delayResId is not used.
	 */
	public static void setDisconnect(Context context, int delayResId) {

		// Both helpers build the same request code and intent, so cancelDisconnect matches the
		// PendingIntent created here. ELAPSED_REALTIME_WAKEUP counts time since boot, including
		// sleep, and wakes the device when the alarm is due.
		PendingIntent pendingIntent = PendingIntent.getService(context,
				DISCONNECT_REQ_CODE, new Intent(context, AutoDisconnectService.class),
				PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + DISCONNECT_TIMEOUT, pendingIntent);
	}

	public static void cancelDisconnect(Context context) {

		Intent intent = new Intent(context, AutoDisconnectService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context,
				DISCONNECT_REQ_CODE, intent,
				PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Removes the pending alarm. stopService ends the service if the alarm has already fired
		// and the service is still running.
		alarmManager.cancel(pendingIntent);
		context.stopService(intent);
	}
}
