/*
 * Tests room membership through the app's UI against peers logged in on the backend. Static
 * helpers open the attendees screen and wait until a given member shows the ic_state1 icon, find a
 * member's row by id, and tap a row and a button of its popup. One test starts a 1:1 chat from
 * that popup and finds it again in the chat tab. The other invites members from both sides and
 * checks join notices, counts, state icons and the popup's profile and note actions.
 */
package com.albeto.android.hanatalk.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.Peer;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.chat.data.EmployeeJoinedReceivePacket;
import com.albeto.android.hanatalk.chat.data.InviteesSendPacket;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.common.ui.EmployeeSelectActivity;
import com.albeto.android.hanatalk.constants.TabConstants;
import com.albeto.android.hanatalk.packet.PacketConstants;
import com.albeto.android.hanatalk.settings.ui.ProfileActivity;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatMembersTest {

	@Before
	public void install() throws Exception {
		AppDriver.install();
	}

	/** The attendees of the room, once they show the member online. */
	static ListView attendees(ChatListActivity room, final String id) {
		// The menu item goes straight to the room's context-menu handler, which starts the
		// attendees activity followed next.
		room.onContextItemSelected(new RoboMenuItem(R.id.menu_attendance));
		final ListView list = (ListView) AppDriver.follow(ChatRoomAttendeesActivity.class).findViewById(R.id.room_attendance_list);
		AppDriver.idleUntil(new AppDriver.Condition() {
			public boolean holds() {
				// The row is rebuilt from the adapter on each check, so a presence change shows
				// without waiting for the list to redraw.
				View row = list.getAdapter().getView(position(list, id), null, list);
				// getCreatedFromResId gives the drawable resource the icon was made from, so it
				// compares with R ids.
				int icon = shadowOf(((ImageView) row.findViewById(R.id.item_state)).getDrawable()).getCreatedFromResId();
				return icon == R.drawable.ic_state1;
			}
		}, 10000);
		return list;
	}

	static int position(ListView list, String id) {
		// Linear scan: the first row whose id matches wins, and -1 comes back when none does.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (id.equals(((EmployeeInfoParcel) list.getAdapter().getItem(i)).getId())) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the member in the attendees and the popup's button. */
	static void popup(ListView attendees, String id, int button) {
		// The click passes no view, so only the position reaches the item-click listener.
		attendees.performItemClick(null, position(attendees, id), 0);
		// The button is looked up in the most recently shown dialog, which the click above opened.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** A 1:1 chat started from the menu popup of an online member makes a new room, which the tab then opens again. */
	@Test
	public void chatFromTheMenuPopupStartsARoomTheTabReopens() throws Exception {
		// This peer is only logged in so that the member shows online; Peer's ALIVE list keeps it
		// reachable.
		new Peer("jung");
		Peer lee = new Peer("lee");
		ChatListActivity group = ChatRoomTest.openRoom(lee.openRoom("kim@examplecorp", "jung@examplecorp"));

		popup(attendees(group, "jung@examplecorp"), "jung@examplecorp", R.id.menu_popup_talk_button);
		ChatListActivity single = AppDriver.follow(ChatListActivity.class);
		// The new room's title is the member's display name, not the id.
		assertEquals("Haneul Jung", AppDriver.text(single, R.id.title_bar_text));
		ChatRoomTest.waitFor(ChatRoomTest.loaded(single));
		AppDriver.type(single, R.id.chat_input, "따로 여쭤볼 게 있어요");
		AppDriver.tap(single, R.id.chat_send);
		ChatRoomTest.waitFor(ChatRoomTest.sent(single, 0));
		AppDriver.tap(single, R.id.title_bar_left_button);

		// 뒤로 (대화 상대, 그룹 방) 탭까지: 새 1:1 방이 있고, 다시 열면 보낸 메시지가 있다
		while (!(AppDriver.back() instanceof ChatRoomListActivity)) {
			AppDriver.top().onBackPressed();
		}
		ListView rooms = ChatRoomTest.tabList();
		int position = -1;
		for (int i = 0; i < rooms.getAdapter().getCount(); i++) {
			ChatRoomListItem item = (ChatRoomListItem) rooms.getAdapter().getItem(i);
			// The loop keeps the last row of type 1 with that member id; without a match position
			// stays -1.
			position = item.mType == 1 && "jung@examplecorp".equals(item.mMemberId) ? i : position;
		}
		rooms.performItemClick(null, position, 0);
		ChatListActivity reopened = AppDriver.follow(ChatListActivity.class);
		ChatRoomTest.waitFor(ChatRoomTest.loaded(reopened));
		assertEquals("따로 여쭤볼 게 있어요", AppDriver.text(ChatRoomTest.row(reopened, 0), R.id.chat_message));
	}

	/** Members invited through the picker (chat mode) join on both sides; attendees show presence and lead to profile and note. */
	@Test
	public void invitedMembersJoinOnBothSides() throws Exception {
		Peer lee = new Peer("lee");
		// Both peers only need to be online: one is invited through the picker, the other later by
		// the room's creator.
		new Peer("park");
		new Peer("cs01");
		// The room's third member never logs in, so its row later shows a different icon and its
		// popup's talk button is off.
		int roomId = lee.openRoom("kim@examplecorp", "choi@examplecorp");
		MainTabActivity tabs = AppDriver.login("kim", "kim1234");
		// the favorites (the picker's first list) as the favorites tab keeps them
		AppDriver.waitFor(AppDriver.tab(tabs, R.id.tab_1_btn, TabConstants.FAVORITE_TAG).findViewById(R.id.favorite_expandable_layout), "1/2");
		ListView rooms = ChatRoomListTest.chatTab(tabs);
		rooms.performItemClick(null, ChatRoomListTest.position(rooms, roomId), 0);
		final ChatListActivity room = AppDriver.follow(ChatListActivity.class);
		ChatRoomTest.waitFor(ChatRoomTest.loaded(room));

		room.onContextItemSelected(new RoboMenuItem(R.id.menu_invite));
		EmployeeSelectActivity picker = AppDriver.follow(EmployeeSelectActivity.class);
		ListView favorites = (ListView) picker.findViewById(R.id.note_receive_favorite_list);
		AppDriver.waitFor(favorites, "Jihoon Park");
		// The member is chosen by display name in the favorites list, added, and the picker
		// returns its result to the room.
		AppDriver.tapRow(favorites, "Jihoon Park");
		AppDriver.tap(picker, R.id.note_box_employee_add_button);
		AppDriver.backWithResult(picker);

		EmployeeJoinedReceivePacket joined = new EmployeeJoinedReceivePacket(lee.await(PacketConstants.CMD_RECV_EMPLOYEE_JOINED));
		assertEquals("park@examplecorp", joined.getUserId());
		// Four is the three original members plus the one just invited.
		assertEquals(4, joined.getMemberCount());
		ChatRoomTest.waitFor(new AppDriver.Condition() {
			public boolean holds() {
				return ChatRoomTest.rows(room) == 1;
			}
		});
		// Row 0 is the join notice, so its text sits in chat_info rather than in a message view.
		assertTrue(AppDriver.text(ChatRoomTest.row(room, 0), R.id.chat_info).endsWith("들어왔습니다."));
		assertEquals("그룹 대화 (4)", AppDriver.text(room, R.id.title_bar_text));

		// lee invites cs01, whom kim's app has not asked about before
		InviteesSendPacket invite = new InviteesSendPacket();
		invite.setRoomId(roomId);
		invite.setMember(new EmployeeInfoParcel("cs01@examplecorp", "Minseo Kang", "", ""));
		// Sent over the room socket, so the app learns of this member only from the room server.
		lee.sendToRoom(invite);
		ChatRoomTest.waitFor(new AppDriver.Condition() {
			public boolean holds() {
				return ChatRoomTest.rows(room) == 2;
			}
		});

		// 대화 상대: 들어온 park 과 cs01 은 접속 중, choi 는 아님 (대화 버튼이 꺼진다) -> 프로필, 쪽지
		ListView attendees = attendees(room, "cs01@examplecorp");
		View park = attendees.getAdapter().getView(position(attendees, "park@examplecorp"), null, attendees);
		assertEquals(R.drawable.ic_state1, shadowOf(((ImageView) park.findViewById(R.id.item_state)).getDrawable()).getCreatedFromResId());
		View choi = attendees.getAdapter().getView(position(attendees, "choi@examplecorp"), null, attendees);
		assertEquals(R.drawable.ic_state7, shadowOf(((ImageView) choi.findViewById(R.id.item_state)).getDrawable()).getCreatedFromResId());
		attendees.performItemClick(null, position(attendees, "choi@examplecorp"), 0);
		Dialog popup = ShadowDialog.getLatestDialog();
		// The popup of a member who is not online has its talk button disabled, but profile and
		// note still open.
		assertFalse(popup.findViewById(R.id.menu_popup_talk_button).isEnabled());
		popup.findViewById(R.id.menu_popup_profile_button).performClick();
		Intent profile = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		// The profile screen gets the member as an EmployeeInfoParcel under member_info.
		assertEquals("choi@examplecorp", ((EmployeeInfoParcel) profile.getParcelableExtra("member_info")).getId());
		popup(attendees, "choi@examplecorp", R.id.menu_popup_short_message_button);
		// The note screen gets a list of recipients whose first entry must be that member.
		assertEquals("choi@examplecorp", shadowOf(AppDriver.app()).getNextStartedActivity()
				.<EmployeeInfoParcel>getParcelableArrayListExtra("note_recieve_employee").get(0).getId());
	}
}
