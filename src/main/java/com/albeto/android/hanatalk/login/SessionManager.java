/*
 * Holds process-wide session state in static fields and methods that every screen uses without an
 * instance. Re-login works in two steps: relogin clears the ticket flag, connects and writes 257,
 * and the reply is handled elsewhere. HTTP results pass through checkHttpResult, which, when a
 * ticket has expired, clears the flag and posts relogin to the main thread. After login,
 * responseUserConfig copies the server settings into UserConstants for this run and into
 * LoginPreferences for the next start. Unread counts and the newest notice id live in the current
 * user's row of the threads provider.
 */
package com.albeto.android.hanatalk.login;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.albeto.android.common.network.socket.SocketClient;
import com.albeto.android.common.util.DateTimeUtils;
import com.albeto.android.common.util.SqliteWrapper;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.HttpResult;
import com.albeto.android.hanatalk.common.ui.DialogCreator;
import com.albeto.android.hanatalk.common.util.ActivityStarter;
import com.albeto.android.hanatalk.common.util.ParameterUtils;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.constants.AuthorityConstants;
import com.albeto.android.hanatalk.constants.HttpResultConstants;
import com.albeto.android.hanatalk.constants.SettingConstants;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.data.AnnouncementTask;
import com.albeto.android.hanatalk.login.data.LoginRequestPacket;
import com.albeto.android.hanatalk.login.data.UserConfigInfo;
import com.albeto.android.hanatalk.login.data.UserConfigResult;
import com.albeto.android.hanatalk.login.data.UserConfigTask;
import com.albeto.android.hanatalk.packet.AbstractRequestPacket;
import com.albeto.android.hanatalk.packet.PacketConstants;
import com.albeto.android.hanatalk.preference.LoginPreferences;
import com.albeto.android.hanatalk.preference.PreferencesHelper;
import com.albeto.android.hanatalk.provider.DatabaseConstants;
import com.albeto.android.hanatalk.push.GCMWrapper;
import com.albeto.android.hanatalk.push.NotificationUtils;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import java.io.OutputStream;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Session state shared by all screens: the one socket to the session server, the login flags, the
 * re-login (257) and logout (258) requests, and the user settings and unread counts kept after
 * login.
 */
public class SessionManager {

	/**
	 * Log tag used by requestUserConfig.
	 */
	private static final String TAG = "SessionManager";

	/**
	 * relogin does nothing while this is false; removePasswordAndStartLoginManagerActivity clears
	 * it.
	 */
	public static boolean isLoggedIn;
	/**
	 * Cleared by relogin, disconnect(true) and onTicketExpired. Screens such as the favorites tab
	 * skip server calls while it is false.
	 */
	public static boolean isTicketValid;
	/**
	 * Set together with clearing isLoggedIn when the server kills the session.
	 */
	public static boolean isForceLoggedOut;

	/**
	 * Assigned only in getSocketClient and never replaced, so every screen writes through the same
	 * client.
	 */
	private static SocketClient mSocketClient;

	/**
	 * Made on first use, which is BaseActivity.onCreate on the main thread: the client's event
	 * handler posts to the looper of the thread that made it.
	 */
	public static SocketClient getSocketClient() {
		// There is no locking, so the rule that the first call happens on the main thread must
		// hold.
		if (mSocketClient == null) {
			mSocketClient = new SocketClient();
		}
		return mSocketClient;
	}

	// state 3: 인증된 채널
	public static boolean isSocketConnected() {
		// Only STATE_CONNECTED counts; every other client state returns false.
		return getSocketClient().getState() == SocketClient.STATE_CONNECTED;
	}

	/**
	 * true also drops the ticket, so the next connection waits for a new one.
	 */
	public static void disconnect(boolean invalidateTicket) {
		getSocketClient().disconnect();
		if (invalidateTicket) {
			isTicketValid = false;
		}
	}

