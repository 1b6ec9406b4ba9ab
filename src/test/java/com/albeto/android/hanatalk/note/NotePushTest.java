/*
 * Creates a note on the backend and pushes a pipe-separated message carrying its sequence number.
 * The Inbox count must rise from 2 to 3, and a notification must show the sender and the title.
 * Tapping the notification opens that note. A push without the trailing title field yields the
 * generic note text, which names only the sender.
 */
package com.albeto.android.hanatalk.note;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.View;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.note.ui.NoteInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Note pushes (the test plays the push service for the note server's new note). */
@RunWith(RobolectricTestRunner.class)
public class NotePushTest {

	@Test
	public void aNotePushRefreshesTheBoxesNotifiesAndItsTapOpensTheNote() throws Exception {
		AppDriver.install();
		View boxes = NoteDriver.noteTab("kim").findViewById(R.id.note_box_list);
		AppDriver.waitFor(boxes, "Inbox 2 ");

		int seq = Backend.sendNote("lee", "kim", "보고서 검토 부탁드립니다");
		AppDriver.push("2|examplecorp|kim|lee|" + seq + "|3|이서연|Y|보고서 검토 부탁드립니다");
		AppDriver.waitFor(boxes, "Inbox 3 ");
		Notification notification = AppDriver.notification();
		assertEquals("[쪽지]이서연:보고서 검토 부탁드립니다", shadowOf(notification).getContentText());

		// Sending the content intent stands in for the user tapping the notification.
		notification.contentIntent.send();
		NoteInfoActivity info = AppDriver.follow(NoteInfoActivity.class);
		AppDriver.waitFor(info.findViewById(R.id.titlebar_in), "보고서 검토 부탁드립니다");

		// 글 없는 푸시는 보낸 사람만 알린다
		AppDriver.push("2|examplecorp|kim|jung|" + Backend.sendNote("jung", "kim", "예산안 검토") + "|3|정하늘|Y");
		assertEquals(info.getString(R.string.noti_note, "정하늘"), shadowOf(AppDriver.notification()).getContentText());
	}
}
