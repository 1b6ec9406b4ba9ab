/*
 * Sends a leave-room request over a new socket connection and cleans up locally once the write is
 * confirmed. The listener is registered before connecting and writing, so the onWrite callback for
 * command 3104 follows it. That callback cancels the room's notification and deletes the room
 * through DeleteChatRoomTask. When the task completes, the socket is disconnected and the unread
 * count is refreshed.
 */
package com.albeto.android.hanatalk.chat.ui;

import android.content.Context;

import com.albeto.android.common.network.socket.RetryScheme;
import com.albeto.android.common.network.socket.SocketClient;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.chat.data.DeleteChatRoomTask;
import com.albeto.android.hanatalk.chat.data.LeaveSendPacket;
import com.albeto.android.hanatalk.constants.PushConstants;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.push.NotificationUtils;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

public class ChatRoomListUtils {
	public static void requestLeaveRoom(final Context context,
			final int roomId, final String ipAddress, final int port) {
    	LeaveSendPacket packet = new LeaveSendPacket();
    	packet.setRoomId(roomId);
    	packet.setUserId(UserConstants.getId());
    	// Name and nickname travel as one field joined by "|".
    	packet.setNameAndNickname(UserConstants.getName() + "|" + UserConstants.getNickname());

    	final SocketClient sc = new SocketClient();
        sc.addEventListener(
			new SocketClient.OnSocketListener() {
				public void onConnected(String ipAddress, int port) {}

				public void onDisconnected() {}

				public void onWrite(int command) {
					// 방 나가기 요청(3104) 전송 완료
					if (command == 3104) {
                        // A chat room's notification id is PushConstants.OFFSET_CHAT plus the room
                        // id; for example, room 12 uses OFFSET_CHAT + 12.
                        NotificationUtils.cancelNotification(context, PushConstants.OFFSET_CHAT + roomId);

                        DeleteChatRoomTask deleteChatRoomTask = new DeleteChatRoomTask(context);
                        deleteChatRoomTask.setTaskListener(
                    		new AdvancedAsyncTask.OnTaskListener() {
                    			public void onTaskProgress(
                                    AdvancedAsyncTask<?, ?, ?> task, int progress) {}

                                public void onTaskError(AdvancedAsyncTask<?, ?, ?> task) {}

                                public void onTaskComplete(
                                    AdvancedAsyncTask<?, ?, ?> task, Object result) {
                                    // The socket is disconnected here, only after the local delete
                                    // completes, and no other callback disconnects it.
                                    sc.disconnect();
                                    MainTabActivity.startUnreadCountQuery();
                                }

                                public void onTaskCancelled(AdvancedAsyncTask<?, ?, ?> task) {}
                    		}
                        );
                        deleteChatRoomTask.execute(roomId);
					}
				}

				public void onRead(int command, byte[] data) {}

				public void onError(int packetId, int command, String message) {}

				public void onCheck(int current, int total) {}
			}
        );
        sc.connect(context, ipAddress, port, true, RetryScheme.FAST_RETRY_SCHEME);
        // Written right after connect, using the address and port passed in from the room row.
        sc.writePacket(3104, packet.getBytes());
	}
}
