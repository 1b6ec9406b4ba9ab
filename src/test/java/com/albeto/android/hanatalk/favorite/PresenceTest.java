/*
 * Checks that another user's presence reaches the favorites list. After logging in, the test
 * creates a Peer as a second user and watches the first group row and the member row under it
 * change. The same peer then sends a nickname change and an away status, and finally closes. Each
 * step is awaited through AppDriver, which polls either the list's text or the member's icon.
 */
package com.albeto.android.hanatalk.favorite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.Peer;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.constants.StatusConstants;
import com.albeto.android.hanatalk.login.data.SetStatusRequestPacket;
import com.albeto.android.hanatalk.settings.data.NicknameChangedRequestPacket;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PresenceTest {

	@Before
	public void install() throws Exception {
		AppDriver.install();
	}

	@Test
	public void anotherUsersStateAndNicknameShowUpInTheFavorites() throws Exception {
		MainTabActivity tabs = AppDriver.login("kim", "kim1234");
		Activity favorites = tabs.getCurrentActivity();
		final ExpandableListView list = (ExpandableListView) favorites.findViewById(R.id.favorite_expandable_layout);
		// Before the peer exists the group counts 0 of 1 online. The expected text gives the group
		// row and then the member row, split by a newline.
		AppDriver.waitFor(list, "인사팀 0/1 \nSeoyeon Lee 서연 ");

		// Creating the Peer is the only step before the wait, and it alone raises the count to
		// 1/1.
		Peer lee = new Peer("lee");
		AppDriver.waitFor(list, "인사팀 1/1 ");
		assertEquals(R.drawable.ic_state1, stateIcon(list));

		NicknameChangedRequestPacket nickname = new NicknameChangedRequestPacket();
		nickname.setNickname("회의 중");
		lee.send(nickname);
		AppDriver.waitFor(list, "Seoyeon Lee 회의 중 ");

		SetStatusRequestPacket away = new SetStatusRequestPacket();
		away.setStatus(StatusConstants.STATE_AWAY);
		lee.send(away);
		// The drawable is polled rather than text, because the away status is checked only through
		// the icon. The wait lasts up to 20000 ms.
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return stateIcon(list) == R.drawable.ic_state2;
			}
		}, 20000);

		lee.close();
		AppDriver.waitFor(list, "인사팀 0/1 ");
		assertEquals(R.drawable.ic_state7, stateIcon(list));
	}

	/**
	 * Returns the resource id that the first member row's icon drawable was created from. Child 1
	 * is the row directly under the group header at child 0.
	 */
	private static int stateIcon(ExpandableListView list) {
		return shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.child_user_icon)).getDrawable()).getCreatedFromResId();
	}
}
