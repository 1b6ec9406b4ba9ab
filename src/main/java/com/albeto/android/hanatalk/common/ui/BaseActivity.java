/*
 * Base Activity that ties each screen to the shared socket session and its login ticket. onResume
 * registers for connectivity and forced-logout broadcasts, reconnects the socket when logged in,
 * and starts a ticket watchdog; onPause undoes this. Socket and async-task callbacks arrive
 * through final methods, which first do session work (login response, user config, static
 * announcement) and then forward to empty overridable hooks. One Handler drives three timed loops,
 * each with its own counter. All dialogs share the single mDialog slot.
 */
package com.albeto.android.hanatalk.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.albeto.android.common.network.socket.SocketClient;
import com.albeto.android.common.network.socket.SocketConstants;
import com.albeto.android.common.util.ActivityUtils;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.common.data.Announcement;
import com.albeto.android.hanatalk.common.util.ActivityStarter;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.constants.PushConstants;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.SessionEventsHandler;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.login.data.AnnouncementResult;
import com.albeto.android.hanatalk.login.data.AnnouncementTask;
import com.albeto.android.hanatalk.login.data.LoginResponsePacket;
import com.albeto.android.hanatalk.login.data.UserConfigResult;
import com.albeto.android.hanatalk.login.data.UserConfigTask;
import com.albeto.android.hanatalk.preference.LoginPreferences;
import com.albeto.android.hanatalk.preference.PreferencesHelper;
import com.albeto.android.hanatalk.preference.SettingsPreferences;
import com.albeto.android.hanatalk.push.NotificationUtils;
import com.albeto.android.hanatalk.service.AutoDisconnectService;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import java.util.Locale;

public class BaseActivity extends Activity implements SocketClient.OnSocketListener, AdvancedAsyncTask.OnTaskListener {

	/**
	 * Matched as a substring of the runtime class name. Any subclass whose name contains it counts
	 * as the login screen: isLoggedIn is false, user config is not requested, and task errors are
	 * not retried.
	 */
	private static final String LOGIN_ACTIVITY = "LoginActivity";

	/**
	 * Ticket watchdog: polls every 1000 ms. The count advances only while the socket is connected,
	 * so a timeout is reported after 5 connected polls without a valid ticket. While disconnected,
	 * polling continues without counting.
	 */
	private static final int WAIT_FOR_TICKET_INTERVAL = 1000;  //1second
	private static final int WAIT_FOR_TICKET = 227268737;
	private static final int WAIT_FOR_TICKET_COUNT = 5;

	/**
	 * User config retry: the count is reset to 0 before the first request, and onTaskError retries
	 * while it is below 2. The handler increments it before each retry, so the sequence is 0, 1,
	 * 2, giving three requests before the error reaches onAsyncTaskError.
	 */
	public static final int WAIT_FOR_USER_CONFIG = 111355463;
	private static final int WAIT_FOR_USER_CONFIG_INTERVAL = 3000;  //3 seconds
	private static final int WAIT_FOR_USER_CONFIG_COUNT = 2;

	/**
	 * Announcement retry: same scheme at 500 ms. After the last failure, the error is dropped
	 * rather than forwarded.
	 */
	public static final int WAIT_FOR_ANNOUNCEMENT = 927369172;
	private static final int WAIT_FOR_ANNOUNCEMENT_INTERVAL = 500;  //0.5 second
	private static final int WAIT_FOR_ANNOUNCEMENT_COUNT = 2;

	/**
	 * Holds at most one dialog; every show method dismisses the current one before replacing it.
	 */
	public Dialog mDialog;
	/**
	 * Last seen network type name. It starts null, so the first connected broadcast with a type
	 * always forces a disconnect before reconnecting.
	 */
	private String mConnectivityType;
	public SocketClient mSocketClient;
	/**
	 * Set true when onResume redirects to the login manager or shows the forced-logout dialog, and
	 * false on the normal path.
	 */
	public boolean blockChild;

	private int mTicketCount;
	private int mUserConfigCount;
	private int mAnnouncementCount;
	/**
	 * True from onCheck's static-server request until the next AnnouncementTask completes.
	 */
	private boolean mIsStaticAnnouncement;

	public LoginPreferences mLoginPreferences;
	public SettingsPreferences mSettingsPreferences;

