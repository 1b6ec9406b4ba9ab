/*
 * Wraps one private SharedPreferences file, opened by name, and gives subclasses typed reads and
 * typed writes. Each read falls back to a fixed default, or to one the caller passes. Writes only
 * stage values in a single shared Editor, and nothing reaches storage until commit() runs that
 * editor's commit on a new background thread. Reads are synchronized on this instance, while
 * commit threads lock the editor object.
 */
package com.albeto.android.hanatalk.preference;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class AbstractPreferences {

	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;

	protected AbstractPreferences(Context context, String prefName) {
		mPreferences = context.getSharedPreferences(prefName,
				android.content.Context.MODE_PRIVATE);
		// The one editor is created once and reused, so values staged by any setPreference stay
		// pending until the next commit, and that commit writes everything staged so far.
		mEditor = mPreferences.edit();
	}

	protected synchronized final String getPreferenceString(String key) {
		// A missing key yields an empty string here, not null.
		return mPreferences.getString(key, "");
	}

	protected synchronized final String getPreferenceString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	protected synchronized final int getPreferenceInt(String key) {
		return mPreferences.getInt(key, 0);
	}

	protected synchronized final int getPreferenceInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	protected synchronized final long getPreferenceLong(String key) {
		return mPreferences.getLong(key, 0);
	}
	
	protected synchronized final long getPreferenceLong(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	protected synchronized final float getPreferenceFloat(String key) {
		return mPreferences.getFloat(key, 0);
	}

	protected synchronized final float getPreferenceFloat(String key,
			float defValue) {
		return mPreferences.getFloat(key, defValue);
	}

	protected synchronized final boolean getPreferenceBoolean(String key) {
		return mPreferences.getBoolean(key, false);
	}

	protected synchronized final boolean getPreferenceBoolean(String key,
			boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	/**
	 * Only stages the value; reads through mPreferences do not see it until commit() has run.
	 */
	protected final void setPreference(String key, String value) {
		mEditor.putString(key, value);
	}

	protected final void setPreference(String key, int value) {
		mEditor.putInt(key, value);
	}

	protected final void setPreference(String key, long value) {
		mEditor.putLong(key, value);
	}

	protected final void setPreference(String key, float value) {
		mEditor.putFloat(key, value);
	}

	protected final void setPreference(String key, boolean value) {
		mEditor.putBoolean(key, value);
	}

	/**
	 * Each call starts its own thread and returns at once, so the caller gets no result, and any
	 * exception is only printed.
	 */
	protected final void commit() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Locking the editor keeps two commit threads from running the commit at the
					// same time.
					synchronized (mEditor) {
						mEditor.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
