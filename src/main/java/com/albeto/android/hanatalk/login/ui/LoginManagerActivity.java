/*
 * Routes the user, on each resume, either to the main tab screen or to the login screen, and
 * finishes itself when it is resumed again after that. onCreate and onNewIntent load the
 * preference objects and copy the "required_update" extra into hasUpdate. onResume stores the
 * timezone offset and calls doActivityManaging, which picks the target. A stored session is
 * accepted only when the login flag is on, no update is required and the stored id, input id and
 * password are non-empty. It is then copied into the static UserConstants and SessionManager
 * before the main tab screen starts.
 */
package com.albeto.android.hanatalk.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.albeto.android.common.util.ActivityUtils;
import com.albeto.android.hanatalk.chat.data.ChatRoomInfoParcel;
import com.albeto.android.hanatalk.constants.DisplayConstants;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.note.data.NoteInfoParcel;
import com.albeto.android.hanatalk.preference.LoginPreferences;
import com.albeto.android.hanatalk.preference.PreferencesHelper;
import com.albeto.android.hanatalk.preference.SettingsPreferences;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class LoginManagerActivity extends Activity {

	private LoginPreferences mLoginPreferences;
	private SettingsPreferences mSettingsPreferences;
	/**
	 * Set to true just before a target activity is launched, so the next onResume finishes this
	 * activity instead of routing a second time; onCreate and onNewIntent clear it so each new
	 * launch routes exactly once.
	 */
	private boolean shouldFinish;

	/**
	 * When true, the login screen is chosen even for a stored session, and the flag is passed on
	 * to it.
	 */
	private boolean hasUpdate;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayConstants.setWindowManager(getWindowManager());

		ActivityUtils.chageStatusBarColor(this);

		PreferencesHelper prefs = PreferencesHelper.getInstance(this);
		mLoginPreferences = prefs.getLoginPreference();
		mSettingsPreferences = prefs.getSettingsPreference();
		initIntent();

		shouldFinish = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// make new intent available.
		setIntent(intent);
		// initIntent reads getIntent(), so it has to run after setIntent; a new intent without the
		// extra resets hasUpdate to false, because getBooleanExtra defaults to false.
		initIntent();

		shouldFinish = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);
		// A second resume means the user came back from the launched screen, so this activity
		// closes without routing again.
		if(shouldFinish) {
			finish();
			return;
		}

		calculateTimezoneOffset();
		doActivityManaging();
	}
	
	private void initIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// With a null intent, hasUpdate keeps whatever value it already had.
			hasUpdate = intent.getBooleanExtra("required_update", false);
		}
	}

	private void calculateTimezoneOffset() {
		Date date = new Date();
		TimeZone tz = TimeZone.getDefault();
		int offset = tz.getOffset(date.getTime());
		// getOffset returns milliseconds, including daylight saving, and dividing by 60000 gives
		// minutes: UTC+9 gives 32,400,000 ms, which is 540, and UTC-3:30 gives -12,600,000, which
		// is -210. A zero offset stays 0 either way.
		offset = (offset != 0 ? offset / 60000 : offset);
		UserConstants.setTimezoneOffset(offset);
	}

	private void doActivityManaging() {
		shouldFinish = true;

		// All three conditions must hold, and they are checked in order, so hasUpdate alone is
		// enough to force the login screen.
		if(!hasUpdate && mLoginPreferences.getIsLogin() && !isInvaildUserAccount()) {
			setUserConstantsFromLoginPreferences();
			startMainTabActivity(getIntent());
			return;
		}
		startLoginActivity();
	}

	private boolean isInvaildUserAccount() {
		// True when any of the id, input id or password is null or empty.
		return mLoginPreferences == null
				|| mLoginPreferences.getId() == null || mLoginPreferences.getId().isEmpty()
				|| mLoginPreferences.getInputId() == null || mLoginPreferences.getInputId().isEmpty()
				|| mLoginPreferences.getPassword() == null || mLoginPreferences.getPassword().isEmpty();
	}

	private void setUserConstantsFromLoginPreferences() {
		// Restores the session from preferences into static state that other screens read; the
		// chat message size comes from the settings preferences, not the login ones.
		SessionManager.isLoggedIn = true;

		UserConstants.setThreadId(mLoginPreferences.getThreadId());
		UserConstants.setId(mLoginPreferences.getId());
		UserConstants.setInputId(mLoginPreferences.getInputId());
		UserConstants.setPassword(mLoginPreferences.getPassword());
		UserConstants.setName(mLoginPreferences.getName());
		UserConstants.setNickname(mLoginPreferences.getNickname());
		UserConstants.setPosition(mLoginPreferences.getPosition());
		UserConstants.setDepartment(mLoginPreferences.getDepartment());
		UserConstants.setPushState(mLoginPreferences.getPushable());
		UserConstants.setChatPushState(mLoginPreferences.getChatPushable());
		UserConstants.setNotePushState(mLoginPreferences.getNotePushable());
		UserConstants.setEtiquetteEnable(mLoginPreferences.getEtiquetteable());
		UserConstants.setEtiquetteStartTime(mLoginPreferences.getEtiquetteStartTime());
		UserConstants.setEtiquetteEndTime(mLoginPreferences.getEtiquetteEndTime());
		UserConstants.setAuthorityList(mLoginPreferences.getAuthorityList());
		UserConstants.setOrganizationAuth(mLoginPreferences.getOrganizationAuth());
		UserConstants.setProfileAuth(mLoginPreferences.getProfileAuth());
		UserConstants.setWorkStatusAuth(mLoginPreferences.getWorkStatusAuth());
		UserConstants.setChatMessageSize(mSettingsPreferences.getChatMessageSize());
	}

	private void startMainTabActivity(Intent intent) {
		Intent mainTabIntent = new Intent(LoginManagerActivity.this, MainTabActivity.class);
		if(intent != null) {
			// room_info takes precedence over note_info. A payload is forwarded only when its user
			// id equals the stored id (UserConstants.getId() was just set from a non-empty value),
			// so a payload for another account opens the main tab without it.
			if(intent.hasExtra("room_info")) {
				ChatRoomInfoParcel roomInfo = intent.getParcelableExtra("room_info");
				ArrayList<Parcelable> users = intent.getParcelableArrayListExtra("room_members");
				if(roomInfo != null && UserConstants.getId().equals(roomInfo.getUserId())) {
					mainTabIntent.putExtra("room_info", roomInfo);
					mainTabIntent.putParcelableArrayListExtra("room_members", users);
				}
			} else if (intent.hasExtra("note_info")){
				NoteInfoParcel noteInfo = intent.getParcelableExtra("note_info");
				if(noteInfo != null && UserConstants.getId().equals(noteInfo.getUserId()))
					mainTabIntent.putExtra("note_info", noteInfo);
			}
		}
		startActivity(mainTabIntent);
	}

	private void startLoginActivity() {
		Intent startIntent = new Intent(this, LoginActivity.class);
		startIntent.putExtra("required_update", hasUpdate);
		startActivity(startIntent);
	}

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		enterAnim = 0;
		exitAnim = 0;
		super.overridePendingTransition(enterAnim, exitAnim);
	}
}
