/*
 * On a first launch from the launcher, SplashActivity offers a home-screen shortcut; accepting it
 * broadcasts the launcher's install-shortcut intent with the app's name and an intent back to
 * SplashActivity, after which the login screen opens.
 */
package com.albeto.android.hanatalk.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.ui.SplashActivity;
import com.albeto.android.hanatalk.login.ui.LoginActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

	@Test
	public void theFirstRunOffersAShortcutAndAddsItToTheHomeScreen() throws Exception {
		AppDriver.install();
		// The intent mimics a launcher start, with ACTION_MAIN and CATEGORY_LAUNCHER.
		Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(AppDriver.app(), SplashActivity.class)).setup();
		assertEquals(AppDriver.app().getString(R.string.popup_msg_shortcut), AppDriver.dialogMessage(1000));
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);

		List<Intent> sent = shadowOf(AppDriver.app()).getBroadcastIntents();
		// The shortcut request is the latest broadcast the app sent after the dialog was
		// confirmed.
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(AppDriver.app().getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(SplashActivity.class.getName(), target.getComponent().getClassName());
		// Confirming the dialog continues to the login screen.
		AppDriver.follow(LoginActivity.class);
	}
}
