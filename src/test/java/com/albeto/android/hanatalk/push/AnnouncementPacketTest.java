/*
 * Logs in, has the backend push an announcement whose times start one hour and end two hours from
 * now, and checks the app shows it in a dialog whose text begins with the announcement string
 * resource.
 */
package com.albeto.android.hanatalk.push;

import static org.junit.Assert.assertTrue;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementPacketTest {

	@Test
	public void aNoticePushedByTheServerShowsItsDialog() throws Exception {
		AppDriver.install();
		MainTabActivity tabs = AppDriver.login("kim", "kim1234");

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// 3,600,000 ms is one hour and 7,200,000 ms is two, so the announcement lies wholly in the
		// future.
		String from = format.format(new Date(System.currentTimeMillis() + 3600000));
		String to = format.format(new Date(System.currentTimeMillis() + 7200000));
		Backend.addAnnouncement("3\tCHC02\tEXC02\tELC02\texamplecorp\t" + from + "\t" + to + "\t" + from + "\t" + to + "\t서버 교체");
		String message = AppDriver.dialogMessage(10000);
		// Formatting the resource with an empty argument and trimming leaves its fixed prefix, so
		// the check does not depend on the values filled in.
		assertTrue(message, message.startsWith(tabs.getString(R.string.popup_msg_temporaily_announcement, "").trim()));
	}
}
