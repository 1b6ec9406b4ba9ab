/*
 * Stops the backend's session listener before login, so that the login produces the network-error
 * popup. The listener is then restarted, and the popup's positive button must retry the login and
 * reach the main tabs.
 */
package com.albeto.android.hanatalk.login;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.login.ui.LoginActivity;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class NoServerTest {

	@Test
	public void noServerShowsAnErrorDialogWhoseRetryLogsIn() throws Exception {
		AppDriver.install();
		Backend.setSessionListening(false);
		LoginActivity login = AppDriver.launch(LoginActivity.class);
		AppDriver.type(login, R.id.login_id_text, "kim");
		AppDriver.type(login, R.id.login_pass_text, "kim1234");
		AppDriver.tap(login, R.id.login_button);
		// This dialog gets up to 30000 ms, three times the dialog waits used elsewhere here.
		assertEquals(login.getString(R.string.popup_msg_login_network_error), AppDriver.dialogMessage(30000));

		// Listening resumes before the press, so the retry it triggers finds the server accepting.
		Backend.setSessionListening(true);
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		AppDriver.follow(MainTabActivity.class);
	}
}
