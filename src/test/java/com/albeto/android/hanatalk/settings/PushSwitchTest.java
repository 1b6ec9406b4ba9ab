/*
 * Checks the push switches on the settings screen and holds the settings() and logout() helpers
 * used by the other settings tests. Turning chat and note push off one at a time turns the overall
 * switch off. Each change is idled on until UserConstants reports it, and all three stay off after
 * a new login. With no network, turning the overall switch on fails with an error dialog, and the
 * checkboxes go back to off.
 */
package com.albeto.android.hanatalk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.constants.TabConstants;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushSwitchTest {

	/**
	 * Logs in as kim with the login form and selects the fourth tab by its settings tag; each call
	 * is a new login.
	 */
	static Activity settings() throws Exception {
		return AppDriver.tab(AppDriver.login("kim", "kim1234"), R.id.tab_4_btn, TabConstants.SETTINGS_TAG);
	}

	/** Logout from the settings, confirmed. */
	static LoginActivity logout(Activity settings) {
		// The confirmation dialog must be showing for the positive button press to reach it.
		AppDriver.tap(settings, R.id.setting_logout_button);
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		return AppDriver.follow(LoginActivity.class);
	}

	/**
	 * The id must name a CheckBox, or the cast throws.
	 */
	private static boolean checked(Activity settings, int id) {
		return ((CheckBox) settings.findViewById(id)).isChecked();
	}

	@Test
	public void switchesAreSavedForTheNextLoginAndAFailurePutsThemBack() throws Exception {
		AppDriver.install();
		Activity settings = settings();
		AppDriver.tap(settings, R.id.settings_chat_push_check_layout);
		// With only chat push off, the overall switch stays checked because note push is still on.
		assertFalse(checked(settings, R.id.settings_chat_push_checkbox));
		assertTrue(checked(settings, R.id.settings_push_checkbox));
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return !UserConstants.getChatPushState();
			}
		}, 10000);
		AppDriver.tap(settings, R.id.settings_note_push_check_layout);
		// Once both chat and note push are off, the overall label reads 꺼짐.
		assertEquals("꺼짐", AppDriver.text(settings, R.id.settings_push_text));
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return !UserConstants.getNotePushState();
			}
		}, 10000);

		logout(settings);
		settings = settings();
		assertFalse(checked(settings, R.id.settings_chat_push_checkbox));
		assertFalse(checked(settings, R.id.settings_note_push_checkbox));
		assertFalse(checked(settings, R.id.settings_push_checkbox));
		assertEquals("꺼짐", AppDriver.text(settings, R.id.settings_chat_push_text));
		assertEquals("꺼짐", AppDriver.text(settings, R.id.settings_note_push_text));

		// without a network the request fails: the switch goes back
		shadowOf((ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppDriver.tap(settings, R.id.settings_push_check_layout);
		// dialogMessage waits up to 10000 ms for the error dialog and returns its text.
		assertEquals("네트워크 오류가 발생했습니다. 잠시 후 다시 시도해 주세요.", AppDriver.dialogMessage(10000));
		// After the failure the overall switch and the chat switch are both unchecked again.
		assertFalse(checked(settings, R.id.settings_push_checkbox));
		assertFalse(checked(settings, R.id.settings_chat_push_checkbox));
	}
}
