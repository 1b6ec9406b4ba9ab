/*
 * Drives the login screen by typing an id and a password. The button must be enabled only once
 * both fields hold text, and a login must reach the main tabs with a stored id and a valid ticket.
 */
package com.albeto.android.hanatalk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.ui.LoginActivity;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginWithIdAndPasswordOpensTheMainTabs() throws Exception {
		AppDriver.install();
		LoginActivity login = AppDriver.launch(LoginActivity.class);
		AppDriver.type(login, R.id.login_id_text, "kim");
		// With only the id typed, the button stays disabled.
		assertFalse(login.findViewById(R.id.login_button).isEnabled());
		AppDriver.type(login, R.id.login_pass_text, "kim1234");
		assertTrue(login.findViewById(R.id.login_button).isEnabled());
		AppDriver.tap(login, R.id.login_button);

		AppDriver.follow(MainTabActivity.class);
		// The stored id is the typed id with the domain appended, so it differs from what was
		// entered.
		assertEquals("kim@examplecorp", UserConstants.getId());
		assertTrue(SessionManager.isTicketValid);
	}
}
