package com.albeto.android.hanatalk.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.Peer;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.constants.TabConstants;
import com.albeto.android.hanatalk.packet.PacketConstants;
import com.albeto.android.hanatalk.settings.data.ChatMessageSize;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A setting that shows in the chat rooms: the message size. */
@RunWith(RobolectricTestRunner.class)
public class MessageSizeTest {

	/**
	 * Lee says the text in a room with kim; kim logs in, picks the entry of a settings row's list,
	 * opens the room and the message row is given.
	 */
	static TextView message(String text, int settingsRow, int entry, String label, int labelId) throws Exception {
		AppDriver.install();
		Peer lee = new Peer("lee");
		int roomId = lee.openRoom("kim@examplecorp");
		lee.say(roomId, text, 1);
		lee.await(PacketConstants.CMD_SEND_MESSAGE_RESULT);
		MainTabActivity tabs = AppDriver.login("kim", "kim1234");
		Activity settings = AppDriver.tab(tabs, R.id.tab_4_btn, TabConstants.SETTINGS_TAG);
		AppDriver.tap(settings, settingsRow);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(label, list.getListView().getAdapter().getItem(entry).toString());
		shadowOf(list).clickOnItem(entry);
		assertEquals(label, AppDriver.text(settings, labelId));
		ChatListActivity room = ChatRoomTest.openRoom(tabs, roomId);
		return (TextView) ChatRoomTest.row(room, 0).findViewById(R.id.chat_message);
	}

	/** The chosen size applies to the chat rows. */
	@Test
	public void theMessageSizeAppliesToTheChatRows() throws Exception {
		TextView message = message("잘 보이나요?", R.id.settings_chat_message_layout, 3, "아주 크게", R.id.settings_chat_message_size);
		assertEquals(ChatMessageSize.getChatMessageSizePixel(3) * message.getResources().getDisplayMetrics().scaledDensity, message.getTextSize(), 0.01);
	}
}
