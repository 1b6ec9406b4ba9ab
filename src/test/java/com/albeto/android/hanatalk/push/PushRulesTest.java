/*
 * Sends four pushes that must be ignored: ones addressed to another user, and one with its notify
 * flag set to N. None may post a notification, and the last, shaped like the forced-logout push in
 * LogoutPushTest but naming another user, must not log the session out.
 */
package com.albeto.android.hanatalk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.login.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

	@Test
	public void pushesForAnotherUserOrWithoutNotifyShowNothing() throws Exception {
		AppDriver.install();
		AppDriver.login("kim", "kim1234");

		AppDriver.push("1|examplecorp|lee|kim|5|127.0.0.1:10600|1|김민준|Y|다른 사람 것");
		AppDriver.push("1|examplecorp|kim|lee|5|127.0.0.1:10600|1|이서연|N|알림 끔");
		AppDriver.push("2|examplecorp|lee|kim|7|1|김민준|Y");
		AppDriver.push("4|examplecorp|lee");
		// A notification count of zero covers every push above at once.
		assertEquals(0, shadowOf((NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertTrue(SessionManager.isLoggedIn);
	}
}