	/**
	 * A no-arg Handler binds to the looper of the thread that creates the activity. Messages are
	 * removed by their what code, so each loop can be cancelled on its own.
	 */
	private Handler mWaitHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case WAIT_FOR_TICKET:
					// Once the ticket becomes valid, the loop ends simply by not rescheduling.
					if (!SessionManager.isTicketValid) {
						if (mTicketCount < WAIT_FOR_TICKET_COUNT) {
							if (SessionManager.isSocketConnected()) {
								mTicketCount++;
							}
							sendEmptyMessageDelayed(WAIT_FOR_TICKET,WAIT_FOR_TICKET_INTERVAL);
						}
						else {
							mTicketCount = 0;
							SessionEventsHandler.handleLoginError(BaseActivity.this,LoginResponsePacket.LOGIN_TIMEOUT);
						}

					}
					break;

				// Results of these retries come back through onTaskComplete or onTaskError, which
				// decide whether to schedule another.
				case WAIT_FOR_USER_CONFIG:
					mUserConfigCount++;
					SessionManager.requestUserConfig(BaseActivity.this, BaseActivity.this);
					break;

				case WAIT_FOR_ANNOUNCEMENT:
					mAnnouncementCount++;
					SessionManager.requestAnnouncementToStaticServer(BaseActivity.this, BaseActivity.this);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Registered in onResume and unregistered in onPause, so only the foreground activity reacts.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// Connectivity broadcasts are sticky; skipping the copy delivered at registration
				// stops each onResume from triggering a disconnect and reconnect.
				if (isInitialStickyBroadcast()) {
					return;
				}

