/*
 * Opens the note writer for a user whose notes exceed her capacity and expects the full-capacity
 * popup. Confirming the popup must finish the writer.
 */
package com.albeto.android.hanatalk.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.note.ui.NoteWritingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteCapacityTest {

	@Before
	public void install() throws Exception {
		AppDriver.install();
	}

	@Test
	public void aFullNoteCapacityClosesTheWriter() {
		// choi's capacity is smaller than her notes
		NoteWritingActivity writer = NoteDriver.write(NoteDriver.noteTab("choi"), R.id.note_box_write_button);
		// The popup appears after the writer has opened, so the writer returned by the helper is
		// the screen that must close.
		assertEquals("쪽지 용량이 가득 찼습니다.", AppDriver.dialogMessage(10000));
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(writer.isFinishing());
	}
}
