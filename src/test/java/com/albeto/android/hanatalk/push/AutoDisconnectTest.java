package com.albeto.android.hanatalk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.service.AutoDisconnectService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AutoDisconnectTest {

	private static AppDriver.Condition online(final boolean online) {
		return new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return Backend.online("kim@examplecorp") == online && SessionManager.isTicketValid == online;
			}
		};
	}

	@Test
	public void theSessionDropsInTheBackgroundAndComesBackWithTheApp() throws Exception {
		AppDriver.install();
		AppDriver.login("kim", "kim1234");
		AppDriver.idleUntil(online(true), 10000);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE));

		// back within the delay: nothing happens
		AppDriver.home();
		AppDriver.back();
		assertNull(alarms.peekNextScheduledAlarm());

		AppDriver.home();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AutoDisconnectService.DISCONNECT_TIMEOUT, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime());
		alarm.operation.send();
		Robolectric.buildService(AutoDisconnectService.class, shadowOf(AppDriver.app()).getNextStartedService()).create().startCommand(0, 1);
		AppDriver.idleUntil(online(false), 10000);

		AppDriver.back();
		AppDriver.idleUntil(online(true), 10000);
	}
}
