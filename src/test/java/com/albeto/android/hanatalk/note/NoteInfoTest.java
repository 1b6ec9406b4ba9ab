/*
 * Walks one note screen through its features in a single test. It covers the header and receivers
 * dialog, the HTML body loaded into a WebView, and the attachment list. It then swipes to the next
 * and previous notes, deletes a note after confirmation, and moves another note to a user box.
 * Each note screen is handed back with AppDriver.backWithResult before the next one is followed.
 * The box list is checked after the delete and after the move.
 */
package com.albeto.android.hanatalk.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ListView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.note.ui.NoteInfoActivity;
import com.albeto.android.hanatalk.note.ui.NoteListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteInfoTest {

	@Before
	public void install() throws Exception {
		AppDriver.install();
	}

	@Test
	public void readsANoteGoesToTheNextAndPreviousDeletesAndMoves() {
		NoteListActivity notes = NoteDriver.openBox("kim", "Inbox");
		ListView list = NoteDriver.list(notes);

		// 머리글, HTML 본문, 첨부 목록
		NoteInfoActivity info = NoteDriver.openNote(notes, "주간 회의 안내");
		String header = AppDriver.texts(info.findViewById(R.id.titlebar_in));
		// The count in parentheses matches the two receivers the dialog lists below.
		assertTrue(header, header.contains("Seoyeon Lee") && header.contains("Minjun Kim (2)") && header.contains("Haneul Jung"));
		assertEquals("Inbox", AppDriver.text(info, R.id.note_read_note_box_name));
		assertFalse(info.findViewById(R.id.note_receiver_see_more_cc_button).isShown());
		AppDriver.tap(info, R.id.note_receiver_see_more_receiver_button);
		Dialog receivers = ShadowDialog.getLatestDialog();
		assertEquals("받는 사람 2명 ", AppDriver.texts(receivers.findViewById(R.id.popup_title_text)));
		assertEquals("Minjun Kim \nJihoon Park \n", AppDriver.texts(receivers.findViewById(R.id.receive_members_lv)));
		receivers.dismiss();
		// The body is taken from the last loadDataWithBaseURL call recorded by the WebView shadow,
		// so the HTML is checked without being rendered.
		String body = shadowOf((WebView) info.findViewById(R.id.note_body_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(body, body.contains("<b>3층 회의실</b>"));
		// Attachments are listed only after the title is tapped, and both files must then appear.
		AppDriver.tap(info, R.id.attachment_title);
		AppDriver.waitFor(info.findViewById(R.id.attachment_list), "memo.txt");
		assertTrue(AppDriver.texts(info.findViewById(R.id.attachment_list)).contains("agenda.txt"));

		// 머리글을 왼쪽으로 밀면 다음 쪽지, 오른쪽으로 밀면 이전 쪽지
		AppDriver.swipe(info, 30, -240);
		// Each swipe is followed by handing this screen's result back to the list and following a
		// new NoteInfoActivity. The neighbouring note therefore opens as a new screen.
		AppDriver.backWithResult(info);
		info = AppDriver.follow(NoteInfoActivity.class);
		AppDriver.waitFor(info.findViewById(R.id.titlebar_in), "예산 집행 확인 요청");
		AppDriver.swipe(info, 30, 240);
		AppDriver.backWithResult(info);
		info = AppDriver.follow(NoteInfoActivity.class);
		AppDriver.waitFor(info.findViewById(R.id.titlebar_in), "주간 회의 안내");
		// Finishing this screen by hand before handing back its result returns to the list without
		// opening another note.
		info.finish();
		AppDriver.backWithResult(info);

		// 지우기: 확인 뒤 목록에서 빠진다
		info = NoteDriver.openNote(notes, "테스트 결과 공유");
		AppDriver.tap(info, R.id.btn_note_delete);
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		// After the confirmation the screen finishes on its own. The list must then drop only that
		// note and keep the others.
		AppDriver.idleUntil(NoteDriver.finished(info), 10000);
		AppDriver.backWithResult(info);
		// The false argument makes the wait last until the text is absent.
		AppDriver.waitFor(list, "테스트 결과 공유", false);
		assertTrue(AppDriver.texts(list).contains("앱 배포 일정"));

		// 옮기기: 받은쪽지함과 사용자 쪽지함만 고를 수 있다
		info = NoteDriver.openNote(notes, "앱 배포 일정");
		AppDriver.tap(info, R.id.btn_note_move);
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing() && dialog.getListView() != null;
			}
		}, 10000);
		AlertDialog boxChooser = ShadowAlertDialog.getLatestAlertDialog();
		// The chooser offers exactly two boxes, and position 1, Archive, is the one clicked.
		assertEquals(2, boxChooser.getListView().getCount());
		assertEquals("Archive", boxChooser.getListView().getItemAtPosition(1));
		shadowOf(boxChooser).clickOnItem(1);
		AppDriver.idleUntil(NoteDriver.finished(info), 10000);
		// The completion toast is checked once the screen has finished after the move.
		assertEquals("완료", ShadowToast.getTextOfLatestToast());
		AppDriver.backWithResult(info);
		AppDriver.waitFor(list, "앱 배포 일정", false);
		assertTrue(AppDriver.texts(list).contains("주간 회의 안내"));
	}
}
