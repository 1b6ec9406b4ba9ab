package com.albeto.android.hanatalk.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.albeto.android.common.util.LEByteUtils;
import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.Peer;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.chat.data.MessageReceivePacket;
import com.albeto.android.hanatalk.packet.PacketConstants;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

	@Before
	public void install() throws Exception {
		AppDriver.install();
	}

	/** Logs kim in and opens the room from the chat tab, once its history is in. */
	static ChatListActivity openRoom(int roomId) {
		return openRoom(AppDriver.login("kim", "kim1234"), roomId);
	}

	static ChatListActivity openRoom(MainTabActivity tabs, int roomId) {
		ListView list = ChatRoomListTest.chatTab(tabs);
		list.performItemClick(null, ChatRoomListTest.position(list, roomId), 0);
		ChatListActivity room = AppDriver.follow(ChatListActivity.class);
		waitFor(loaded(room));
		return room;
	}

	/** Joined and its history in (the progress shows from the connect until then). */
	static AppDriver.Condition loaded(final ChatListActivity room) {
		return new AppDriver.Condition() {
			public boolean holds() {
				return room.findViewById(R.id.progress).getVisibility() == View.GONE;
			}
		};
	}

	/** The row is there and shows its time: sent, or received. */
	static AppDriver.Condition sent(final ChatListActivity room, final int index) {
		return new AppDriver.Condition() {
			public boolean holds() {
				return rows(room) > index && shows(row(room, index), R.id.chat_time);
			}
		};
	}

	static ListView list(ChatListActivity room) {
		return (ListView) room.findViewById(R.id.chat_list);
	}

	static int rows(ChatListActivity room) {
		return ((HeaderViewListAdapter) list(room).getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row as the list shows it (row 0 is the oldest one loaded). */
	static View row(ChatListActivity room, int index) {
		ListView list = list(room);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(index, null, list);
	}

	static boolean shows(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static void waitFor(AppDriver.Condition condition) {
		AppDriver.idleUntil(condition, 15000);
	}

	/** Send and receive text; no ack -> send result 10 -> resend; copy a received message. */
	@Test
	public void textGoesBothWaysAndAFailedMessageIsResent() throws Exception {
		Peer lee = new Peer("lee");
		final int roomId = lee.openRoom("kim@examplecorp", "choi@examplecorp");
		final ChatListActivity room = openRoom(roomId);

		AppDriver.type(room, R.id.chat_input, "회의 자료 보냈어요");
		AppDriver.tap(room, R.id.chat_send);
		MessageReceivePacket sent = new MessageReceivePacket(lee.await(PacketConstants.CMD_RECV_MESSAGE));
		assertEquals("회의 자료 보냈어요", sent.getMessage());
		assertEquals("kim@examplecorp", sent.getEmployeerId());
		// lee does not ack: after the server's wait the row offers the resend, one recipient failed
		waitFor(new AppDriver.Condition() {
			public boolean holds() {
				return rows(room) == 1 && shows(row(room, 0), R.id.chat_resend_btn);
			}
		});
		assertEquals("1", AppDriver.text(row(room, 0), R.id.chat_resend_count_text));

		row(room, 0).findViewById(R.id.chat_resend_btn).performClick();
		MessageReceivePacket resent = new MessageReceivePacket(lee.await(PacketConstants.CMD_RECV_MESSAGE));
		assertEquals(sent.getMessageId(), resent.getMessageId());
		lee.ack(roomId, resent.getMessageId(), resent.getTransactionKey());
		waitFor(sent(room, 0));
		assertEquals(View.GONE, row(room, 0).findViewById(R.id.chat_resend_btn).getVisibility());

		lee.say(roomId, "네, 받았습니다", 1);
		waitFor(new AppDriver.Condition() {
			public boolean holds() {
				return rows(room) == 2;
			}
		});
		View received = row(room, 1);
		assertEquals("네, 받았습니다", AppDriver.text(received, R.id.chat_message));
		assertEquals(true, shows(received, R.id.chat_name));
		// kim acked it: lee's send result names kim with 1
		byte[] result = lee.await(PacketConstants.CMD_SEND_MESSAGE_RESULT);
		assertEquals(1, LEByteUtils.toInt(result, result.length - 4));

		list(room).getOnItemLongClickListener().onItemLongClick(list(room), received, 2, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("네, 받았습니다", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** History on open, 50 rows and "view more" for the rest; an ended room stays readable. */
	@Test
	public void historyLoadsOnOpenAndOlderRowsOnViewMore() throws Exception {
		Peer lee = new Peer("lee");
		int roomId = lee.openRoom("kim@examplecorp", "choi@examplecorp");
		for (int i = 1; i <= 55; i++) {
			lee.say(roomId, "메시지 " + i, 1);
			lee.await(PacketConstants.CMD_SEND_MESSAGE_RESULT);
		}
		final ChatListActivity room = openRoom(roomId);
		waitFor(new AppDriver.Condition() {
			public boolean holds() {
				return rows(room) == 50;
			}
		});
		assertEquals("메시지 6", AppDriver.text(row(room, 0), R.id.chat_message));
		AppDriver.tap(room, R.id.view_more_layout);
		waitFor(new AppDriver.Condition() {
			public boolean holds() {
				return rows(room) == 55;
			}
		});
		assertEquals("메시지 1", AppDriver.text(row(room, 0), R.id.chat_message));
		assertEquals(View.GONE, room.findViewById(R.id.view_more_layout).getVisibility());

		// the server ends the room: the rows stay, read-only
		Backend.endRoom(roomId);
		final ChatListHistoryViewActivity history = AppDriver.follow(ChatListHistoryViewActivity.class);
		waitFor(new AppDriver.Condition() {
			public boolean holds() {
				ListView list = (ListView) history.findViewById(R.id.chat_list);
				return list.getAdapter() != null && list.getAdapter().getCount() == 57;
			}
		});
		assertEquals(View.GONE, history.findViewById(R.id.chat_input_layout).getVisibility());
	}

	/** Leaving from the room: the others see it, the room is gone from the tab. */
	@Test
	public void leavingTheRoomRemovesIt() throws Exception {
		Peer lee = new Peer("lee");
		final int roomId = lee.openRoom("kim@examplecorp", "choi@examplecorp");
		ChatListActivity room = openRoom(roomId);
		room.onContextItemSelected(new RoboMenuItem(R.id.menu_leave));
		lee.await(PacketConstants.CMD_RECV_EMPLOYEE_LEFT);
		AppDriver.idleUntil(new AppDriver.Condition() {
			public boolean holds() {
				return AppDriver.top() instanceof ChatRoomListActivity && ChatRoomListTest.index(tabList(), roomId) < 0;
			}
		}, 10000);
	}

	/** A sticker from the panel goes out as "group_number"; a received one shows its image, a malformed one the first. */
	@Test
	public void stickersGoBothWays() throws Exception {
		Peer lee = new Peer("lee");
		int roomId = lee.openRoom("kim@examplecorp", "choi@examplecorp");
		final ChatListActivity room = openRoom(roomId);
		AppDriver.tap(room, R.id.chat_sticker_button_layout);
		GridView stickers = (GridView) room.findViewById(R.id.sticker_child_view);
		stickers.performItemClick(null, 2, 0);
		MessageReceivePacket sent = new MessageReceivePacket(lee.await(PacketConstants.CMD_RECV_MESSAGE));
		assertEquals(4, sent.getMessageType());
		assertEquals("1_3", sent.getMessage());

		lee.say(roomId, "2_5", 4);
		waitFor(new AppDriver.Condition() {
			public boolean holds() {
				return rows(room) == 2;
			}
		});
		View sticker = row(room, 1).findViewById(R.id.chat_sticker);
		assertEquals(View.VISIBLE, sticker.getVisibility());
		assertEquals(R.drawable.sticker_02_005, shadowOf(sticker.getBackground()).getCreatedFromResId());

		// a name with an empty group part shows the first sticker
		lee.say(roomId, "_5", 4);
		waitFor(new AppDriver.Condition() {
			public boolean holds() {
				return rows(room) == 3;
			}
		});
		sticker = row(room, 2).findViewById(R.id.chat_sticker);
		assertEquals(R.drawable.sticker_01_001, shadowOf(sticker.getBackground()).getCreatedFromResId());
	}

	/** The room server's refusals and removals: 3123 for kim, join 110 (no longer a member) and 100 (room gone) each close the room with their dialog. */
	@Test
	public void refusedJoinsAndRemovalsCloseTheRoom() throws Exception {
		Peer lee = new Peer("lee");
		int removed = lee.openRoom("kim@examplecorp", "choi@examplecorp");
		int gone = lee.openRoom("kim@examplecorp", "choi@examplecorp");
		int open = lee.openRoom("kim@examplecorp", "choi@examplecorp");
		ChatListActivity room = openRoom(open);
		Backend.forceLeave(removed, lee.id, "kim@examplecorp");
		Backend.endRoom(gone);

		Backend.forceLeave(open, lee.id, "kim@examplecorp");
		closedWith(room, R.string.popup_msg_force_leave);
		final ListView rooms = tabList();
		for (int[] refusal : new int[][] { { removed, R.string.popup_msg_chat_room_fail }, { gone, R.string.popup_msg_chat_time_out } }) {
			rooms.performItemClick(null, ChatRoomListTest.position(rooms, refusal[0]), 0);
			closedWith(AppDriver.follow(ChatListActivity.class), refusal[1]);
		}
		waitFor(new AppDriver.Condition() {
			public boolean holds() {
				return ChatRoomListTest.index(rooms, open) < 0;
			}
		});
	}

	/** The room list of the chat tab on top. */
	static ListView tabList() {
		return (ListView) AppDriver.top().findViewById(R.id.room_list);
	}

	/** The room shows the dialog with the message; its button closes the room. */
	static void closedWith(final ChatListActivity room, int message) {
		waitFor(new AppDriver.Condition() {
			public boolean holds() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing();
			}
		});
		assertEquals(room.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(true, room.isFinishing());
	}
}
