/*
 * A forced-logout push for the logged-in user shows the multi-connect dialog, and confirming it
 * brings up the login screen.
 */
package com.albeto.android.hanatalk.push;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoutPushTest {

	@Test
	public void aForcedLogoutPushShowsTheDialogThenTheLoginScreen() throws Exception {
		AppDriver.install();
		AppDriver.login("kim", "kim1234");

		AppDriver.push("4|examplecorp|kim");
		assertEquals(AppDriver.app().getString(R.string.popup_msg_multi_connect), AppDriver.dialogMessage(5000));
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		// Dismissing the dialog must start LoginActivity; follow takes that activity up.
		AppDriver.follow(LoginActivity.class);
	}
}
