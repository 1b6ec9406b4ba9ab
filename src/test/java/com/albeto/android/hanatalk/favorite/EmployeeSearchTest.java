package com.albeto.android.hanatalk.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.chat.ui.ChatListActivity;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.constants.TabConstants;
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
		AppDriver.idleUntilShown(list, text);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppDriver.shown(list.getChildAt(i)).contains(text)) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void browseTheTreeSearchWithSeeMoreAndActOnAPerson() throws Exception {
		AppDriver.Peer lee = new AppDriver.Peer("lee");
		MainTabActivity tabs = AppDriver.login("kim", "kim1234");
		Activity favorites = AppDriver.tab(tabs, R.id.tab_1_btn, TabConstants.FAVORITE_TAG);
		AppDriver.tap(favorites, R.id.favorite_employee_search_button);
		EmployeeSearchActivity search = AppDriver.follow(EmployeeSearchActivity.class);

		// down the tree to a team: its people with their presence
		ListView tree = (ListView) search.findViewById(R.id.note_receive_select_organization_group_list);
		tapRow(tree, "Management Support Division");
		tapRow(tree, "Human Resources Team");
		AppDriver.idleUntilShown(tree, "Seoyeon Lee");
		assertTrue(AppDriver.shown(tree).matches("Minjun Kim\n과장\n \\| \nHuman Resources Team\n\nSeoyeon Lee\n대리\n \\| \nHuman Resources Team\n\n"));
		ImageView state = (ImageView) tree.getChildAt(1).findViewById(R.id.note_receiver_state_icon);
		assertEquals(R.drawable.ic_state1, shadowOf(state.getDrawable()).getCreatedFromResId());

		// a person -> menu popup -> talk
		tapRow(tree, "Seoyeon Lee");
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.shown(menu.getWindow().getDecorView()).startsWith("Seoyeon Lee\n서연\n대화\n쪽지\n프로필\n"));
		menu.findViewById(R.id.menu_popup_talk_button).performClick();
		Intent chat = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(ChatListActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("lee@examplecorp", ((EmployeeInfoParcel) chat.getParcelableArrayListExtra("room_members").get(0)).getId());

		// back goes up a level
		back(search);
		AppDriver.idleUntilShown(tree, "Customer Support Team");
		assertTrue(AppDriver.shown(tree).startsWith("Human Resources Team\nFinance Team\nCustomer Support Team\n"));

		// keyword search, 20 a page, then the rest
		AppDriver.type(search, R.id.search_employee_text, "고객");
		AppDriver.tap(search, R.id.search_button);
		ListView results = (ListView) search.findViewById(R.id.note_receive_select_organization_search);
		AppDriver.idleUntilShown(results, "Customer Support Team");
		assertEquals(21, results.getAdapter().getCount());
		results.setSelection(20);
		AppDriver.idleUntilShown(results, "2개 더 보기");
		results.findViewById(R.id.view_more_text).performClick();
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return results.getAdapter().getCount() == 23;
			}
		}, 20000);
		results.setSelection(22);
		AppDriver.idleUntilShown(results, "Naeun Baek");
		assertEquals(View.VISIBLE, results.findViewById(R.id.centered_go_to_top_layout).getVisibility());
		lee.close();
	}
}
