/*
 * Checks the favorites tab after login: groups shown with online/total counts, member rows with
 * nickname, position, team and work status, the text search that swaps the grouped list for a
 * result list, and the row menu whose talk and profile items start a chat room and the profile
 * screen. A peer is connected first, so one favorite counts as online. After the visits the tab
 * gains a recent-chat group at the top.
 */
package com.albeto.android.hanatalk.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.Peer;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.chat.ui.ChatListActivity;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.favorite.ui.FavoriteActivity;
import com.albeto.android.hanatalk.settings.ui.ProfileActivity;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

	@Before
	public void install() throws Exception {
		AppDriver.install();
	}

	@Test
	public void favoritesShowGroupsWithOnlineCountsSearchAndRowActions() throws Exception {
		Peer lee = new Peer("lee");
		MainTabActivity tabs = AppDriver.login("kim", "kim1234");
		FavoriteActivity favorites = (FavoriteActivity) tabs.getCurrentActivity();
		ExpandableListView list = (ExpandableListView) favorites.findViewById(R.id.favorite_expandable_layout);

		// The "1/1" count appears only once presence has arrived, so the whole text is read after
		// it shows.
		AppDriver.waitFor(list, "1/1");
		String shown = AppDriver.texts(list);
		// groups with online/total; a member with nickname, position | team | work status
		assertTrue(shown, shown.startsWith("인사팀 1/1 \nSeoyeon Lee 서연 대리  |  Human Resources Team  |  근무중 \n기술본부 0/2 \nJihoon Park "));

		AppDriver.type(favorites, R.id.favorite_employee_search_text, "지훈");
		View results = favorites.findViewById(R.id.favorite_search_list);
		AppDriver.waitFor(results, "Jihoon Park");
		assertFalse(AppDriver.texts(results).contains("Seoyeon Lee"));
		// Clearing the search text brings the grouped list back.
		AppDriver.tap(favorites, R.id.favorite_search_text_delete_button);
		assertEquals(View.VISIBLE, list.getVisibility());

		// a tap on 이서연 shows the row's menu: talk opens a chat room with her, profile her profile
		View row = list.getChildAt(1);
		list.performItemClick(row, 1, list.getItemIdAtPosition(1));
		assertEquals(View.VISIBLE, row.findViewById(R.id.swipe_menu_ll).getVisibility());
		row.findViewById(R.id.talk_tv).performClick();
		// The talk item's intent is only inspected, so the activity that follows next is the
		// profile screen.
		Intent chat = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(ChatListActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("lee@examplecorp", ((EmployeeInfoParcel) chat.getParcelableArrayListExtra("room_members").get(0)).getId());
		row.findViewById(R.id.profile_tv).performClick();
		ProfileActivity profile = AppDriver.follow(ProfileActivity.class);
		assertEquals("lee@examplecorp", ((EmployeeInfoParcel) profile.getIntent().getParcelableExtra("member_info")).getId());

		// back on the tab, the chat partner is in the recent group
		profile.finish();
		AppDriver.back();
		AppDriver.waitFor(list, "최근 대화 상대");
		// The recent group is listed first, ahead of the groups checked at the start.
		assertTrue(AppDriver.texts(list), AppDriver.texts(list).startsWith("최근 대화 상대 1/1 \nSeoyeon Lee "));
		lee.close();
	}
}
