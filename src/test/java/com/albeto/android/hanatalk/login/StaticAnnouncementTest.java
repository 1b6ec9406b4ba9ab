/*
 * Registers a backend announcement that is active around the current time, stops the session
 * listener, and logs in. The app must show the urgent-announcement message, and confirming it must
 * start a new login screen.
 */
package com.albeto.android.hanatalk.login;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.login.ui.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class StaticAnnouncementTest {

	@Test
	public void anUnreachableServerShowsTheStaticAnnouncementAndLogsOut() throws Exception {
		AppDriver.install();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The window runs from 3600000 ms, one hour, before now to one hour after now.
		String from = format.format(new Date(System.currentTimeMillis() - 3600000));
		String to = format.format(new Date(System.currentTimeMillis() + 3600000));
		// The fields are tab-separated, and both from/to pairs span the current time.
		Backend.addAnnouncement("2\tCHC03\tEXC01\tELC02\texamplecorp\t" + from + "\t" + to + "\t" + from + "\t" + to + "\t긴급 점검");
		Backend.setSessionListening(false);

		LoginActivity login = AppDriver.launch(LoginActivity.class);
		AppDriver.type(login, R.id.login_id_text, "kim");
		AppDriver.type(login, R.id.login_pass_text, "kim1234");
		AppDriver.tap(login, R.id.login_button);
		String message = AppDriver.dialogMessage(10000);
		// The expected prefix is the announcement format filled with an empty argument and
		// trimmed. This is needed because the dialog text goes on with the announcement's own
		// message after the prefix.
		assertTrue(message, message.startsWith(login.getString(R.string.popup_msg_urgency_announcement, "").trim()));

		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		LoginActivity again = AppDriver.follow(LoginActivity.class);
		// A different instance shows that the old screen was replaced rather than reused.
		assertTrue(again != login);
	}
}