				mSocketClient = SessionManager.getSocketClient();
				boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				NetworkInfo networkInfo = ((ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				
				if (noConnectivity || networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected()) {
					Logger.d("ConnectivityChange", "Network is not available. "
							+ (networkInfo == null ? "" : (networkInfo.isAvailable() + "/" + networkInfo.isConnected())));

					// 채널이 열려 있으면(state >= 2) 소켓 연결을 끊는다.
					if(mSocketClient != null) {
						if(mSocketClient.getState() >= 2) {
							mSocketClient.disconnect();
						}
					}
					
					// Marks every contact offline, then lets the subclass redraw through
					// onUiRefresh.
					SessionManager.offlineEveryone(context);
					onUiRefresh();

				} else {
					if (networkInfo.isConnected()) {
						String type = networkInfo.getTypeName();
						Logger.d("ConnectivityChange", "Network is connected. " + type + "/" + mConnectivityType);

						// Example: WIFI to MOBILE changes the type, so the old socket is dropped
						// before connect runs on the new network.
						if (type != null && !type.equals(mConnectivityType)) {
							mConnectivityType = type;
							mSocketClient.disconnect();
						}
						// Reconnects only when logged in and not on the login screen.
						if (isLoggedIn()) {
							mSocketClient.connect(context, Config.getServerIp(), Config.getServerPort(),true);
						}
					}
				}

			} else if (action != null && action.equals("com.albeto.android.hanatalk.FORCE_LOGGED_OUT")) {
				// DEV 모드일 경우, 강제 로그아웃 창 노출 하지 않음.
				if(Config.IsDev()) {
					return;
				}

				// Flags are set before the dialog so that any activity resumed later also shows it
				// (see onResume).
				SessionManager.isForceLoggedOut = true;
				SessionManager.isLoggedIn = false;
				showForceLoggedOutDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.chageStatusBarColor(this);		
		// Socket client and preferences are fetched once here; the lifecycle and dialog methods
		// below use them.
		mSocketClient = SessionManager.getSocketClient();
		PreferencesHelper helper = PreferencesHelper.getInstance(this);
		mLoginPreferences = helper.getLoginPreference();
		mSettingsPreferences = helper.getSettingsPreference();
	}

	@Override
	protected void onResume() {
		super.onResume();

        // Skips all session work when the check fails. onPause uses the same check, so register
        // and unregister stay paired.
        if(!ActivityUtils.checkPermissionAttribute(this)){
       	 return;
        }

		registerBroadcastReceiver();
		// 앱 화면이 다시 보이면 예약된 세션 끊기를 취소한다.
		AutoDisconnectService.cancelDisconnect(this);

       	// Precedence: forced logout first, then the crash flag, then the locale check.
       	if (SessionManager.isForceLoggedOut) {
            blockChild=true;
			SessionManager.isLoggedIn = false;
			showForceLoggedOutDialog();
		} else if (!UserConstants.isNotCrashed()) {

			blockChild = true;
			UserConstants.setNotCrashed(true);

			ActivityStarter.startLoginManagerActivity(this, getIntent().getExtras());
		} else {
			Locale locale = Locale.getDefault();

			if (locale != null) {
				// Loads the saved locale into UserConstants so oldLocale reflects it before the
				// current default overwrites it.
				UserConstants.setLocale(mSettingsPreferences.getLocale());
				String newLocale = locale.toString();
				String oldLocale = UserConstants.getLocale();

				UserConstants.setLocale(newLocale);
				mSettingsPreferences.setLocale(newLocale);

				// Example: saved "ko_KR", device now "en_US": the values differ, so the flag is
				// set and the login manager restarts, returning before any socket work. An empty
				// saved locale never restarts.
				if (!TextUtils.isEmpty(oldLocale) && !oldLocale.equals(newLocale)) {
					blockChild = true;
					mSettingsPreferences.setLocaleChanged(true);
					ActivityStarter.startLoginManagerActivity(this, null);
					return;
				}
			}

			if (isLoggedIn()) {
				MainTabActivity.startUnreadCountQuery();
								
				// state 3: 인증된 채널
				if (mSocketClient.getState() != 3) {
					// The watchdog starts only when the channel is not yet authenticated, with its
					// count reset.
					mTicketCount = 0;
					mWaitHandler.sendEmptyMessageDelayed(WAIT_FOR_TICKET, WAIT_FOR_TICKET_INTERVAL);
				}	

				// The listener is added before connect so connect callbacks reach this activity.
				mSocketClient.addEventListener(this);
				mSocketClient.connect(this, Config.getServerIp(), Config.getServerPort(), true);
			}

			blockChild = false;
			mIsStaticAnnouncement = false;
		}
	}

	@Override
	protected void onPause() {
        super.onPause();

        if(!ActivityUtils.checkPermissionAttribute(this)){
       	 return;
        }
		
		unregisterBroadcastReceiver();
		SessionEventsHandler.dismissDialog();

		mSocketClient.removeEventListener(this);
		// An authenticated channel is kept open across screens; any other state is dropped.
		if(mSocketClient.getState() != 3) {
			mSocketClient.disconnect();
		}
		// 다른 화면이 곧 이어지지 않으면(백그라운드) 세션을 끊는다.
		if (isLoggedIn()) {
			AutoDisconnectService.setDisconnect(this, 0);
		}
		
		// Pending retries are cleared so none fire against a paused activity.
		removeWaitForTicket();
		removeWaitForUserConfig();
		removeWaitForAnnouncement();
	}
	
	public void removeWaitForTicket() {
		if (mWaitHandler != null) {
			mWaitHandler.removeMessages(WAIT_FOR_TICKET);
		}
	}
	
	public void removeWaitForUserConfig() {
		if (mWaitHandler != null) {
			mWaitHandler.removeMessages(WAIT_FOR_USER_CONFIG);
		}
	}
	
	public void removeWaitForAnnouncement() {
		if (mWaitHandler != null) {
			mWaitHandler.removeMessages(WAIT_FOR_ANNOUNCEMENT);
		}
	}

	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("com.albeto.android.hanatalk.FORCE_LOGGED_OUT");
		// Only senders that hold the app's signature permission reach the receiver.
		registerReceiver(mBroadcastReceiver, filter, "com.albeto.android.hanatalk.permission.FORCE_LOGOUT", null);
	}

