package com.albeto.android.hanatalk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.login.ui.LoginActivity;
import com.albeto.android.hanatalk.preference.LoginPreferences;
import com.albeto.android.hanatalk.preference.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void logoutGoesToTheLoginScreenAndForgetsThePassword() throws Exception {
		AppDriver.install();
		Activity settings = PushSwitchTest.settings();
		LoginPreferences login = PreferencesHelper.getInstance(AppDriver.app()).getLoginPreference();
		assertEquals("kim1234", login.getPassword());

		// cancelled: still logged in
		AppDriver.tap(settings, R.id.setting_logout_button);
		AppDriver.press(AlertDialog.BUTTON_NEGATIVE);
		assertSame(settings, AppDriver.top());
		assertEquals("kim1234", login.getPassword());

		LoginActivity screen = PushSwitchTest.logout(settings);
		assertNull(login.getPassword());
		assertEquals("", ((EditText) screen.findViewById(R.id.login_pass_text)).getText().toString());
		// the next start asks for the password again
		AppDriver.launch(LoginActivity.class);
	}
}
