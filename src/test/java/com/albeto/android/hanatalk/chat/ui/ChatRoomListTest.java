package com.albeto.android.hanatalk.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.Peer;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.constants.ChatConstants;
import com.albeto.android.hanatalk.constants.TabConstants;
import com.albeto.android.hanatalk.packet.PacketConstants;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomListTest {

	@Before
	public void install() throws Exception {
		AppDriver.install();
	}

	static ListView chatTab(MainTabActivity tabs) {
		return (ListView) AppDriver.tab(tabs, R.id.tab_2_btn, TabConstants.CHAT_TAG).findViewById(R.id.room_list);
	}

	/** The position of the room in the tab, -1 when it is not listed. */
	static int index(ListView list, int roomId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ChatRoomListItem) list.getAdapter().getItem(i)).mRoomId == roomId) {
				return i;
			}
		}
		return -1;
	}

	/** The position of the room in the tab once it is listed (the backend lives on from test to test). */
	static int position(final ListView list, final int roomId) {
		AppDriver.idleUntil(new AppDriver.Condition() {
			public boolean holds() {
				return index(list, roomId) >= 0;
			}
		}, 10000);
		return index(list, roomId);
	}

	/** The text of a view in the row of the room as the tab shows it, or null when it is hidden. */
	static String text(ListView list, int roomId, int id) {
		View view = list.getAdapter().getView(position(list, roomId), null, list).findViewById(id);
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	/** Rooms with title or group count, last message, date and new mark; edit mode and leave; refresh on REFRESH_ROOM. */
	@Test
	public void roomsShowTheirLastMessageLeaveAndRefresh() throws Exception {
		Peer lee = new Peer("lee");
		final int single = lee.openRoom("kim@examplecorp");
		lee.say(single, "점심 드셨어요?", 1);
		lee.await(PacketConstants.CMD_SEND_MESSAGE_RESULT);
		final int group = lee.openRoom("kim@examplecorp", "jung@examplecorp");

		final ListView list = chatTab(AppDriver.login("kim", "kim1234"));
		assertEquals("Seoyeon Lee", text(list, single, R.id.item_name));
		assertEquals("점심 드셨어요?", text(list, single, R.id.item_snippet));
		assertEquals("N", text(list, single, R.id.item_new));
		assertTrue(text(list, single, R.id.item_date).length() > 0);
		assertEquals("그룹 대화 (3)", text(list, group, R.id.item_name));
		assertEquals(null, text(list, group, R.id.item_new));

		// 편집 모드에서 그룹 방 나가기: 확인 뒤 3104, 남은 사람에게 3105
		((ChatRoomListActivity) list.getContext()).onOptionsItemSelected(new RoboMenuItem(R.id.menu_edit_list));
		list.getAdapter().getView(position(list, group), null, list).findViewById(R.id.item_exit).performClick();
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		lee.await(PacketConstants.CMD_RECV_EMPLOYEE_LEFT);
		AppDriver.idleUntil(new AppDriver.Condition() {
			public boolean holds() {
				return index(list, group) < 0;
			}
		}, 10000);

		// 채팅 푸시가 오면 목록을 다시 받는다
		lee.say(single, "회의실에서 봬요", 1);
		lee.await(PacketConstants.CMD_SEND_MESSAGE_RESULT);
		AppDriver.app().sendBroadcast(new Intent(ChatConstants.ACTION_REFRESH_ROOM));
		AppDriver.idleUntil(new AppDriver.Condition() {
			public boolean holds() {
				return "회의실에서 봬요".equals(text(list, single, R.id.item_snippet));
			}
		}, 10000);
	}
}
