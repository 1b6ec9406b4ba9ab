/*
 * Stores the signed-in user's account, profile, push, etiquette, permission and capacity values in
 * the "login_preferences" file. Most string values go through a round trip: the setter encrypts
 * the bytes with DataEncryption, hex-encodes them, stages the result and commits it, and the
 * getter reverses those steps. Booleans, floats and the two etiquette times are stored plainly. On
 * construction, a stored version older than this class's version resets the id, input id and
 * password, then records the new version.
 */
package com.albeto.android.hanatalk.preference;

import android.content.Context;
import android.text.TextUtils;

import com.albeto.android.common.util.ByteUtils;
import com.albeto.android.common.util.DataEncryption;

public class LoginPreferences extends AbstractPreferences {

	protected static final String PREF_NAME = "login_preferences";

	public static final String KEY_VERSION = "version";
	public static final String KEY_TARGET_ID = "target_id";
	public static final String KEY_JPUSH_ID = "jpush_id";
	public static final String KEY_THREAD_ID = "thread_id";
	public static final String KEY_INPUT_ID = "input_id";
	public static final String KEY_ID = "id";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_NAME = "name";
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_POSITION = "position";
	public static final String KEY_DEPARTMENT = "department";
	public static final String KEY_IS_LOGIN = "is_login";
	public static final String KEY_AUTHORITY_LIST = "authority_list";
	public static final String KEY_PUSH_ENABLE = "push_enable";
	public static final String KEY_CHAT_PUSH_ENABLE = "chat_push_enable";
	public static final String KEY_NOTE_PUSH_ENABLE = "note_push_enable";
	public static final String KEY_ETIQUETTE_ENABLE = "etiquette_enable";
	public static final String KEY_ETIQUETTE_START_TIME = "etiquette_start_time";
	public static final String KEY_ETIQUETTE_END_TIME = "etiquette_end_time";
	public static final String KEY_PROFILE_AUTH = "profile_auth";
	public static final String KEY_ORGANIZATION_AUTH = "organization_auth";
	public static final String KEY_WORKSTATUS_AUTH = "workstatus_auth";
	public static final String KEY_LIMIT_CAPA = "limit_capa";
	public static final String KEY_TOTAL_CAPA = "total_capa";

	/**
	 * Schema version compared in the constructor: a fresh install reads the default 0, and 0 < 8,
	 * so init() runs; later constructions read 8 and skip it.
	 */
	private final int version = 8;

	public LoginPreferences(Context context) {
		super(context, PREF_NAME);

		int ver = getPreferenceInt(KEY_VERSION);
		if (ver < version) {
			init();
		}
	}

	/**
	 * Passing "" makes getEncrypttedString return null, so each of the three keys is staged as
	 * null, which the editor treats as removing it. Each setter also commits, so several commit
	 * threads start here.
	 */
	private void init() {
		setId("");
		setInputId("");
		setPassword("");
		// Staged with no commit of its own, the version is written by the commit below along with
		// anything else still pending.
		setPreference(KEY_VERSION, version);

		commit();
	}

