/*
 * Exercises the organisation search screen opened from the favorites tab: browsing the department
 * tree with presence icons, a person's popup menu, the back key going up a level, and keyword
 * search paged with a "view more" row. tapRow waits for a row's text before tapping it, back sends
 * a real key press to the activity, and spins looks through the view tree for a visible
 * ProgressBar. A peer is connected before login so one listed person shows as present, and it is
 * closed at the end.
 */
package com.albeto.android.hanatalk.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.Peer;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.chat.ui.ChatListActivity;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.favorite.ui.EmployeeSearchActivity;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EmployeeSearchTest {

	@Before
	public void install() throws Exception {
		AppDriver.install();
	}

	private static void tapRow(ListView list, String text) {
		AppDriver.waitFor(list, text);
		AppDriver.tapRow(list, text);
	}

	private static void back(Activity activity) {
		// Down and up are both dispatched so the activity's own key handling runs, rather than
		// going through AppDriver.back.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** A spinner shows in the view. */
	private static boolean spins(View view) {
		// isShown also requires every ancestor to be visible; the loop ORs in each child's result,
		// so any visible spinner anywhere below makes the result true.
		boolean spins = view instanceof ProgressBar && view.isShown();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			spins |= spins(((ViewGroup) view).getChildAt(i));
		}
		return spins;
	}

	@Test
	public void browseTheTreeSearchWithSeeMoreAndActOnAPerson() throws Exception {
		Peer lee = new Peer("lee");
		MainTabActivity tabs = AppDriver.login("kim", "kim1234");
		Activity favorites = tabs.getCurrentActivity();
		AppDriver.tap(favorites, R.id.favorite_employee_search_button);
		EmployeeSearchActivity search = AppDriver.follow(EmployeeSearchActivity.class);

		// down the tree to a team: its people with their presence
		ListView tree = (ListView) search.findViewById(R.id.note_receive_select_organization_group_list);
		tapRow(tree, "Management Support Division");
		tapRow(tree, "Human Resources Team");
		AppDriver.waitFor(tree, "Seoyeon Lee");
		// Once the team's people are listed, no loading spinner may remain anywhere in the window.
		assertFalse(spins(search.getWindow().getDecorView()));
		assertEquals("Minjun Kim 과장  |  Human Resources Team  \nSeoyeon Lee 대리  |  Human Resources Team  \n", AppDriver.texts(tree));
		// Child 1 is the second row, the person with a connected peer.
		ImageView state = (ImageView) tree.getChildAt(1).findViewById(R.id.note_receiver_state_icon);
		assertEquals(R.drawable.ic_state1, shadowOf(state.getDrawable()).getCreatedFromResId());

		// a person -> menu popup -> talk
		tapRow(tree, "Seoyeon Lee");
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.texts(menu.getWindow().getDecorView()).startsWith("Seoyeon Lee 서연 대화 쪽지 프로필 "));
		menu.findViewById(R.id.menu_popup_talk_button).performClick();
		// Only the intent is checked here; the chat room is not actually started.
		Intent chat = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(ChatListActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("lee@examplecorp", ((EmployeeInfoParcel) chat.getParcelableArrayListExtra("room_members").get(0)).getId());

		// back goes up a level
		back(search);
		AppDriver.waitFor(tree, "Customer Support Team");
		assertEquals("Human Resources Team \nFinance Team \nCustomer Support Team \n", AppDriver.texts(tree));

		// keyword search, 20 a page, then the rest
		AppDriver.type(search, R.id.search_employee_text, "고객");
		AppDriver.tap(search, R.id.search_button);
		ListView results = (ListView) search.findViewById(R.id.note_receive_select_organization_search);
		AppDriver.waitFor(results, "Customer Support Team");
		// 21 rows is one page of 20 results plus the "view more" row.
		assertEquals(21, results.getAdapter().getCount());
		// Scrolling to the last position lays out that row, since findViewById on the list only
		// finds children it has laid out.
		results.setSelection(20);
		AppDriver.waitFor(results, "2개 더 보기");
		results.findViewById(R.id.view_more_text).performClick();
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				// 23 is the 22 results plus the "view more" row, which is still counted after the
				// rest are loaded.
				return results.getAdapter().getCount() == 23;
			}
		}, 20000);
		results.setSelection(22);
		AppDriver.waitFor(results, "Naeun Baek");
		assertEquals(View.VISIBLE, results.findViewById(R.id.centered_go_to_top_layout).getVisibility());
		lee.close();
	}
}
