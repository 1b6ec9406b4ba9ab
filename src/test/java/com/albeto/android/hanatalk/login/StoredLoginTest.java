/*
 * Logs in once, restarts the app, and launches the main tabs directly. The stored login must sign
 * in again with the same id and a ticket that differs from the first one.
 */
package com.albeto.android.hanatalk.login;

import static org.junit.Assert.assertEquals;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoredLoginTest {

	@Test
	public void theNextStartWithAStoredLoginOpensTheTabsAndLogsInAgain() throws Exception {
		AppDriver.install();
		AppDriver.login("kim", "kim1234");
		String firstTicket = UserConstants.getTicket();

		AppDriver.restart();
		AppDriver.launch(MainTabActivity.class);
		// The ticket is polled for up to 10000 ms, because it becomes valid only after the relogin
		// completes.
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return SessionManager.isTicketValid;
			}
		}, 10000);
		assertEquals("kim@examplecorp", UserConstants.getId());
		org.junit.Assert.assertNotEquals(firstTicket, UserConstants.getTicket());
	}
}