	/**
	 * Returns null when the stored text is empty (which a missing key also gives), when it isn't
	 * valid hex, or when decryption fails; exceptions are printed, not thrown, so callers see null
	 * rather than "".
	 */
	private String getDecrypttedString(String key, String data) {
		if (TextUtils.isEmpty(data))
			return null;

		byte[] eData = null;
		byte[] dData = null;

		try {
			// The stored form is the hex text of the encrypted bytes, as produced by
			// getEncrypttedString.
			eData = ByteUtils.hexStringToBytes(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (eData == null)
			return null;

		try {
			dData = DataEncryption.decrypt(eData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dData == null)
			return null;

		// Uses the platform default charset, the same one getBytes() uses when encrypting, so the
		// text round-trips.
		return new String(dData);
	}

	/**
	 * Returns null for null or empty input and when encryption fails, so a setter given "" stores
	 * null.
	 */
	private String getEncrypttedString(String key, String data) {
		if (TextUtils.isEmpty(data))
			return null;

		byte[] eData = null;

		try {
			eData = DataEncryption.encrypt(data.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (eData == null)
			return null;

		// Hex-encodes the encrypted bytes so they can be kept as a plain preference string.
		return ByteUtils.toHexString(eData);
	}

	/**
	 * Returns null, not "", when no target id is stored or it can't be decrypted.
	 */
	public String getTargetId() {
		String targetId = getPreferenceString(KEY_TARGET_ID);
		return getDecrypttedString(KEY_TARGET_ID, targetId);
	}

	/**
	 * Encrypts, stages and commits at once, the pattern every encrypted setter below follows.
	 */
	public void setTargetId(String targetId) {
		setPreference(KEY_TARGET_ID, getEncrypttedString(KEY_TARGET_ID, targetId));
		commit();
	}

	public String getJpushId() {
		String jpushId = getPreferenceString(KEY_JPUSH_ID);
		return getDecrypttedString(KEY_JPUSH_ID, jpushId);
	}

	public void setJpushId(String jpushId) {
		setPreference(KEY_JPUSH_ID, getEncrypttedString(KEY_JPUSH_ID, jpushId));
		commit();
	}

	public String getThreadId() {
		String threadId = getPreferenceString(KEY_THREAD_ID);
		return getDecrypttedString(KEY_THREAD_ID, threadId);
	}

	public void setThreadId(String threadId) {
		setPreference(KEY_THREAD_ID, getEncrypttedString(KEY_THREAD_ID, threadId));
		commit();
	}

	public String getInputId() {
		String inputId = getPreferenceString(KEY_INPUT_ID);
		return getDecrypttedString(KEY_INPUT_ID, inputId);
	}

	public void setInputId(String inputId) {
		setPreference(KEY_INPUT_ID, getEncrypttedString(KEY_INPUT_ID, inputId));
		commit();
	}

	public String getId() {
		String id = getPreferenceString(KEY_ID);
		return getDecrypttedString(KEY_ID, id);
	}

	public void setId(String id) {
		setPreference(KEY_ID, getEncrypttedString(KEY_ID, id));
		commit();
	}

	public String getPassword() {
		String password = getPreferenceString(KEY_PASSWORD);
		return getDecrypttedString(KEY_PASSWORD, password);
	}

	public void setPassword(String password) {
		setPreference(KEY_PASSWORD, getEncrypttedString(KEY_PASSWORD, password));
		commit();
	}

	public String getName() {
		String name = getPreferenceString(KEY_NAME);
		return getDecrypttedString(KEY_NAME, name);
	}

	public void setName(String name) {
		setPreference(KEY_NAME, getEncrypttedString(KEY_NAME, name));
		commit();
	}

	public String getNickname() {
		String nickname = getPreferenceString(KEY_NICKNAME);
		return getDecrypttedString(KEY_NICKNAME, nickname);
	}

	public void setNickname(String nickname) {
		setPreference(KEY_NICKNAME, getEncrypttedString(KEY_NICKNAME, nickname));
		commit();
	}

	public String getPosition() {
		String position = getPreferenceString(KEY_POSITION);
		return getDecrypttedString(KEY_POSITION, position);
	}

	public void setPosition(String position) {
		setPreference(KEY_POSITION, getEncrypttedString(KEY_POSITION, position));
		commit();
	}

	public String getDepartment() {
		String department = getPreferenceString(KEY_DEPARTMENT);
		return getDecrypttedString(KEY_DEPARTMENT, department);
	}

	public void setDepartment(String department) {
		setPreference(KEY_DEPARTMENT, getEncrypttedString(KEY_DEPARTMENT, department));
		commit();
	}

	/**
	 * Login and push flags are stored unencrypted and read false when never set.
	 */
	public boolean getIsLogin() {
		return getPreferenceBoolean(KEY_IS_LOGIN);
	}

	public void setIsLogin(boolean isLogin) {
		setPreference(KEY_IS_LOGIN, isLogin);
		commit();
	}

	public boolean getPushable() {
		return getPreferenceBoolean(KEY_PUSH_ENABLE);
	}

	public void setPushable(boolean enable) {
		setPreference(KEY_PUSH_ENABLE, enable);
		commit();
	}

	public boolean getChatPushable() {
		return getPreferenceBoolean(KEY_CHAT_PUSH_ENABLE);
	}

	public void setChatPushable(boolean enable) {
		setPreference(KEY_CHAT_PUSH_ENABLE, enable);
		commit();
	}

	public boolean getNotePushable() {
		return getPreferenceBoolean(KEY_NOTE_PUSH_ENABLE);
	}

	public void setNotePushable(boolean enable) {
		setPreference(KEY_NOTE_PUSH_ENABLE, enable);
		commit();
	}

	public boolean getEtiquetteable() {
		return getPreferenceBoolean(KEY_ETIQUETTE_ENABLE);
	}

	public void setEtiquetteable(boolean enable) {
		setPreference(KEY_ETIQUETTE_ENABLE, enable);
		commit();
	}

	/**
	 * The etiquette times skip encryption, so when unset they come back as "", where the encrypted
	 * getters return null.
	 */
	public String getEtiquetteStartTime() {
		return getPreferenceString(KEY_ETIQUETTE_START_TIME);
	}

	public void setEtiquetteStartTime(String time) {
		setPreference(KEY_ETIQUETTE_START_TIME, time);
		commit();
	}

	public String getEtiquetteEndTime() {
		return getPreferenceString(KEY_ETIQUETTE_END_TIME);
	}

	public void setEtiquetteEndTime(String time) {
		setPreference(KEY_ETIQUETTE_END_TIME, time);
		commit();
	}

	/**
	 * The authority list is encrypted the same way as the profile strings.
	 */
	public String getAuthorityList() {
		String authority = getPreferenceString(KEY_AUTHORITY_LIST);
		return getDecrypttedString(KEY_AUTHORITY_LIST, authority);
	}

	public void setAuthorityList(String authority) {
		setPreference(KEY_AUTHORITY_LIST, getEncrypttedString(KEY_AUTHORITY_LIST, authority));
		commit();
	}

	public boolean getProfileAuth() {
		return getPreferenceBoolean(KEY_PROFILE_AUTH);
	}

	public void setProfileAuth(boolean enable) {
		setPreference(KEY_PROFILE_AUTH, enable);
		commit();
	}

	public boolean getOrganizationAuth() {
		return getPreferenceBoolean(KEY_ORGANIZATION_AUTH);
	}

	public void setOrganizationAuth(boolean enable) {
		setPreference(KEY_ORGANIZATION_AUTH, enable);
		commit();
	}

	public boolean getWorkStatusAuth() {
		return getPreferenceBoolean(KEY_WORKSTATUS_AUTH);
	}

	public void setWorkStatusAuth(boolean enable) {
		setPreference(KEY_WORKSTATUS_AUTH, enable);
		commit();
	}

	/**
	 * Reads 0 when no capacity has been stored.
	 */
	public float getLimitedCapacity() {
		return getPreferenceFloat(KEY_LIMIT_CAPA);
	}
	
	/**
	 * The setter name differs from its getter; the shared key KEY_LIMIT_CAPA is what pairs them.
	 */
	public void setLimitedCapa(float capa) {
		setPreference(KEY_LIMIT_CAPA, capa);
		commit();
	}

	/**
	 * Paired with setTotalUsedCapa through KEY_TOTAL_CAPA; reads 0 when unset.
	 */
	public float getTotalUsedCapacity() {
		return getPreferenceFloat(KEY_TOTAL_CAPA);
	}
	
	public void setTotalUsedCapa(float capa) {
		setPreference(KEY_TOTAL_CAPA, capa);
		commit();
	}

}
