/*
 * Logs in with a wrong password and expects the id/password error popup. After the popup is
 * confirmed, the test checks that the password field has been emptied.
 */
package com.albeto.android.hanatalk.login;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WrongPasswordTest {

	@Test
	public void wrongPasswordShowsTheAccountErrorAndClearsThePassword() throws Exception {
		AppDriver.install();
		LoginActivity login = AppDriver.launch(LoginActivity.class);
		AppDriver.type(login, R.id.login_id_text, "kim");
		AppDriver.type(login, R.id.login_pass_text, "wrong");
		AppDriver.tap(login, R.id.login_button);

		assertEquals(login.getString(R.string.popup_msg_check_id_pwd), AppDriver.dialogMessage(10000));
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		// A cleared field yields the empty string from getText().toString(), so equality with ""
		// is the check.
		assertEquals("", ((EditText) login.findViewById(R.id.login_pass_text)).getText().toString());
	}
}