	public static boolean isLoggedOut() {
		return !isLoggedIn;
	}

	/**
	 * Sends the login request (257) again with the stored id and password, connecting first when
	 * needed. The reply (33025) is handled by SessionEventsHandler on the screen in front.
	 */
	public static void relogin(Context context) {
		// A user who logged out or was forced out is not logged in again.
		if (!isLoggedIn) {
			return;
		}

		// Cleared before the request goes out; screens that check it make no server calls until
		// the login reply sets it again.
		isTicketValid = false;

		SocketClient socketClient = getSocketClient();
		// The connect comes before the write, so the packet goes over the current connection.
		socketClient.connect(context, Config.getServerIp(), Config.getServerPort(), true);
		socketClient.writePacket(PacketConstants.CMD_REQ_LOGIN, createLoginRequestPacket(context).getBytes());
	}

	/**
	 * Built the way LoginActivity.requestLogin builds it, without waiting for a push target id.
	 */
	private static LoginRequestPacket createLoginRequestPacket(Context context) {
		PreferencesHelper helper = PreferencesHelper.getInstance(context);
		String targetId = helper.getLoginPreference().getTargetId();
		String jpushId = helper.getLoginPreference().getJpushId();

		// The stored target id is used unless it is empty, or unless the China setting is on and a
		// JPush id exists; in both cases the JPush id is used.
		if (TextUtils.isEmpty(targetId)
				|| (helper.getSettingsPreference().IsChina() && !TextUtils.isEmpty(jpushId))) {
			targetId = jpushId;
		}
		// Only null becomes "unknown".
		if (targetId == null) {
			targetId = "unknown";
		}

		// Stays "" when the package info cannot be read; the OS string then starts with
		// "NtalkAndroid,|".
		String versionName = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Format: NtalkAndroid,<version>|<display>|<model>|<affiliate>
		String osVersion = "NtalkAndroid," + versionName + "|"
				+ (Build.DISPLAY == null ? "unknown" : Build.DISPLAY) + "|"
				+ (Build.MODEL == null ? "unknown" : Build.MODEL) + "|"
				+ Config.getAffiliate();

		// The affiliate and the typed id are joined by one backslash (escaped in the source), so
		// affiliate X and id kim give X\kim.
		String inputId = Config.getAffiliate() + "\\" + UserConstants.getInputId();

		LoginRequestPacket packet = new LoginRequestPacket();
		packet.setUserId(inputId);
		// The password, target id and phone number are each set with inputId, so inputId must be
		// built before them.
		packet.setUserPwd(UserConstants.getPassword(), inputId);
		packet.setOsVersion(osVersion);
		// The country code is always 82 here.
		packet.setCountryCode(82);
		packet.setTargetId(targetId, inputId);
		packet.setPhoneNumber("010-0000-0000", inputId);
		return packet;
	}

	public static void offlineEveryone(Context context) {
		SessionStateUpdater.getInstance().offlineEveryone();
	}

