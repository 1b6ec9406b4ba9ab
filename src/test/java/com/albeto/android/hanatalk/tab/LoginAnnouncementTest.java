/*
 * Posts a current announcement to the backend before login, then checks that the first dialog
 * after login carries the announcement text.
 */
package com.albeto.android.hanatalk.tab;

import static org.junit.Assert.assertTrue;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginAnnouncementTest {

	@Test
	public void aPostedChangeNoticeShowsOverTheTabsAfterLogin() throws Exception {
		AppDriver.install();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The times are one hour before now and one, two and three hours after, so the
		// announcement is in effect at login.
		long now = System.currentTimeMillis();
		Backend.addAnnouncement("3\tCHC02\tEXC01\tELC02\texamplecorp\t" + format.format(new Date(now - 3600000)) + "\t"
				+ format.format(new Date(now + 3600000)) + "\t" + format.format(new Date(now + 7200000)) + "\t"
				+ format.format(new Date(now + 10800000)) + "\t임시 점검");

		AppDriver.login("kim", "kim1234");
		String message = AppDriver.dialogMessage(10000);
		// Formatting the string with an empty argument and trimming gives its fixed opening text,
		// which the message must start with. On failure the message itself is printed.
		assertTrue(message, message.startsWith(AppDriver.app().getString(R.string.popup_msg_temporaily_announcement, "").trim()));
	}
}
