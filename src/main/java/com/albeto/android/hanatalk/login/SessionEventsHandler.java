package com.albeto.android.hanatalk.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.albeto.android.common.network.socket.SocketClient;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.Announcement;
import com.albeto.android.hanatalk.common.data.AnnouncementPacket;
import com.albeto.android.hanatalk.common.data.AnnouncementPushResult;
import com.albeto.android.hanatalk.common.data.StateAndNicknameReceivePacket;
import com.albeto.android.hanatalk.common.ui.BaseActivity;
import com.albeto.android.hanatalk.common.ui.DialogCreator;
import com.albeto.android.hanatalk.common.util.ActivityStarter;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.constants.StatusConstants;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.data.InitOnlineRequestPacket;
import com.albeto.android.hanatalk.login.data.LoginResponsePacket;
import com.albeto.android.hanatalk.login.ui.LoginActivity;
import com.albeto.android.hanatalk.packet.PacketConstants;

/**
 * Session events of the shared socket, as seen by the screen in front (BaseActivity). The login
 * screen runs its own login exchange, so the re-login parts skip it.
 *
 * Bodies this class reads:
 * - 260 (kill): no body; anything after the header is ignored.
 * - 1792 (announcement): AnnouncementPacket (osType u16, msg s2); msg is the JSON of
 *   AnnouncementPushResult, {"changeNoticeList":[{AnnouncementItem fields}, ...]}.
 */
public class SessionEventsHandler {

	private static Dialog mDialog;

	/**
	 * 202/220/222/223 log out with the password removed, 221 goes to the update, anything else
	 * (999 timeout, 404, 203, ...) offers a retry.
	 */
	public static void handleLoginError(final BaseActivity activity, int code) {
		dismissDialog();

		DialogInterface.OnClickListener logoutListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SessionManager.removePasswordAndStartLoginManagerActivity(activity);
			}
		};

		switch (code) {
			case LoginResponsePacket.LOGIN_AUTH_FAIL:
			case LoginResponsePacket.LOGIN_AUTH_TICKET_EXPIRED:
			case LoginResponsePacket.LOGIN_AUTH_EMAIL_DUPLICATION:
				mDialog = DialogCreator.createLoginErrorDialogWithLogout(activity, logoutListener, null);
				break;

			case LoginResponsePacket.LOGIN_AUTH_INVALID_TEANAT:
				mDialog = DialogCreator.createSingleButtonDialog(activity, android.R.drawable.ic_dialog_alert,
						R.string.popup_title_corp_info_error, R.string.popup_msg_login_corp_error,
						R.string.popup_btn_confirm, false, logoutListener, null);
				break;

			case LoginResponsePacket.LOGIN_FAIL_UPDATE:
				Bundle bundle = new Bundle();
				bundle.putBoolean("required_update", true);
				ActivityStarter.startLoginManagerActivity(activity, bundle);
				activity.finish();
				return;

			default:
				mDialog = DialogCreator.createTwoButtonDialog(activity, android.R.drawable.ic_dialog_info,
						R.string.popup_title_login_network_error, R.string.popup_msg_login_network_error,
						R.string.popup_btn_retry, R.string.popup_btn_exit, false,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 새 연결에서 다시 로그인 (onSocketConneted)
								SocketClient socketClient = SessionManager.getSocketClient();
								socketClient.disconnect();
								socketClient.connect(activity, Config.getServerIp(), Config.getServerPort(), true);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						}, null);
				break;
		}

		mDialog.show();
	}

	public static void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

	/**
	 * A new connection to the session server is not logged in yet: send 257 again (relogin acts
	 * only while the user is logged in).
	 */
	public static void onSocketConneted(BaseActivity activity) {
		if (!(activity instanceof LoginActivity)) {
			SessionManager.relogin(activity);
		}
	}

	/**
	 * Returns true when the packet is consumed here and the screen must not see it.
	 */
	public static boolean onSocketReceive(BaseActivity activity, int command, byte[] data) {
		switch (command) {
			// 로그인 응답 (재로그인)
			case 33025: {
				if (activity instanceof LoginActivity) {
					return false;
				}

				LoginResponsePacket packet = new LoginResponsePacket(data);
				int result = packet.getWasResCode();
				if (result == LoginResponsePacket.LOGIN_SUCCESS || result == LoginResponsePacket.LOGIN_SUCCESS_FIRST) {
					UserConstants.setTicket(packet.getTicket());
					SessionManager.isTicketValid = true;
					SessionManager.updateUnreadCount(activity, packet.getUnreadChatCount(), -1, -1);

					InitOnlineRequestPacket initOnlineRequestPacket = new InitOnlineRequestPacket();
					initOnlineRequestPacket.setFlag(11);
					initOnlineRequestPacket.setStatus(1);
					initOnlineRequestPacket.setNickname(UserConstants.getNickname());
					SessionManager.getSocketClient().writePacket(PacketConstants.CMD_INITONLINE, initOnlineRequestPacket.getBytes());
					return false;
				}

				handleLoginError(activity, result);
				return true;
			}

			// 상태, 닉네임 변경
			case PacketConstants.CMD_PUSH_NOTIFY_ONLINE:
			case PacketConstants.CMD_PUSH_NOTIFY_STATE_CHANGED: {
				StateAndNicknameReceivePacket packet = new StateAndNicknameReceivePacket(data);
				String id = packet.getBuddyId();
				if (!TextUtils.isEmpty(id)) {
					if ((packet.getFlag() & StatusConstants.FLAG_STATE) != 0) {
						SessionStateUpdater.getInstance().setState(id, packet.getStatus());
					}
					if ((packet.getFlag() & StatusConstants.FLAG_NICKNAME) != 0) {
						SessionStateUpdater.getInstance().setNickname(id, packet.getNickname());
					}
				}
				return false;
			}

			// 강제 로그아웃 (다른 곳에서 로그인)
			case PacketConstants.CMD_KILL:
				// DEV 모드일 경우, 강제 로그아웃 창 노출 하지 않음.
				if (Config.IsDev()) {
					return true;
				}
				SessionManager.isForceLoggedOut = true;
				SessionManager.isLoggedIn = false;
				activity.showForceLoggedOutDialog();
				return true;

			// 공지
			case PacketConstants.CMD_ANNOUNCEMENT: {
				AnnouncementPacket packet = new AnnouncementPacket(data);
				try {
					AnnouncementPushResult pushResult = new Gson().fromJson(packet.getMessage(), AnnouncementPushResult.class);
					Announcement announcement = Announcement.getInstance();
					announcement.setAnnouncement(activity, pushResult);
					if (announcement.hasAnnouncement(activity)) {
						announcement.showAnnouncementDialog(activity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		}

		return false;
	}
}
