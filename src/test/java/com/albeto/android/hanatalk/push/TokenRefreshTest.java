/*
 * Replacing the Firebase token makes the app log in again with the new one: the test deletes the
 * instance ID, runs the token-refresh service, and waits until the backend holds the new token as
 * push target and the session has a valid ticket.
 */
package com.albeto.android.hanatalk.push;

import static org.junit.Assert.assertNotEquals;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.MyFirebaseInstanceIDService;
import com.albeto.android.hanatalk.login.SessionManager;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

	@Test
	public void aNewPushTokenLogsInAgainWithIt() throws Exception {
		AppDriver.install();
		AppDriver.login("kim", "kim1234");
		final String old = Backend.pushTarget("kim@examplecorp");

		FirebaseInstanceId.getInstance().deleteInstanceId();
		// Running the service's start command by hand stands in for the system delivering the
		// token-refresh event.
		Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
		assertNotEquals(old, FirebaseInstanceId.getInstance().getToken());
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				// Both must hold together: the backend got the new token, and the new login
				// produced a valid ticket.
				return FirebaseInstanceId.getInstance().getToken().equals(Backend.pushTarget("kim@examplecorp")) && SessionManager.isTicketValid;
			}
		}, 10000);
	}
}