	private void unregisterBroadcastReceiver() {
		// Exceptions are swallowed so an unmatched unregister cannot crash onPause.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception ignored) {
		}
	}

	@Override
	public final void onConnected(String host, int port) {
		// Only connections to the configured server reach SessionEventsHandler; the subclass hook
		// sees every connection.
		if(host != null && host.equals(Config.getServerIp()) && port == Config.getServerPort()) {
			SessionEventsHandler.onSocketConneted(this);
		}
		onSocketConnected(host, port);
	}

	@Override
	public final void onDisconnected() {
		onSocketDisconnected();
	}

	@Override
	public final void onWrite(int command) {
		onSocketWrite(command);
	}

	@Override
	public final void onRead(int action, byte[] buffer) {

		// 33025: 로그인 응답 패킷
		if (isLoggedIn() &&
			action == 33025) {
			// When logged in, any login response code other than 0 or 2 stops the watchdog, so no
			// timeout follows.
			LoginResponsePacket loginResponsePacket = new LoginResponsePacket(buffer);
			int resCode = loginResponsePacket.getWasResCode();
			
			if (resCode != 0 
					&& resCode != 2) {
				removeWaitForTicket();
			}
		}

		// If SessionEventsHandler consumes the packet, nothing below runs, including onSocketRead.
		if (SessionEventsHandler.onSocketReceive(this, action, buffer)) {
			return;
		}

		// A login response with a valid ticket stops the watchdog, notifies the subclass, and on
		// non-login screens starts user config with a fresh retry count.
		if (action == 33025 && SessionManager.isTicketValid) {
			removeWaitForTicket();
			onTicketUpdate();
			
			if (!this.getClass().getName().contains(LOGIN_ACTIVITY)) {
				mUserConfigCount = 0;
				SessionManager.requestUserConfig(this, this);
			}
		}
		
		onSocketRead(action, buffer);
	}

	@Override
	public final void onError(int command, int errorCode, String message) {
		// Any socket error stops the watchdog so the timeout is not reported as well.
		removeWaitForTicket();
		
		onSocketError(command, errorCode, message);
		Logger.e("socket", String.format("code : %s , errorCode : %s, errorMessage: %s", 
				command, errorCode, message));
	}

	@Override
	public void onCheck(int operationType, int resultCode) {

		// resultCode == -1000 인 경우 static 서버에서 announcement load
		if(resultCode == SocketConstants.ERROR_CONNECT) {
			// Resets the retry count and marks the next AnnouncementTask result as the static one.
			mAnnouncementCount = 0;
			SessionManager.requestAnnouncementToStaticServer(this, this);
			mIsStaticAnnouncement = true;
		}
	}

	@Override
	public final void onTaskProgress(AdvancedAsyncTask<?, ?, ?> task, int progress) {
		onAsyncTaskProgress(task, progress);
	}

	@Override
	public final void onTaskComplete(AdvancedAsyncTask<?, ?, ?> task, Object result) {
		
		// Order matters: UserConfigTask results on non-login screens go to SessionManager, while
		// on the login screen they fall through to onAsyncTaskComplete.
		if (!this.getClass().getName().contains(LOGIN_ACTIVITY) && task instanceof UserConfigTask) {
			SessionManager.responseUserConfig(this, (UserConfigResult) result);
			
		} else if (task instanceof AnnouncementTask && mIsStaticAnnouncement) {
			// Only this one result is the static announcement; the login's own AnnouncementTask
			// that follows a later connect goes to onAsyncTaskComplete.
			mIsStaticAnnouncement = false;

			// A null result just clears the flag.
			if (result != null) {
				final Announcement announcement = Announcement.getInstance();
				announcement.setStaticAnnouncement(this, (AnnouncementResult) result);

				// When there is an announcement to show, it is displayed with logout, the watchdog
				// stops, and an open socket is dropped.
				if (announcement.hasAnnouncement(this)) {
					announcement.showAnnouncementDialogWithLogout(this);

					removeWaitForTicket();
						
					if (null != mSocketClient) {
						if (mSocketClient.getState() >= 2) {
							mSocketClient.disconnect();
						}
					}
				}
			}
		} else {
			onAsyncTaskComplete(task, result);
		}
	}

	@Override
	public final void onTaskCancelled(AdvancedAsyncTask<?, ?, ?> task) {
		onAsyncTaskCancelled(task);
	}

	@Override
	public final void onTaskError(AdvancedAsyncTask<?, ?, ?> task) {

		// On the login screen, every task error goes straight to the subclass.
		if (!this.getClass().getName().contains(LOGIN_ACTIVITY)) {
			if (task instanceof UserConfigTask) {
				if (mUserConfigCount < WAIT_FOR_USER_CONFIG_COUNT) {
					mWaitHandler.sendEmptyMessageDelayed(WAIT_FOR_USER_CONFIG, WAIT_FOR_USER_CONFIG_INTERVAL);
					return;
				}
			} else if (task instanceof AnnouncementTask) {
				if (mAnnouncementCount < WAIT_FOR_ANNOUNCEMENT_COUNT) {
					mWaitHandler.sendEmptyMessageDelayed(WAIT_FOR_ANNOUNCEMENT, WAIT_FOR_ANNOUNCEMENT_INTERVAL);
				}
				return;
			}
		}

		onAsyncTaskError(task);
	}

	private boolean isLoggedIn() {
		// Requires both the session flag and a non-login screen.
		return SessionManager.isLoggedIn && !this.getClass().getName().contains(LOGIN_ACTIVITY);
	}

	/**
	 * Overridable hooks, all empty here, called from the final callbacks above.
	 */
	public void onSocketConnected(String host, int port) {
		// FALLBACK
	}

	public void onSocketDisconnected() {
		// FALLBACK
	}

	public void onSocketWrite(int command) {
		// FALLBACK
	}

	public void onSocketRead(int action, byte[] buffer) {
		// FALLBACK
	}

	public void onSocketError(int command, int errorCode, String message) {
		// FALLBACK
	}

	public void onTicketUpdate() {
		// FALLBACK
	}

	public void onAsyncTaskProgress(AdvancedAsyncTask<?, ?, ?> task, int progress) {
		// FALLBACK
	}

	public void onAsyncTaskComplete(AdvancedAsyncTask<?, ?, ?> task, Object result) {
		// FALLBACK
	}

	public void onAsyncTaskCancelled(AdvancedAsyncTask<?, ?, ?> task) {
		// FALLBACK
	}

	public void onAsyncTaskError(AdvancedAsyncTask<?, ?, ?> task) {
		// FALLBACK
	}

	public void onUiRefresh() {
		// FALLBACK
	}

	public void dismissDialog() {
		// Dismisses only a dialog that is currently showing.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public void showForceLoggedOutDialog() {

		// DEV 모드일경우 강제 로그아웃 창 발생하지 않음.
		if(Config.IsDev()) {
			return;
		}

		dismissDialog();
		// Replaces any current dialog and clears the pending forced-logout notification.
		mDialog = DialogCreator.createForceLogoutDialog(this);
		mDialog.show();

		NotificationUtils.cancelNotification(this, PushConstants.FORCE_LOGOUT_ID);
	}

	public void showNoNetworkErrorDialog(final boolean needToFinishActivity, boolean needToDisconnectSessionManager) {
		// Both tapping and cancelling finish the activity only when needToFinishActivity is true.
		final BaseActivity activity = this;
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (needToFinishActivity) {
					activity.finish();
				}
			}
		};

		final DialogInterface.OnCancelListener cancellistener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (needToFinishActivity) {
					activity.finish();
				}
			}
		};

		// This variant disconnects the whole session through SessionManager, before the dialog is
		// shown.
		if( needToDisconnectSessionManager ) {
			SessionManager.disconnect(false);
		}

		dismissDialog();
		mDialog = DialogCreator.createNoNetworkDialog(activity, listener, cancellistener);
		mDialog.show();
	}

	public void showNetworkErrorDialog(final boolean needToFinishActivity, boolean needToDisconnectSocketClient) {
		final BaseActivity activity = this;
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (needToFinishActivity) {
					activity.finish();
				}
			}
		};

		final DialogInterface.OnCancelListener cancellistener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (needToFinishActivity) {
					activity.finish();
				}
			}
		};

		// These two variants drop only the socket, before the dialog is shown.
		if( needToDisconnectSocketClient ) {
			mSocketClient.disconnect();
		}

		dismissDialog();
		mDialog = DialogCreator.createNetworkErrorSingleButtonDialog(activity, listener, cancellistener);
		mDialog.show();
	}

	public void showSystemErrorDialog(final boolean needToFinishActivity, boolean needToDisconnectSocketClient) {
		final BaseActivity activity = this;
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (needToFinishActivity) {
					activity.finish();
				}
			}
		};

		final DialogInterface.OnCancelListener cancellistener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (needToFinishActivity) {
					activity.finish();
				}
			}
		};

		if( needToDisconnectSocketClient ) {
			mSocketClient.disconnect();
		}

		dismissDialog();
		mDialog = DialogCreator.createSystemErrorSingleButtonDialog(activity, listener, cancellistener);
		mDialog.show();
	}
}
