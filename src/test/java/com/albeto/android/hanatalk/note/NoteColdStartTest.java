/*
 * Logs in, restarts the app, and only then delivers a note push, so the notification tap starts
 * with no activity running. The app must open the main tabs first and then the note screen above
 * them, showing the pushed title.
 */
package com.albeto.android.hanatalk.note;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.note.ui.NoteInfoActivity;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class NoteColdStartTest {

	@Test
	public void aNotePushTappedAfterTheAppEndedOpensTheNoteOverTheMainTabs() throws Exception {
		AppDriver.install();
		AppDriver.login("kim", "kim1234");
		AppDriver.restart();

		// The note is created on the backend first, so the push can carry its real sequence number
		// in the fifth pipe-separated field.
		int seq = Backend.sendNote("park", "kim", "배포 승인 요청");
		AppDriver.push("2|examplecorp|kim|park|" + seq + "|3|박지훈|Y|배포 승인 요청");
		// the note screen sends the tap through the stored login to the main tabs, which open the note
		AppDriver.notification().contentIntent.send();
		AppDriver.follow(MainTabActivity.class);
		NoteInfoActivity info = AppDriver.follow(NoteInfoActivity.class);
		AppDriver.waitFor(info.findViewById(R.id.titlebar_in), "배포 승인 요청");
	}
}