	/**
	 * Asks for confirmation, then sends the logout request (258). The screen goes to the login
	 * screen when the write is done (SettingsActivity.onSocketWrite).
	 */
	public static void logout(final Context context) {
		// Cancel has no listener, so a cancel changes nothing.
		DialogCreator.createTwoButtonDialog(context, android.R.drawable.ic_dialog_alert,
				R.string.popup_title_logout, R.string.popup_msg_logout, R.string.popup_btn_confirm,
				R.string.popup_btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The stored login flag and password are cleared before the request is
						// written, so they are gone even if the write fails.
						LoginPreferences loginPreferences = PreferencesHelper.getInstance(context).getLoginPreference();
						loginPreferences.setIsLogin(false);
						loginPreferences.setPassword("");
						UserConstants.setPassword(null);

						// Push is unsubscribed, and notifications and the Samsung badge are reset,
						// before the logout goes out.
						GCMWrapper.requestUnsubscribe(context);
						NotificationUtils.cancelNotifications(context);
						NotificationUtils.setSamsungBadgeCount(context, 0);

						// 258 has no body
						AbstractRequestPacket packet = new AbstractRequestPacket() {
							@Override
							protected void makeBody(OutputStream outputStream) {
							}
						};
						// The header is set by hand because the body is empty. CMD_LOGOUT is given
						// both in the header and in the write call.
						packet.setHeader(PacketConstants.MC_REQUEST, 16, PacketConstants.CMD_LOGOUT, 1, 0, 0, 0, 0);
						getSocketClient().writePacket(PacketConstants.CMD_LOGOUT, packet.getBytes());
					}
				}, null).show();
	}

	/**
	 * The context must be an Activity; it is finished after the login manager is started.
	 */
	public static void removePasswordAndStartLoginManagerActivity(Context context) {
		// Clears the same stored values as logout, and also clears isLoggedIn and drops the
		// ticket, so relogin cannot start again.
		LoginPreferences loginPreferences = PreferencesHelper.getInstance(context).getLoginPreference();
		loginPreferences.setIsLogin(false);
		loginPreferences.setPassword("");
		UserConstants.setPassword(null);
		isLoggedIn = false;

		disconnect(true);

		// The cast comes after the start, so a non-Activity context throws ClassCastException once
		// the login manager is already starting.
		ActivityStarter.startLoginManagerActivity(context, null);
		((Activity) context).finish();
	}

	//===============================================================
	// HTTP results
	//===============================================================

	/**
	 * True only for 100. Safe on task threads: an expired ticket posts the re-login to the main
	 * looper.
	 */
	public static boolean checkHttpResult(Context context, HttpResult result) {
		// Any other code returns false, but only after the expiry check has run.
		if (result.getCode() == HttpResultConstants.WASCODE_OK) {
			return true;
		}

		checkTicketExpired(context, result);
		return false;
	}

	public static boolean checkTicketExpired(Context context, HttpResult result) {
		// Other failure codes return false with no side effects.
		if (result.getCode() == HttpResultConstants.WASCODE_AUTH_TICKET_EXPIRED) {
			onTicketExpired(context);
			return true;
		}
		return false;
	}

	/**
	 * Note and notice servers answer "-2000" (login failed) or "-2001" (ticket expired) for a ticket
	 * they no longer accept.
	 */
	public static boolean checkTicketExpired(Context context, String code) {
		// The codes are compared as strings, so a null code returns false.
		if ("-2000".equals(code) || "-2001".equals(code)) {
			onTicketExpired(context);
			return true;
		}
		return false;
	}

	private static void onTicketExpired(final Context context) {
		// Cleared at once on the calling thread. relogin runs later on the main looper, clears it
		// again there, and does nothing if the user has logged out in the meantime.
		isTicketValid = false;

		// The handler is bound to the main looper, so this works when called from a task thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				relogin(context);
			}
		});
	}

	//===============================================================
	// User config
	//===============================================================

	public static void requestUserConfig(Context context, AdvancedAsyncTask.OnTaskListener listener) {
		List params = ParameterUtils.createParams();
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// The version parameters are added only when the package info can be read; otherwise
			// the request carries just the defaults.
			params.add(new BasicNameValuePair("mbl_type", "1"));
			params.add(new BasicNameValuePair("mbl_version", packageInfo.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(TAG, "fail to get hanatalk version info");
		}
		UserConfigTask userConfigTask = new UserConfigTask(context);
		userConfigTask.setTaskListener(listener);
		// The one parameter list is wrapped in an array for execute.
		userConfigTask.execute(new List[] { params });
	}

	/**
	 * Same handling as LoginActivity.responseUserConfig; a missing result or node changes nothing.
	 */
	public static void responseUserConfig(Context context, UserConfigResult userConfigResult) {
		if (userConfigResult == null) {
			return;
		}

		// On a failed result every setting below is skipped, but the chat message size is still
		// refreshed.
		if (checkHttpResult(context, userConfigResult.getResult())) {
			UserConfigInfo info = userConfigResult.getUserInfo();
			if (info == null) {
				return;
			}

			setUserInfo(context, info);
			setPushEnable(context, info.getChatPushEnable(), info.getNotePushEnable());
			setAuthorities(context, info.getFunctionList());
			setEtiquetteEnable(context, info.getEtiquetteYn());
			setEtiquetteTime(context, info);

			try {
				// A user_lv that does not parse throws, and the catch then also skips
				// setHashCodeDefaultValue, which follows in the same try.
				UserConstants.mUserLevel = Integer.parseInt(info.getuser_lv());
				PreferencesHelper.getInstance(context).getSettingsPreference().setHashCodeDefaultValue(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs for every non-null result, success or not, and takes the value from the stored
		// settings.
		UserConstants.setChatMessageSize(PreferencesHelper.getInstance(context).getSettingsPreference().getChatMessageSize());
	}

	public static void requestAnnouncementToStaticServer(Context context, AdvancedAsyncTask.OnTaskListener listener) {
		List params = ParameterUtils.createParams();
		// Notice defaults are added first, then the affiliate as custcoId.
		ParameterUtils.addNoticeDefaultParams(params);
		params.add(new BasicNameValuePair("custcoId", Config.getAffiliate()));
		AnnouncementTask announcementTask = new AnnouncementTask(context, true);
		announcementTask.setTaskListener(listener);
		announcementTask.execute(new List[] { params });
	}

	//===============================================================
	// User settings (kept in UserConstants and in LoginPreferences for the next start)
	//===============================================================

	/**
	 * The talk name is the nickname.
	 */
	public static void setUserInfo(Context context, UserConfigInfo info) {
		UserConstants.setName(info.getEmployeeName());
		UserConstants.setNickname(info.getTalkName());
		UserConstants.setPosition(info.getPosition());
		UserConstants.setDepartment(info.getDepartment());

		LoginPreferences loginPreferences = PreferencesHelper.getInstance(context).getLoginPreference();
		loginPreferences.setName(info.getEmployeeName());
		loginPreferences.setNickname(info.getTalkName());
		loginPreferences.setPosition(info.getPosition());
		loginPreferences.setDepartment(info.getDepartment());
	}

	/**
	 * y/n values; push as a whole is on while either one is on.
	 */
	public static void setPushEnable(Context context, String chatYn, String noteYn) {
		// Only y, in any case, counts as on; null or anything else is off. For example, chat Y and
		// note n give push on, chat on and note off.
		boolean chat = "y".equalsIgnoreCase(chatYn);
		boolean note = "y".equalsIgnoreCase(noteYn);

		UserConstants.setPushState(chat || note);
		UserConstants.setChatPushState(chat);
		UserConstants.setNotePushState(note);

		LoginPreferences loginPreferences = PreferencesHelper.getInstance(context).getLoginPreference();
		loginPreferences.setPushable(chat || note);
		loginPreferences.setChatPushable(chat);
		loginPreferences.setNotePushable(note);
	}

	/**
	 * A missing list is kept as "", since screens call contains() on it.
	 */
	public static void setAuthorities(Context context, String functionList) {
		// Each flag is true when its code occurs anywhere in the list string.
		String authorityList = (functionList == null) ? "" : functionList;
		boolean profileAuth = authorityList.contains(AuthorityConstants.PROFILE);
		boolean organizationAuth = authorityList.contains(AuthorityConstants.ORGANIZATION);
		boolean workStatusAuth = authorityList.contains(AuthorityConstants.WORKSTATUS);

		UserConstants.setAuthorityList(authorityList);
		UserConstants.setProfileAuth(profileAuth);
		UserConstants.setOrganizationAuth(organizationAuth);
		UserConstants.setWorkStatusAuth(workStatusAuth);

		LoginPreferences loginPreferences = PreferencesHelper.getInstance(context).getLoginPreference();
		loginPreferences.setAuthorityList(authorityList);
		loginPreferences.setProfileAuth(profileAuth);
		loginPreferences.setOrganizationAuth(organizationAuth);
		loginPreferences.setWorkStatusAuth(workStatusAuth);
	}

	public static void setEtiquetteEnable(Context context, String yn) {
		// Same rule as push: only y, in any case, turns it on.
		boolean enable = "y".equalsIgnoreCase(yn);

		UserConstants.setEtiquetteEnable(enable);
		PreferencesHelper.getInstance(context).getLoginPreference().setEtiquetteable(enable);
	}

	/**
	 * The server keeps the times in its own zone (SettingsActivity sends them through
	 * getStringWithTimezone(t, false)); they are turned back into local times here.
	 */
	public static void setEtiquetteTime(Context context, UserConfigInfo info) {
		String startTime = DateTimeUtils.getStringWithTimezone(info.getEtiquetteStartTime(), true);
		String endTime = DateTimeUtils.getStringWithTimezone(info.getEtiquetteEndTime(), true);

		UserConstants.setEtiquetteStartTime(startTime);
		UserConstants.setEtiquetteEndTime(endTime);

		LoginPreferences loginPreferences = PreferencesHelper.getInstance(context).getLoginPreference();
		loginPreferences.setEtiquetteStartTime(startTime);
		loginPreferences.setEtiquetteEndTime(endTime);
	}

	//===============================================================
	// Unread counts (threads row of the logged-in user)
	//===============================================================

	/**
	 * -1 keeps a count as it is.
	 */
	public static void updateUnreadCount(Context context, int chat, int note, int notice) {
		ContentValues values = new ContentValues();
		// Only the counts given are written. For example, (5, -1, -1) updates the chat count
		// alone, and all -1 leaves the values empty.
		if (chat != -1) {
			values.put(DatabaseConstants.Threads.UNREAD_CHAT_COUNT, chat);
		}
		if (note != -1) {
			values.put(DatabaseConstants.Threads.UNREAD_NOTE_COUNT, note);
		}
		if (notice != -1) {
			values.put(DatabaseConstants.Threads.UNREAD_NOTICE_COUNT, notice);
			// The notice count is also kept as a string in SettingConstants.
			SettingConstants.setNoticeUnreadCount(String.valueOf(notice));
		}

		// There is no selection because the URI already names the user's thread row.
		SqliteWrapper.update(context, context.getContentResolver(), getThreadUri(), values, null, null);

		// The tab badges are queried again after each update.
		MainTabActivity.startUnreadCountQuery();
	}

	/**
	 * The seq of the newest notice seen (Threads.unread_notice_id).
	 */
	public static String getUnreadNoticeId(Context context) {
		String noticeId = null;
		Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(), getThreadUri(),
				new String[] { DatabaseConstants.Threads.UNREAD_NOTICE_ID }, null, null, null);
		if (cursor != null) {
			// Returns null when there is no cursor or no row.
			if (cursor.moveToFirst()) {
				noticeId = cursor.getString(0);
			}
			cursor.close();
		}
		return noticeId;
	}

	public static void updateUnreadNoticeId(Context context, String noticeSeq) {
		ContentValues values = new ContentValues();
		values.put(DatabaseConstants.Threads.UNREAD_NOTICE_ID, noticeSeq);
		SqliteWrapper.update(context, context.getContentResolver(), getThreadUri(), values, null, null);
	}

	private static Uri getThreadUri() {
		// The thread id is a path segment, so thread 7 gives the threads content URI followed by
		// /7.
		return Uri.withAppendedPath(DatabaseConstants.Threads.CONTENT_URI, UserConstants.getThreadId());
	}
}
