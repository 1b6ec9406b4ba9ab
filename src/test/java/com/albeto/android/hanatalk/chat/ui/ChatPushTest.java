package com.albeto.android.hanatalk.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ListView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.Peer;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.chat.ui.ChatListActivity;
import com.albeto.android.hanatalk.packet.PacketConstants;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Chat pushes (the test plays the push service for the room server's message to a member not in the room). */
@RunWith(RobolectricTestRunner.class)
public class ChatPushTest {

	private static final List<ShadowMediaPlayer> sPlayers = new ArrayList<ShadowMediaPlayer>();

	/** The push a message of lee to kim brings: the room server's address goes in as "ip:port". */
	private static Notification push(Peer lee, int room, String text) throws Exception {
		lee.say(room, text, 1);
		lee.await(PacketConstants.CMD_SEND_MESSAGE_RESULT);
		AppDriver.push("1|examplecorp|kim|lee|" + room + "|127.0.0.1:10600|1|이서연|Y|" + text);
		return AppDriver.notification();
	}

	@Test
	public void aChatPushRefreshesTheRoomsNotifiesAndItsTapOpensTheRoomAlsoAfterAColdStart() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo();
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				sPlayers.add(shadow);
			}
		});
		AppDriver.install();
		Peer lee = new Peer("lee");
		int room = lee.openRoom("kim@examplecorp");
		ListView rooms = (ListView) ChatRoomListTest.chatTab(AppDriver.login("kim", "kim1234")).findViewById(R.id.room_list);
		((AudioManager) AppDriver.app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

		// 목록이 새로 고쳐지고, 보낸 사람과 글의 알림이 소리, 진동과 함께 뜬다
		Notification notification = push(lee, room, "안녕하세요");
		AppDriver.waitFor(rooms, "안녕하세요");
		assertEquals("[대화]이서연:안녕하세요", Shadows.shadowOf(notification).getContentText());
		assertTrue((notification.defaults & Notification.DEFAULT_VIBRATE) != 0);
		assertEquals(ShadowMediaPlayer.State.STARTED, sPlayers.get(sPlayers.size() - 1).getState());

		notification.contentIntent.send();
		ChatListActivity chat = AppDriver.follow(ChatListActivity.class);
		AppDriver.waitFor(chat.findViewById(R.id.chat_list), "안녕하세요");
		chat.finish();

		// 앱이 떠 있지 않을 때: 로그인 관리자, 메인 탭을 거쳐 대화방
		AppDriver.restart();
		push(lee, room, "회의 끝나고 봬요").contentIntent.send();
		AppDriver.follow(MainTabActivity.class);
		chat = AppDriver.follow(ChatListActivity.class);
		AppDriver.waitFor(chat.findViewById(R.id.chat_list), "회의 끝나고 봬요");
	}
}
