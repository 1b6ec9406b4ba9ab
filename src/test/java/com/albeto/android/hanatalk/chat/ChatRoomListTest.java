package com.albeto.android.hanatalk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.chat.ui.ChatRoomListActivity;
import com.albeto.android.hanatalk.constants.ChatConstants;
import com.albeto.android.hanatalk.constants.TabConstants;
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

	/** The text of a view in the row the list shows at the position. */
	static String text(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		View view = row.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	static ChatRoomListActivity chatTab(MainTabActivity tabs) {
		return (ChatRoomListActivity) AppDriver.tab(tabs, R.id.tab_2_btn, TabConstants.CHAT_TAG);
	}

	/** J13: rooms with title or group count, last message, date and new mark; edit mode and leave; refresh on REFRESH_ROOM. */
	@Test
	public void roomsShowTheirLastMessageLeaveAndRefresh() throws Exception {
		ChatPeer lee = new ChatPeer("lee");
		int single = lee.openRoom("kim@examplecorp");
		lee.say(single, "점심 드셨어요?", 1);
		lee.await(3121);
		int group = lee.openRoom("kim@examplecorp", "jung@examplecorp");

		final ListView list = (ListView) chatTab(AppDriver.login("kim", "kim1234")).findViewById(R.id.room_list);
		AppDriver.idleUntil(new AppDriver.Condition() {
			public boolean holds() {
				return list.getAdapter().getCount() == 2;
			}
		}, 10000);
		// 새 메시지가 있는 1:1 방이 위에 온다
		assertEquals("Seoyeon Lee", text(list, 0, R.id.item_name));
		assertEquals("점심 드셨어요?", text(list, 0, R.id.item_snippet));
		assertEquals("N", text(list, 0, R.id.item_new));
		assertTrue(text(list, 0, R.id.item_date).length() > 0);
		assertEquals("그룹 대화 (3)", text(list, 1, R.id.item_name));
		assertEquals(null, text(list, 1, R.id.item_new));

		// 편집 모드에서 그룹 방 나가기: 확인 뒤 3104, 남은 사람에게 3105
		ChatRoomListActivity tab = (ChatRoomListActivity) list.getContext();
		tab.onOptionsItemSelected(new RoboMenuItem(R.id.menu_edit_list));
		list.getAdapter().getView(1, null, list).findViewById(R.id.item_exit).performClick();
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		lee.await(3105);
		AppDriver.idleUntil(new AppDriver.Condition() {
			public boolean holds() {
				return list.getAdapter().getCount() == 1;
			}
		}, 10000);

		// 채팅 푸시가 오면 목록을 다시 받는다
		lee.say(single, "회의실에서 봬요", 1);
		lee.await(3121);
		AppDriver.app().sendBroadcast(new Intent(ChatConstants.ACTION_REFRESH_ROOM));
		AppDriver.idleUntil(new AppDriver.Condition() {
			public boolean holds() {
				return "회의실에서 봬요".equals(text(list, 0, R.id.item_snippet));
			}
		}, 10000);
	}
}
