package com.albeto.android.hanatalk.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.constants.TabConstants;
import com.albeto.android.hanatalk.note.ui.NoteBoxListActivity;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class TabBadgesTest {

	@Test
	public void theTabsShowTheUnreadNoteAndNoticeBadgesAndSwitch() throws Exception {
		AppDriver.install();
		Backend.sendNote("lee", "kim", "회의 자료");
		Backend.sendNote("park", "kim", "주간 보고");

		final MainTabActivity tabs = AppDriver.login("kim", "kim1234");
		final TextView notes = (TextView) tabs.findViewById(R.id.tab_3_badge);
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return notes.getVisibility() == View.VISIBLE;
			}
		}, 10000);
		// the four unread notes of the data file and the two new ones
		assertEquals("6", notes.getText().toString());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.tab_4_badge).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.tab_2_badge).getVisibility());

		assertTrue(AppDriver.tab(tabs, R.id.tab_3_btn, TabConstants.NOTE_TAG) instanceof NoteBoxListActivity);
		assertEquals(TabConstants.NOTE, tabs.getTabHost().getCurrentTab());
	}
}
