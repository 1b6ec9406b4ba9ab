/*
 * Checks two search rules on the people screens: a search with no match shows a not-found message,
 * and presence subscriptions for people listed by the organisation search end when that search is
 * closed. idleUntilState polls the client's session state for one id until its online-ness
 * matches. After the search closes, the test waits for the backend to stop the watch, then has the
 * watched peer set away and disconnect, and checks that the client still holds its earlier online
 * state.
 */
package com.albeto.android.hanatalk.favorite;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.Peer;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.constants.StatusConstants;
import com.albeto.android.hanatalk.favorite.ui.EmployeeSearchActivity;
import com.albeto.android.hanatalk.login.SessionStateUpdater;
import com.albeto.android.hanatalk.login.data.SetStatusRequestPacket;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PeopleRulesTest {

	@Before
	public void install() throws Exception {
		AppDriver.install();
	}

	private static void idleUntilState(final String id, final boolean online) {
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				// A state of 0 counts as offline here; any other value counts as online.
				return (SessionStateUpdater.getInstance().getState(id) != 0) == online;
			}
		}, 20000);
	}

	/**
	 * Searches without a match say so; the favorites' search text goes on to the organisation
	 * search; its people's states come while it is open (1282, group -3) and stop when it closes (1283).
	 */
	@Test
	public void searchesSayNotFoundAndTheirStateSubscriptionEndsWithThem() throws Exception {
		MainTabActivity tabs = AppDriver.login("kim", "kim1234");
		Activity favorites = tabs.getCurrentActivity();
		AppDriver.waitFor(favorites.findViewById(R.id.favorite_expandable_layout), "Seoyeon Lee");
		AppDriver.type(favorites, R.id.favorite_employee_search_text, "없는 사람");
		AppDriver.waitFor(favorites.findViewById(R.id.favorite_not_found_in_search_layout), "검색 결과가 없습니다.");
		// The organisation search opens with the favorites' text, so it shows the same not-found
		// message without any new typing.
		AppDriver.tap(favorites, R.id.favorite_employee_search_button);
		EmployeeSearchActivity search = AppDriver.follow(EmployeeSearchActivity.class);
		AppDriver.waitFor(search.findViewById(R.id.note_receive_search_not_found_layout), "검색 결과가 없습니다.");

		AppDriver.type(search, R.id.search_employee_text, "Haneul");
		AppDriver.tap(search, R.id.search_button);
		AppDriver.waitFor(search.findViewById(R.id.note_receive_select_organization_search), "Haneul Jung");
		// The peer connects only after the results are shown, so the online state must come
		// through the search's subscription.
		Peer jung = new Peer("jung");
		idleUntilState("jung@examplecorp", true);

		AppDriver.tap(search, R.id.cancel_bt);
		AppDriver.back();
		// The status change is sent only after the backend no longer links the two ids, so any
		// update it triggers would have to bypass the ended subscription.
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return !Backend.watches("kim@examplecorp", "jung@examplecorp");
			}
		}, 20000);
		SetStatusRequestPacket away = new SetStatusRequestPacket();
		away.setStatus(StatusConstants.STATE_AWAY);
		jung.send(away);
		jung.close();
		// A fixed one-second idle gives incoming packets time to be handled before the state is
		// read.
		final long end = System.currentTimeMillis() + 1000;
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return System.currentTimeMillis() > end;
			}
		}, 5000);
		// The stored state still maps to online, because no status change arrived after the
		// subscription ended.
		assertEquals(StatusConstants.STATE_ONLINE, StatusConstants.getPcState(SessionStateUpdater.getInstance().getState("jung@examplecorp")));
	}
}
