/*
 * Drives the employee picker end to end under Robolectric, reached from a favorite's row menu
 * either as a note's receiver list or as a chat room's invite list. Each test logs in through
 * AppDriver, ticks people by tapping rows found by their visible text, and reads the outcome back
 * on the screen that opened the picker. fromFavorite, row and check locate rows by the names they
 * show, so every step depends on the fixture names being rendered. selectAll walks the
 * organisation tree one tap per level before pressing the group's select-all control. install runs
 * before each test, so no test sees another's app state.
 */
package com.albeto.android.hanatalk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.Peer;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.chat.ui.ChatListActivity;
import com.albeto.android.hanatalk.common.ui.EmployeeSelectActivity;
import com.albeto.android.hanatalk.note.ui.NoteWritingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

	@Before
	public void install() throws Exception {
		AppDriver.install();
	}

	/** From a favorite's right menu (0 talk, 1 note) to the screen it opens. */
	private static <T extends Activity> T fromFavorite(String name, int menu, Class<T> screen) {
		// The favorites list is looked up on whatever tab activity is current right after login.
		ListView favorites = (ListView) AppDriver.login("kim", "kim1234").getCurrentActivity().findViewById(R.id.favorite_expandable_layout);
		// The tap is only made once waitFor has returned for the name, so the row is laid out when
		// tapRow looks for it.
		AppDriver.waitFor(favorites, name);
		AppDriver.tapRow(favorites, name);
		// A menu of 0 clicks the talk item and any other value clicks the note item; both are
		// found inside the row that tapRow has just opened.
		row(favorites, name).findViewById(menu == 0 ? R.id.talk_tv : R.id.note_tv).performClick();
		return AppDriver.follow(screen);
	}

	/**
	 * Scans only the children the list has laid out, not every adapter item, and returns the first
	 * one whose texts contain the name; because the match is a substring match, a name contained
	 * in another name can hit the earlier row.
	 */
	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppDriver.texts(list.getChildAt(i)).contains(name)) {
				return list.getChildAt(i);
			}
		}
		// Throwing AssertionError fails the calling test instead of returning null.
		throw new AssertionError("no row " + name);
	}

	private static CheckBox check(ListView list, String name) {
		// The cast assumes the row's layout holds this checkbox; rows without it make findViewById
		// return null here.
		return (CheckBox) row(list, name).findViewById(R.id.note_receive_list_child_check);
	}

	/** Down the organisation tree of the picker, then its select-all box. */
	private static void selectAll(EmployeeSelectActivity picker, String... path) {
		AppDriver.tap(picker, R.id.note_employee_search_group);
		ListView tree = (ListView) picker.findViewById(R.id.note_receive_select_organization_group_list);
		for (String department : path) {
			// Each department is waited for before it is tapped, because the next level is only
			// listed after the previous tap.
			AppDriver.waitFor(tree, department);
			AppDriver.tapRow(tree, department);
		}
		// The header must show the last department before select-all is pressed; otherwise the box
		// could select a level above the intended team.
		AppDriver.waitFor(picker.findViewById(R.id.note_receive_select_organization_group_name), path[path.length - 1]);
		AppDriver.tap(picker, R.id.note_receive_select_organization_group_select);
	}

	/** Note mode: the earlier receiver stays picked and fixed; names start at the left; picks add up to at most 50; cc apart from to. */
	@Test
	public void noteReceiversAreKeptLimitedTo50AndCcApart() throws Exception {
		// Opening the note from this favorite makes her the note's earlier receiver, which the
		// picker then shows checked and disabled.
		NoteWritingActivity note = fromFavorite("Seoyeon Lee", 1, NoteWritingActivity.class);
		AppDriver.tap(note, R.id.note_add_employee);
		EmployeeSelectActivity picker = AppDriver.follow(EmployeeSelectActivity.class);
		ListView favorites = (ListView) picker.findViewById(R.id.note_receive_favorite_list);
		AppDriver.waitFor(favorites, "Seoyeon Lee");
		assertTrue(check(favorites, "Seoyeon Lee").isChecked());
		assertFalse(check(favorites, "Seoyeon Lee").isEnabled());

		selectAll(picker, "Management Support Division", "Customer Support Team");
		// presence is hidden in note mode; the name still starts at the row's left
		View person = row((ListView) picker.findViewById(R.id.note_receive_select_organization_group_list), "Minseo Kang");
		assertTrue(person.findViewById(R.id.child_name_text).getLeft() < person.getWidth() / 2);
		AppDriver.tap(picker, R.id.note_box_employee_add_button);
		AppDriver.backWithResult(picker);
		// The count label on the note screen is read after the picker returns its result.
		assertEquals("23", AppDriver.text(note, R.id.note_box_write_employee_count));

		AppDriver.tap(note, R.id.note_add_employee);
		picker = AppDriver.follow(EmployeeSelectActivity.class);
		selectAll(picker, "Technology Division", "Quality Assurance Team");
		AppDriver.tap(picker, R.id.note_box_employee_add_button);
		// A second team on top of the first goes past the limit, so the add button shows the limit
		// dialog and the picker stays open.
		assertEquals("받는 사람은 50명까지 선택할 수 있습니다.", AppDriver.dialogMessage(5000));
		assertFalse(picker.isFinishing());
		AppDriver.press(DialogInterface.BUTTON_POSITIVE);
		// Cancelling and going back drops the second team, which is why the to-count is still 23
		// at the end.
		AppDriver.tap(picker, R.id.cancel_button);
		AppDriver.back();

		// cc has a selection of its own
		AppDriver.tap(note, R.id.note_add_employee_cc);
		picker = AppDriver.follow(EmployeeSelectActivity.class);
		favorites = (ListView) picker.findViewById(R.id.note_receive_favorite_list);
		AppDriver.waitFor(favorites, "Seoyeon Lee");
		// In the cc picker the to-receiver is enabled, showing that cc keeps its own selection.
		assertTrue(check(favorites, "Seoyeon Lee").isEnabled());
		// a pick among the search results is let go when the search text is cleared
		AppDriver.type(picker, R.id.note_box_search_text, "Park");
		ListView results = (ListView) picker.findViewById(R.id.messagae_receive_search_list);
		AppDriver.waitFor(results, "Jihoon Park");
		AppDriver.tapRow(results, "Jihoon Park");
		AppDriver.tap(picker, R.id.note_search_text_delete_button);
		// Clearing the search text asks for confirmation; the positive button accepts it, and the
		// picker stays open.
		AppDriver.press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(picker.isFinishing());
		favorites = (ListView) picker.findViewById(R.id.note_receive_favorite_list);
		AppDriver.waitFor(favorites, "Jihoon Park");
		// The pick made among the search results is not carried over to the favorites list.
		assertFalse(check(favorites, "Jihoon Park").isChecked());
		AppDriver.tapRow(favorites, "Jihoon Park");
		AppDriver.tap(picker, R.id.note_box_employee_add_button);
		AppDriver.backWithResult(picker);
		assertEquals("1", AppDriver.text(note, R.id.note_box_write_employee_count_cc));
		assertEquals("23", AppDriver.text(note, R.id.note_box_write_employee_count));
	}

	/** Chat mode: presence shows, offline people cannot be picked; the picks are invited. */
	@Test
	public void chatInviteeMustBeOnline() throws Exception {
		// Only these two people get a connected peer; the person tapped without one is the one
		// whose box stays unchecked.
		Peer lee = new Peer("lee");
		Peer park = new Peer("park");
		final ChatListActivity room = fromFavorite("Seoyeon Lee", 0, ChatListActivity.class);
		// Waits for the room's progress to disappear, so the invite menu is used only after the
		// room has loaded.
		AppDriver.idleUntil(new AppDriver.Condition() {
			public boolean holds() {
				return room.findViewById(R.id.progress).getVisibility() == View.GONE;
			}
		}, 15000);
		room.onContextItemSelected(new RoboMenuItem(R.id.menu_invite));
		EmployeeSelectActivity picker = AppDriver.follow(EmployeeSelectActivity.class);
		ListView favorites = (ListView) picker.findViewById(R.id.note_receive_favorite_list);
		// The group header is waited for because the favorites rows fill in after the picker
		// opens.
		AppDriver.waitFor(favorites, "기술본부");
		AppDriver.tapRow(favorites, "Yuna Choi");
		assertFalse(check(favorites, "Yuna Choi").isChecked());
		AppDriver.tapRow(favorites, "Jihoon Park");
		assertTrue(check(favorites, "Jihoon Park").isChecked());

		AppDriver.tap(picker, R.id.note_box_employee_add_button);
		AppDriver.backWithResult(picker);
		// The title's member count rises to three once the invite goes through.
		AppDriver.waitFor(room.findViewById(R.id.title_bar_text), "(3)");
		lee.close();
		park.close();
	}
}
