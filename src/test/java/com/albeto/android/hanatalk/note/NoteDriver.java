package com.albeto.android.hanatalk.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.ListView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.constants.TabConstants;
import com.albeto.android.hanatalk.note.ui.NoteBoxListActivity;
import com.albeto.android.hanatalk.note.ui.NoteInfoActivity;
import com.albeto.android.hanatalk.note.ui.NoteListActivity;
import com.albeto.android.hanatalk.note.ui.NoteWritingActivity;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

/** Steps the note tests share: the note tab, a box, a note of a list, the writer. */
final class NoteDriver {

	private NoteDriver() {
	}

	/** Logs in and opens the note tab. */
	static NoteBoxListActivity noteTab(String user) {
		MainTabActivity tabs = AppDriver.login(user, user + "1234");
		NoteBoxListActivity boxes = (NoteBoxListActivity) AppDriver.tab(tabs, R.id.tab_3_btn, TabConstants.NOTE_TAG);
		AppDriver.waitFor(boxes.findViewById(R.id.note_box_list), "Sent");
		return boxes;
	}

	/** Logs in and opens a box from the note tab. */
	static NoteListActivity openBox(String user, String box) {
		AppDriver.tapRow((ListView) noteTab(user).findViewById(R.id.note_box_list), box);
		return AppDriver.follow(NoteListActivity.class);
	}

	static ListView list(Activity notes) {
		return (ListView) notes.findViewById(R.id.note_listview);
	}

	static NoteInfoActivity openNote(Activity notes, String title) {
		AppDriver.waitFor(list(notes), title);
		AppDriver.tapRow(list(notes), title);
		NoteInfoActivity info = AppDriver.follow(NoteInfoActivity.class);
		AppDriver.waitFor(info.findViewById(R.id.titlebar_in), title);
		return info;
	}

	/** Taps a button that opens the writer. */
	static NoteWritingActivity write(Activity from, int button) {
		AppDriver.tap(from, button);
		return AppDriver.follow(NoteWritingActivity.class);
	}

	/** A list's first page of 20 and its "see more" for the last three of 23. */
	static void seeMore(Activity activity, ListView list, String last) {
		assertEquals(20, list.getAdapter().getCount() - 1);
		list.setSelection(19);
		AppDriver.waitFor(list, "3개 더 보기");
		AppDriver.tap(activity, R.id.loading_text);
		AppDriver.waitFor(list, last);
		assertEquals(23, list.getAdapter().getCount() - 1);
		assertFalse(AppDriver.texts(list).contains("더 보기"));
	}

	/** Sends from the writer and waits until it closes. */
	static void send(Activity writer) {
		AppDriver.tap(writer, R.id.note_send_button);
		AppDriver.idleUntil(finished(writer), 10000);
	}

	static AppDriver.Condition finished(final Activity activity) {
		return new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return activity.isFinishing();
			}
		};
	}
}
