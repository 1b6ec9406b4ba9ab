/*
 * Checks that sending the app to the background schedules an alarm DISCONNECT_TIMEOUT ahead, that
 * the alarm runs AutoDisconnectService and takes the user offline at the backend, and that coming
 * back to the app brings the session online again.
 */
package com.albeto.android.hanatalk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.service.AutoDisconnectService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AutoDisconnectTest {

	@Test
	public void theSessionDropsInTheBackgroundAndComesBackWithTheApp() throws Exception {
		AppDriver.install();
		AppDriver.login("kim", "kim1234");
		AppDriver.idleUntil(AppDriver.online("kim@examplecorp", true), 10000);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE));

		// back within the delay: nothing happens
		AppDriver.home();
		AppDriver.back();
		// Returning before the delay leaves no alarm pending.
		assertNull(alarms.peekNextScheduledAlarm());

		AppDriver.home();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// No time passes between scheduling and this check, so the trigger lies exactly
		// DISCONNECT_TIMEOUT after the current elapsed time.
		assertEquals(AutoDisconnectService.DISCONNECT_TIMEOUT, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime());
		alarm.operation.send();
		// In Robolectric, sending the alarm's intent only records the service start, so the test
		// builds the service from that intent and runs its start command itself.
		Robolectric.buildService(AutoDisconnectService.class, shadowOf(AppDriver.app()).getNextStartedService()).create().startCommand(0, 1);
		// The backend is polled for up to ten seconds until it reports the user offline.
		AppDriver.idleUntil(AppDriver.online("kim@examplecorp", false), 10000);

		AppDriver.back();
		AppDriver.idleUntil(AppDriver.online("kim@examplecorp", true), 10000);
	}
}
