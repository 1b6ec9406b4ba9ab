/*
 * Opens the Project box and loads the next page while offline, which must show the network-error
 * popup. The saved network info is then restored, and NoteDriver.seeMore checks that the remaining
 * page loads with the normal counts. Finally the test switches to the Sent box through the box
 * chooser and deletes two checked notes.
 */
package com.albeto.android.hanatalk.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.note.ui.NoteListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NoteListTest {

	@Before
	public void install() throws Exception {
		AppDriver.install();
	}

	@Test
	public void boxListPagesAndDeletesTheCheckedNotes() {
		NoteListActivity notes = NoteDriver.openBox("kim", "Project");
		ListView list = NoteDriver.list(notes);
		AppDriver.waitFor(list, "[프로젝트] 진행 보고 23");

		// 네트워크가 끊긴 채 더 보기를 누르면 오류가 나고, 다시 누르면 같은 쪽이 온다
		ConnectivityManager connectivity = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Clearing the active network info makes the app see no connection. The original object is
		// kept so it can be restored afterwards.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Selecting row 19 brings the end of the first page into view, which is where the "3개 더
		// 보기" row shows.
		list.setSelection(19);
		AppDriver.waitFor(list, "3개 더 보기");
		AppDriver.tap(notes, R.id.loading_text);
		assertEquals(notes.getString(R.string.popup_msg_network_error), AppDriver.dialogMessage(10000));
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// seeMore asserts 20 rows before its tap and 23 after it, so the failed attempt must have
		// added no rows.
		NoteDriver.seeMore(notes, list, "[프로젝트] 진행 보고 3 ");

		// 쪽지함 바로가기로 보낸쪽지함에 가서 두 개를 골라 지운다
		AppDriver.tap(notes, R.id.note_box_gotobox_button);
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing() && dialog.getListView() != null;
			}
		}, 10000);
		// The title check that follows confirms that item 1 of the chooser is Sent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppDriver.waitFor(notes.findViewById(R.id.note_title), "Sent");
		AppDriver.waitFor(list, "워크숍 장소 안내");
		assertTrue(AppDriver.texts(list).contains("Jihoon Park (2) "));
		// After this button, tapping rows checks them instead of opening notes, as the count of 2
		// checked items shows.
		AppDriver.tap(notes, R.id.note_delete_button);
		AppDriver.tapRow(list, "출장 보고서 제출");
		AppDriver.tapRow(list, "워크숍 장소 안내");
		assertEquals(2, list.getCheckedItemCount());
		AppDriver.tap(notes, R.id.note_delete_delete_selected_items_button);
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		AppDriver.waitFor(list, "워크숍", false);
		assertFalse(AppDriver.texts(list).contains("출장 보고서"));
		assertTrue(AppDriver.texts(list).contains("면접 일정 조율"));
		// The bottom delete bar is hidden again once the deletion is done.
		assertFalse(notes.findViewById(R.id.note_delete_bottom_button_layout).isShown());
	}
}
