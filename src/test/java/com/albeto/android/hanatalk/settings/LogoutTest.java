/*
 * Checks logout from the settings screen. Cancelling the confirmation leaves the user on settings
 * with the saved password. Confirming it lands on the login screen, clears the stored password and
 * empties the password field. The setup logs in once, restarts, and then enters through the main
 * tabs, so the settings screen is reached by way of the stored login.
 */
package com.albeto.android.hanatalk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.constants.TabConstants;
import com.albeto.android.hanatalk.login.ui.LoginActivity;
import com.albeto.android.hanatalk.preference.LoginPreferences;
import com.albeto.android.hanatalk.preference.PreferencesHelper;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void logoutGoesToTheLoginScreenAndForgetsThePassword() throws Exception {
		AppDriver.install();
		// a start with the stored login: logout at once
		AppDriver.login("kim", "kim1234");
		// After the restart the main tabs are launched directly instead of through the login form.
		AppDriver.restart();
		PushSwitchTest.logout(AppDriver.tab(AppDriver.launch(MainTabActivity.class), R.id.tab_4_btn, TabConstants.SETTINGS_TAG));

		Activity settings = PushSwitchTest.settings();
		// All three password checks read through this one LoginPreferences instance.
		LoginPreferences login = PreferencesHelper.getInstance(AppDriver.app()).getLoginPreference();
		assertEquals("kim1234", login.getPassword());

		// cancelled: still logged in
		AppDriver.tap(settings, R.id.setting_logout_button);
		// The negative button cancels. assertSame then shows that no other activity replaced
		// settings at the top.
		AppDriver.press(AlertDialog.BUTTON_NEGATIVE);
		assertSame(settings, AppDriver.top());
		assertEquals("kim1234", login.getPassword());

		// The confirmed logout is the shared helper, which returns the login screen it led to.
		LoginActivity screen = PushSwitchTest.logout(settings);
		assertNull(login.getPassword());
		assertEquals("", ((EditText) screen.findViewById(R.id.login_pass_text)).getText().toString());
		// the next start asks for the password again
		AppDriver.launch(LoginActivity.class);
	}
}
