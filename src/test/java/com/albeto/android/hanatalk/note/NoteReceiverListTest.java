/*
 * Opens a note in the Sent box, checks its receiver summary, and opens the receiver list. The list
 * must count one of two receivers as having read the note and show each receiver's read state.
 * Tapping the unread receiver opens a profile for that member's id.
 */
package com.albeto.android.hanatalk.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.note.ui.NoteInfoActivity;
import com.albeto.android.hanatalk.note.ui.NoteListActivity;
import com.albeto.android.hanatalk.note.ui.NoteReceiverListActivity;
import com.albeto.android.hanatalk.settings.ui.ProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteReceiverListTest {

	@Before
	public void install() throws Exception {
		AppDriver.install();
	}

	@Test
	public void sentBoxShowsWhoReadTheNoteAndWhen() {
		NoteListActivity sent = NoteDriver.openBox("kim", "Sent");
		NoteInfoActivity info = NoteDriver.openNote(sent, "워크숍 장소 안내");
		assertEquals("Jihoon Park (2)", AppDriver.text(info, R.id.note_receiver_name_text));
		AppDriver.tap(info, R.id.note_receiver_see_more_receiver_button);
		NoteReceiverListActivity receivers = AppDriver.follow(NoteReceiverListActivity.class);
		ListView list = (ListView) receivers.findViewById(R.id.note_receiver_listview);
		AppDriver.waitFor(list, "Yuna Choi");
		assertEquals("수신 확인 1 / 2", AppDriver.text(receivers, R.id.note_receiver_list_title));
		String rows = AppDriver.texts(list);
		// (?s) lets .* match across newlines, so any read time after the year is accepted before
		// the second row.
		assertTrue(rows, rows.matches("(?s)Jihoon Park 읽음 \\d{4}년 .*\nYuna Choi 안 읽음 \n"));

		// 받는 사람을 누르면 그 사람의 프로필
		AppDriver.tapRow(list, "Yuna Choi");
		ProfileActivity profile = AppDriver.follow(ProfileActivity.class);
		// The profile gets the member as the member_info Parcelable extra, and its id includes the
		// domain.
		assertEquals("choi@examplecorp", ((EmployeeInfoParcel) profile.getIntent().getParcelableExtra("member_info")).getId());
	}
}
