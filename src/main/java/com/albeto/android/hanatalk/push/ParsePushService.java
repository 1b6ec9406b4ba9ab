/*
 * Turns a push payload into app actions. The JSON field "d" holds pipe-separated fields, and the
 * first one picks the handler: chat (1), note (2) or forced logout (4); other types are ignored.
 * Each handler checks the field count and acts only when the target built as id@domain equals the
 * logged-in id from PreferencesHelper. It then broadcasts a refresh or logout action and may post
 * a notification through NotificationUtils and play a sound. setContext must be called before
 * parsePush, because the handlers receive the ctx field.
 */
package com.albeto.android.hanatalk.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.albeto.android.common.util.log.Logger;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.chat.data.ChatRoomInfoParcel;
import com.albeto.android.hanatalk.chat.ui.ChatListActivity;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.common.util.SoundManager;
import com.albeto.android.hanatalk.constants.PushConstants;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.login.ui.LoginManagerActivity;
import com.albeto.android.hanatalk.note.data.NoteInfoParcel;
import com.albeto.android.hanatalk.note.ui.NoteInfoActivity;
import com.albeto.android.hanatalk.preference.PreferencesHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePushService {
    private static final String TAG = "ParsePushService";
    public Context ctx;

    public void setContext(Context ctx){
        this.ctx = ctx;
    }

    public void parsePush(String data){
        String[] arrMessage = null;
        try {
            JSONObject jsonMessage = new JSONObject(data);
            // A payload without "d" is ignored without logging.
            if (jsonMessage.has("d")) {
                String strMessage = jsonMessage.getString("d");

                // Splits on a literal pipe, e.g. "4|corp|u100" gives three fields with type 4.
                arrMessage = strMessage.split("\\|");

                // A non-numeric type throws NumberFormatException, which is only printed, as are
                // JSON errors.
                int pushType = Integer.parseInt(arrMessage[0]);

                switch (pushType) {
                    case 1:
                        parseChatPush(ctx, arrMessage);
                        break;

                    case 2:
                        parseNotePush(ctx, arrMessage);
                        break;

                    case 4:
                        parseForceLogoutPush(ctx, arrMessage);
                        break;

                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void parseChatPush(Context ctx, String[] arrMessage) {
        try {

            // type|domain|recvId|sendId|roomId|roomCls:roomNum|unreadCount|sendName|notifyYn|message
            if (arrMessage.length == 10) {
                // Ids are built as user@domain from fields 2 and 3 with field 1, the same form as
                // the logged-in id they are compared with.
                String recvEmployeeId = arrMessage[2] + "@" + arrMessage[1];
                String sendEmployeeId = arrMessage[3] + "@" + arrMessage[1];
                int roomId = Integer.parseInt(arrMessage[4]);
                String room = arrMessage[5]; // roomCls:roomNum, the room server's ip:port (the parcel's ip and port)
                int unreadCount = Integer.parseInt(arrMessage[6]);
                String sendEmployeeName = arrMessage[7];
                String notifyYn = arrMessage[8];
                String message = arrMessage[9];

                // Needs a positive room id and a room field containing a colon; otherwise the push
                // is dropped without logging.
                if (!TextUtils.isEmpty(recvEmployeeId) && !TextUtils.isEmpty(sendEmployeeId) && roomId > 0 && !TextUtils.isEmpty(room) && room.contains(":")) {
                    PreferencesHelper preferencesHelper = PreferencesHelper.getInstance(ctx);
                    String employeeId = preferencesHelper.getLoginPreference().getId();
                    if (recvEmployeeId != null && recvEmployeeId.equals(employeeId)) {
                        // 채팅방 업데이트
                        Intent chatIntent = new Intent("com.albeto.android.hanatalk.REFRESH_ROOM");
                        // Each chat push for this account sends the room refresh broadcast, even
                        // when notifyYn is not "Y".
                        ctx.sendBroadcast(chatIntent);

                        String roomCls = null;
                        int roomNum = 0;

                        if (!TextUtils.isEmpty(room) && room.contains(":")) {
                            // Splits at the first colon, e.g. "A:12" gives roomCls "A" and roomNum
                            // 12; a non-numeric part after it throws and lands in the catch below.
                            roomCls = room.substring(0, room.indexOf(":"));
                            roomNum = Integer.parseInt(room.substring(room.indexOf(":")+1));
                        }

                        // 메시지 푸시
                        if (notifyYn.equals("Y")) {

                            ArrayList<EmployeeInfoParcel> employees = new ArrayList<EmployeeInfoParcel>();
                            // The sender is passed as the only room member, with its two remaining
                            // string fields empty.
                            employees.add(new EmployeeInfoParcel(sendEmployeeId, sendEmployeeName, "", ""));

                            Intent intent = new Intent(ctx, ChatListActivity.class);
                            intent.putExtra("room_info", new ChatRoomInfoParcel(recvEmployeeId, roomId, roomCls, roomNum, 1));
                            intent.putParcelableArrayListExtra("room_members", employees);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("IS_FROM_PUSH", true);

							// The id is roomId plus the chat offset, so each room keeps one
							// notification; the text reads "[talk label]sender:message".
							NotificationUtils.showNotification(ctx, roomId + PushConstants.OFFSET_CHAT, intent,
									"[" + ctx.getString(R.string.talk) + "]" + sendEmployeeName + ":" + message);
                            SoundManager.playNotiRingtone(ctx);
                        }
                        // The badge takes the server's unread count only for a push to this
                        // account; the else branch resets it to 0.
                        NotificationUtils.setSamsungBadgeCount(ctx, unreadCount);
                    } else {
                        NotificationUtils.setSamsungBadgeCount(ctx, 0);
                    }
                }
            } else {
                // A wrong field count is logged with its length; any other exception in the
                // handler is only printed.
                Logger.e(TAG, "GCMIntentService. chat_push_data_error. DatasLength = " + arrMessage.length);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void parseNotePush(Context ctx, String[] arrMessage) {
        try {
            // type|domain|recvId|sendId|noteNum|unreadCount|sendName|notifyYn
            // type|domain|recvId|sendId|noteNum|unreadCount|sendName|notifyYn|message
            if (arrMessage.length == 8 || arrMessage.length == 9) {
                String recvEmployeeId = arrMessage[2] + "@" + arrMessage[1];
                String sendEmployeeId = arrMessage[3] + "@" + arrMessage[1];
                int noteNum = Integer.parseInt(arrMessage[4]);
                int unreadCount = Integer.parseInt(arrMessage[5]);
                String sendEmployeeName = arrMessage[6];
                String notifyYn = arrMessage[7];

                // noteNum must be positive; it also sets the notification id, shifted by the note
                // offset.
                if (!TextUtils.isEmpty(recvEmployeeId) && !TextUtils.isEmpty(sendEmployeeId) && noteNum > 0) {
                    PreferencesHelper preferencesHelper = PreferencesHelper.getInstance(ctx);
                    String employeeId = preferencesHelper.getLoginPreference().getId();
                    if (recvEmployeeId != null && recvEmployeeId.equals(employeeId)) {
                        // 메모보관함 업데이트 / 안읽은 메모박스 카운트 업데이트
                        Intent noteIntent = new Intent("com.albeto.android.hanatalk.REFRESH_NOTE_BOX");
                        ctx.sendBroadcast(noteIntent);


                        // 메모 푸시
                        if (notifyYn.equals("Y")) {
                            Intent intent = new Intent(ctx, NoteInfoActivity.class);
                            intent.putExtra("note_info", new NoteInfoParcel(recvEmployeeId, noteNum, "RC"));
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            String message = "";

                            if (arrMessage.length == 8) {
                                // Without a body the text is the noti_note resource formatted with
                                // the sender name; with one it is "[note label]sender:body".
                                message = ctx.getString(R.string.noti_note, sendEmployeeName);

                            } else if (arrMessage.length == 9) {
                                String MsgBody = arrMessage[8];
                                message = "[" + ctx.getString(R.string.note) + "]" + sendEmployeeName + ":" + MsgBody;
                            }

                            NotificationUtils.showNotification(ctx, noteNum + PushConstants.OFFSET_NOTE, intent, message);
                            SoundManager.playNotiRingtone(ctx);
                        }
                    } else {
                        // Unlike chat, a note push for this account leaves the badge unchanged;
                        // only a push for another account resets it to 0.
                        NotificationUtils.setSamsungBadgeCount(ctx, 0);
                    }
                }
            } else {
                Logger.e(TAG, "GCMIntentService. note_push_data_error. DatasLength = " + arrMessage.length);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void parseForceLogoutPush(Context ctx, String[] arrMessage) {
        try {
            // type|domain|employeeId
            if (arrMessage.length == 3) {
                // A forced logout carries only the target account, e.g. "4|corp|u100" targets
                // u100@corp.
                String employeeId = arrMessage[2] + "@" + arrMessage[1];

                if (!TextUtils.isEmpty(employeeId)) {
                    PreferencesHelper preferencesHelper = PreferencesHelper.getInstance(ctx);
                    String eId = preferencesHelper.getLoginPreference().getId();

                    // 로그인 상태에서 강제 자동로그아웃인 경우에만 자동로그아웃 처리
                    if (SessionManager.isLoggedIn && employeeId != null && employeeId.equals(eId)) {
                        // Both session flags change before the broadcast, so receivers already see
                        // the logged-out state.
                        SessionManager.isForceLoggedOut = true;
                        SessionManager.isLoggedIn = false;

                        ctx.sendBroadcast(new Intent("com.albeto.android.hanatalk.FORCE_LOGGED_OUT"));

                        Intent intent = new Intent(ctx, LoginManagerActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // Uses the fixed FORCE_LOGOUT_ID, so repeated logout pushes replace the
                        // same notification.
                        NotificationUtils.showNotification(ctx, PushConstants.FORCE_LOGOUT_ID, intent, ctx.getString(R.string.popup_msg_multi_connect));
                        SoundManager.playBasicRingtone(ctx, 0);

                    }
                    // The badge is reset for every well-formed logout push, whether or not this
                    // account was logged out.
                    NotificationUtils.setSamsungBadgeCount(ctx, 0);

                }
            } else {
                Logger.e(TAG, "GCMIntentService. logout_push_data_error. DatasLength = " + arrMessage.length);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
