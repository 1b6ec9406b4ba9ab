/*
 * Keeps app-wide settings in the "settings_preferences" file: delete alerts, message size,
 * ringtone, locale, first-run and country flags, a connection page and caller-named values. Every
 * setter stages its value and commits at once, and values are stored unencrypted. Several getters
 * supply their own defaults. The connection page default is picked from UserConstants.mUserLevel
 * and string resources each time it is needed.
 */
package com.albeto.android.hanatalk.preference;

import android.content.Context;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.constants.UserConstants;

public class SettingsPreferences extends AbstractPreferences {
	protected static final String PREF_NAME = "settings_preferences";

	protected static final String KEY_ALERT_DELETE = "alert_delete";
	protected static final String KEY_CHAT_MESSAGE_SIZE = "chat_message_size";
	protected static final String // 소리
	RINGTONE = "ringtone";

	protected static final String // 언어
	KEY_LOCALE = "locale";

	protected static final String // 언어변경
	KEY_LOCALE_CHANGED = "locale_changed";

	protected static final String // 초회실행
	KEY_IS_FIRST_EXECUTE = "is_first_execute";

	protected static final String // 국가
	KEY_IS_CHINA = "is_china";

	protected static final String // 접속페이지
	HASH_CODE_CONNECTION_PAGE = "HASH_CODE_CONNECTION_PAGE";

	public static final int HASH_COM = 0;
	public static final int HASH_MAMANGER = 1;
	public static final int HASH_SAM = 2;

	public static final String dotcom_res_code = "dotcom_res_code";
	public static final String dotcom_pkg_code = "dotcom_pkg_code";
	public static final String manager_res_code = "manager_res_code";
	public static final String manager_pkg_code = "manager_pkg_code";
	public static final String sam_res_code = "sam_res_code";
	public static final String sam_pkg_code = "sam_pkg_code";

	public SettingsPreferences(Context context) {
		super(context, PREF_NAME);
	}

	/**
	 * 알림설정 - 삭제시 알림메시지
	 * 
	 * @return
	 */
	public boolean getAlertDelete() {
		// Defaults to true, so delete alerts stay on until the user turns them off.
		return getPreferenceBoolean(KEY_ALERT_DELETE, true);
	}

	/**
	 * 알림설정 - 삭제시 알림메시지
	 * 
	 * @param alertDelete
	 */
	public void setAlertDelete(boolean alertDelete) {
		setPreference(KEY_ALERT_DELETE, alertDelete);
		commit();
	}

	/**
	 * 메시지크기
	 * 
	 * @return
	 */
	public int getChatMessageSize() {
		// Reads 1 when no size has been saved.
		return getPreferenceInt(KEY_CHAT_MESSAGE_SIZE, 1);
	}

	/**
	 * 메시지크기
	 * 
	 * @param value
	 */
	public void setChatMessageSize(int value) {
		setPreference(KEY_CHAT_MESSAGE_SIZE, value);
		commit();
	}

	/**
	 * 소리선택
	 * 
	 * @param ringtone
	 */
	public void setRingtone(String ringtone) {
		setPreference(RINGTONE, ringtone);
		commit();
	}

	/**
	 * 소리선택
	 * 
	 * @return
	 */
	public String getRingtone() {
		return getPreferenceString(RINGTONE);
	}

	/**
	 * 언어
	 * 
	 * @return
	 */
	public String getLocale() {
		return getPreferenceString(KEY_LOCALE);
	}

	/**
	 * 언어
	 * 
	 * @param locale
	 */
	public void setLocale(String locale) {
		setPreference(KEY_LOCALE, locale);
		commit();
	}

	/**
	 * 언어변경
	 * 
	 * @return
	 */
	public boolean getLocaleChanged() {
		return getPreferenceBoolean(KEY_LOCALE_CHANGED, false);
	}

	/**
	 * 언어변경
	 * 
	 * @param value
	 */
	public void setLocaleChanged(boolean value) {
		setPreference(KEY_LOCALE_CHANGED, value);
		commit();
	}

	/**
	 * 초기실행
	 * 
	 * @return
	 */
	public boolean IsFirstExecute() {
		// Defaults to true, so a fresh install counts as a first run until
		// setIsFirstExecute(false) is stored.
		return getPreferenceBoolean(KEY_IS_FIRST_EXECUTE, true);
	}

	/**
	 * 초기실행
	 * 
	 * @param value
	 */
	public void setIsFirstExecute(boolean value) {
		setPreference(KEY_IS_FIRST_EXECUTE, value);
		commit();
	}

	/**
	 * 국가
	 * 
	 * @return
	 */
	public boolean IsChina() {
		// Also defaults to true when nothing has been stored.
		return getPreferenceBoolean(KEY_IS_CHINA, true);
	}

	/**
	 * 국가
	 * 
	 * @param value
	 */
	public void setIsChina(boolean value) {
		setPreference(KEY_IS_CHINA, value);
		commit();
	}

	/**
	 * 접속페이지 가져오기
	 * @param context
	 * @return
	 */
	public String getHashCodeConnectionPage(Context context) {
		// The default is recomputed on each call from the current user level, so an unsaved page
		// follows level changes; once a value is saved, it wins.
		return getPreferenceString(HASH_CODE_CONNECTION_PAGE, getHashCodeDefaultValue(context));
	}

	/**
	 * 접속페이지 저장하기
	 * 
	 * @param value
	 */
	public void setHashCodeConnectionPage(String value) {
		setPreference(HASH_CODE_CONNECTION_PAGE, value);
		commit();
	}

	/**
	 * default 값 저장하기
	 * 
	 */
	public void setHashCodeDefaultValue(Context context) {
		// Saves the current default so it stops following later level changes.
		setHashCodeConnectionPage(getHashCodeDefaultValue(context));
	}

	/**
	 * default 값 생성
	 * @param context
	 * @return
	 */
	private String getHashCodeDefaultValue(Context context) {
		// Levels 99 and 1 map to hana_sam, 2 and 3 to hanatour_manager, and every other level to
		// hanatour_com; for example, level 3 gives hanatour_manager.
		switch (UserConstants.mUserLevel) {
			case 99: return context.getString(R.string.hana_sam);
			case 1: return context.getString(R.string.hana_sam);
			case 2:
			case 3: return context.getString(R.string.hanatour_manager);
			default: return context.getString(R.string.hanatour_com);
		}
	}

	/**
	 * 개별 function 저장하기
	 * @param keyString
	 * @param value
	 */
	public void setDefaultFunc(String keyString, String value) {
		// The caller picks the key, and it shares this file with the named settings, so a key such
		// as "locale" would overwrite that setting.
		setPreference(keyString, value);
		commit();
	}

	/**
	 * 개별 function 불러오기
	 * @param keyString
	 */
	public String getDefaultFunc(String keyString) {
		// Returns null when unset, unlike the other string getters here, which return "".
		return getPreferenceString(keyString, null);
	}
}
