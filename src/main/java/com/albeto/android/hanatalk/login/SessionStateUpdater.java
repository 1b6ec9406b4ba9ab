package com.albeto.android.hanatalk.login;

import com.albeto.android.hanatalk.constants.StatusConstants;

import java.util.HashMap;

/**
 * Presence state and nickname per employee id, as last told by the session server (1028/1031) or
 * by HTTP replies. Tasks write nicknames from background threads, so every access is synchronized.
 */
public class SessionStateUpdater {

	private static SessionStateUpdater mInstance = null;

	private final HashMap<String, Integer> mStates = new HashMap<String, Integer>();
	private final HashMap<String, String> mNicknames = new HashMap<String, String>();

	private SessionStateUpdater() {
	}

	public static synchronized SessionStateUpdater getInstance() {
		if (mInstance == null) {
			mInstance = new SessionStateUpdater();
		}

		return mInstance;
	}

	/**
	 * An unknown id is offline (0).
	 */
	public synchronized int getState(String id) {
		Integer state = mStates.get(id);
		return (state == null) ? StatusConstants.STATE_OFFLINE : state;
	}

	public synchronized void setState(String id, int state) {
		mStates.put(id, state);
	}

	/**
	 * Never null: an unknown id gives "", so "name|nickname" texts never carry "null".
	 */
	public synchronized String getNickname(String id) {
		String nickname = mNicknames.get(id);
		return (nickname == null) ? "" : nickname;
	}

	public synchronized void setNickname(String id, String nickname) {
		mNicknames.put(id, nickname);
	}

	/**
	 * 모든 사용자를 오프라인으로 (닉네임은 유지)
	 */
	public synchronized void offlineEveryone() {
		mStates.clear();
	}
}
