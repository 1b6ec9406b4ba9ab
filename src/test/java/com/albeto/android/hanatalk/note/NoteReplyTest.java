/*
 * Drives the note reading screen through its four compose actions (reply, reply all, forward and
 * write to me) and checks what each composer pre-fills and what the backend stub receives. One
 * NoteInfoActivity opened from the inbox is reused throughout, so each step must close its
 * composer and go back before the next button is tapped. Sent notes come back from Backend as flat
 * strings: title, " / ", body with newlines turned into `<br>`, then the quoted original and
 * attachment names. The last step opens the info screen from a push for a note the backend no
 * longer has and checks that forwarding from it starts nothing.
 */
package com.albeto.android.hanatalk.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.note.ui.NoteInfoActivity;
import com.albeto.android.hanatalk.note.ui.NoteWritingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class NoteReplyTest {

	@Before
	public void install() throws Exception {
		AppDriver.install();
	}

	@Test
	public void replyReplyAllForwardAndWriteToMe() throws Exception {
		NoteInfoActivity info = NoteDriver.openNote(NoteDriver.openBox("kim", "Inbox"), "주간 회의 안내");

		// 답장: 보낸 사람에게 "RE:" 제목으로, 원문을 붙여 보낸다
		NoteWritingActivity writer = NoteDriver.write(info, R.id.btn_note_reply);
		// The composer fills its fields after opening, so the test waits for the receiver field to
		// show the sender before reading the title and count.
		AppDriver.waitFor(writer.findViewById(R.id.note_write_recieved_employee), "Seoyeon Lee");
		assertEquals("RE: 주간 회의 안내", AppDriver.text(writer, R.id.note_title_ellipsize));
		assertEquals("1", AppDriver.text(writer, R.id.note_box_write_employee_count));
		// The quoted original sits in a WebView; Robolectric's shadow keeps the last
		// loadDataWithBaseURL call, and its data is checked for the original's bold markup.
		String original = shadowOf((WebView) writer.findViewById(R.id.original_note_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(original, original.contains("<b>3층 회의실</b>"));
		AppDriver.type(writer, R.id.note_input_box, "참석하겠습니다.\n자료는 제가 준비합니다.");
		NoteDriver.send(writer);
		// Reads the first note the backend holds for the original sender, which is the reply just
		// sent.
		String sent = Backend.notes("lee@examplecorp", 1).get(0);
		// The typed "\n" arrives as `<br>`, and the body is followed by two `<br>` before the
		// original-message separator.
		assertTrue(sent, sent.startsWith("RE: 주간 회의 안내 / 참석하겠습니다.<br>자료는 제가 준비합니다.<br><br>-----Original Message-----"));
		assertTrue(sent, sent.contains("3층 회의실"));
		AppDriver.back();

		// 전체 답장: 보낸 사람과 다른 받는 사람, 참조는 참조로 (나는 빠진다)
		writer = NoteDriver.write(info, R.id.btn_note_reply_all);
		// Reply all moves the original's cc list into the cc field, so the wait is on that field
		// rather than the receiver field.
		AppDriver.waitFor(writer.findViewById(R.id.note_write_recieved_employee_cc), "Haneul Jung");
		// Receivers are joined with "; ", a separator follows the last one too, and the count of 2
		// shows the current user was left out.
		assertEquals("Seoyeon Lee; Jihoon Park; ", AppDriver.text(writer, R.id.note_write_recieved_employee));
		assertEquals("2", AppDriver.text(writer, R.id.note_box_write_employee_count));
		// Leaving a composer with content asks for confirmation; the positive button discards the
		// draft and finishes the activity.
		AppDriver.tap(writer, R.id.back_ib);
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(writer.isFinishing());
		AppDriver.back();

		// 전달: 받는 사람 없이 "FW:" 제목과 원문의 첨부파일로 시작하고, 받는 사람이 없으면 못 보낸다
		writer = NoteDriver.write(info, R.id.btn_note_forward);
		// A forward has no receivers to wait on, so the wait is on the "FW:" title.
		AppDriver.waitFor(writer.findViewById(R.id.note_title_ellipsize), "FW: 주간 회의 안내");
		assertTrue(writer.findViewById(R.id.note_write_hasAttachment_image).isShown());
		assertEquals("0", AppDriver.text(writer, R.id.note_box_write_employee_count));
		// With zero receivers the send button stays disabled even though title and attachments are
		// set.
		assertFalse(writer.findViewById(R.id.note_send_button).isEnabled());
		AppDriver.tap(writer, R.id.back_ib);
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		AppDriver.back();

		// 내게 쓰기: 나에게, 원문과 그 첨부파일을 함께
		writer = NoteDriver.write(info, R.id.write_me_button);
		// Write to me addresses the current user, whose name is the signal that the composer is
		// ready.
		AppDriver.waitFor(writer.findViewById(R.id.note_write_recieved_employee), "Minjun Kim");
		AppDriver.type(writer, R.id.note_input_box, "금요일 회의 준비");
		NoteDriver.send(writer);
		String toMe = Backend.notes("kim@examplecorp", 1).get(0);
		// Unlike the reply, the title has no prefix and the body has one `<br>` less before the
		// quoted header.
		assertTrue(toMe, toMe.startsWith("주간 회의 안내 / 금요일 회의 준비<br><br>-----Original Message-----<br>From: Seoyeon Lee"));
		// The original's attachment names follow a final " / ", each one followed by a space.
		assertTrue(toMe, toMe.endsWith(" / agenda.txt memo.txt "));

		AppDriver.back();

		// 지워진 쪽지의 알림으로 열면 쪽지가 없다고 하고, 전달은 아무것도 열지 않는다
		AppDriver.push("2|examplecorp|kim|lee|999999|3|이서연|Y|지워진 쪽지");
		// Tapping the notification is simulated by sending its content intent.
		AppDriver.notification().contentIntent.send();
		info = AppDriver.follow(NoteInfoActivity.class);
		// The backend has no note for that notification, so the info screen opens with an error
		// dialog instead of content.
		assertEquals("no such note", AppDriver.dialogMessage(10000));
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		AppDriver.tap(info, R.id.btn_note_forward);
		// With no note loaded, forward must not start a composer, so no activity is queued.
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
	}
}
