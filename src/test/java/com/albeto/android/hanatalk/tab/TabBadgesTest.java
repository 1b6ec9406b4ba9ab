/*
 * Puts two notes and two chat lines in kim's way while he is logged out, then logs in and checks
 * the note, chat and settings tab badges. It then opens the note tab, reads one note, and closes
 * the screens back to the box list. The note badge must fall by one.
 */
package com.albeto.android.hanatalk.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.Peer;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.constants.TabConstants;
import com.albeto.android.hanatalk.note.ui.NoteBoxListActivity;
import com.albeto.android.hanatalk.note.ui.NoteInfoActivity;
import com.albeto.android.hanatalk.note.ui.NoteListActivity;
import com.albeto.android.hanatalk.packet.PacketConstants;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class TabBadgesTest {

	/** Lets the app run until the badge shows the count. */
	private static void waitForBadge(final TextView badge, final String count) {
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals(count);
			}
		}, 10000);
	}

	@Test
	public void theTabsShowTheUnreadChatNoteAndNoticeBadgesAndSwitch() throws Exception {
		AppDriver.install();
		Backend.sendNote("lee", "kim", "회의 자료");
		Backend.sendNote("park", "kim", "주간 보고");
		// two lines to kim while he is logged out
		Peer cs01 = new Peer("cs01");
		// Each line is sent only after the result for the previous one has arrived, so both lines
		// have been sent before the login.
		int room = cs01.openRoom("kim@examplecorp");
		cs01.say(room, "안녕하세요", 1);
		cs01.await(PacketConstants.CMD_SEND_MESSAGE_RESULT);
		cs01.say(room, "문의 드릴 게 있어요", 1);
		cs01.await(PacketConstants.CMD_SEND_MESSAGE_RESULT);

		MainTabActivity tabs = AppDriver.login("kim", "kim1234");
		// the four unread notes of the data file and the two new ones; the chat count of the login
		TextView notes = (TextView) tabs.findViewById(R.id.tab_3_badge);
		// The 4 unread notes of the data plus the 2 sent above give 6.
		waitForBadge(notes, "6");
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.tab_4_badge).getVisibility());
		// The chat badge counts the two lines cs01 sent.
		assertEquals("2", AppDriver.text(tabs, R.id.tab_2_badge));
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.tab_2_badge).getVisibility());

		Activity boxes = AppDriver.tab(tabs, R.id.tab_3_btn, TabConstants.NOTE_TAG);
		assertTrue(boxes instanceof NoteBoxListActivity);
		assertEquals(TabConstants.NOTE, tabs.getTabHost().getCurrentTab());

		// a note read: the boxes and the badge count one less
		ListView boxList = (ListView) boxes.findViewById(R.id.note_box_list);
		AppDriver.waitFor(boxList, "Inbox");
		AppDriver.tapRow(boxList, "Inbox");
		Activity inbox = AppDriver.follow(NoteListActivity.class);
		ListView list = (ListView) inbox.findViewById(R.id.note_listview);
		AppDriver.waitFor(list, "회의 자료");
		AppDriver.tapRow(list, "회의 자료");
		AppDriver.waitFor(AppDriver.follow(NoteInfoActivity.class).findViewById(R.id.titlebar_in), "회의 자료");
		// Closes the note and then the inbox. The second back must land on the same box list
		// activity, not a new one.
		AppDriver.top().finish();
		AppDriver.back().finish();
		assertSame(boxes, AppDriver.back());
		// Reading one note lowers the badge from 6 to 5.
		waitForBadge(notes, "5");
	}
}
