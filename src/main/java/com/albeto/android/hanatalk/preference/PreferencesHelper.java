/*
 * Lazily builds one shared holder of the login and settings preference objects from the first
 * Context it is given; later calls ignore their context. clear() drops the cached holder, so the
 * next getInstance builds fresh objects and reruns the login version check.
 */
package com.albeto.android.hanatalk.preference;

import android.content.Context;

public class PreferencesHelper {

	private static PreferencesHelper mInstance;

	protected final LoginPreferences mLoginPreference;
	protected final SettingsPreferences mSettingsPreference;

	public static synchronized PreferencesHelper getInstance(Context context) {
		if (mInstance == null)
			mInstance = new PreferencesHelper(context);
		return mInstance;
	}

	public void clear() {
		// Holders already handed out keep working; only later getInstance calls get a new one.
		mInstance = null;
	}

	private PreferencesHelper(Context context) {
		mLoginPreference = new LoginPreferences(context);
		mSettingsPreference = new SettingsPreferences(context);
	}

	public LoginPreferences getLoginPreference() {
		return mLoginPreference;
	}

	public SettingsPreferences getSettingsPreference() {
		return mSettingsPreference;
	}

}
