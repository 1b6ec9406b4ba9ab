/*
 * Plays notification sounds, using either the ringtone URI stored in settings preferences or a
 * bundled raw tone. The MediaPlayer and Ringtone live in static fields, so each new play first
 * stops or releases the previous one, and at most one of each is kept alive by this class.
 */
package com.albeto.android.hanatalk.common.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.albeto.android.common.util.StringUtils;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.preference.PreferencesHelper;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {

	private static MediaPlayer mediaPlayer;
	private static Ringtone ringtone;
	/**
	 * Maps a settings string resource id to the raw tone it stands for; only the basic alarm entry
	 * is added here.
	 */
	public static Map<Integer, Integer> alarmMap = new HashMap<Integer, Integer>();
	
	static {
		alarmMap.put(R.string.settings_basic_alarm, R.raw.nt_dia_1112);
	}

	public static void playNotiRingtone(final Context context) {

		
		final String ringtoneUri = PreferencesHelper.getInstance(context)
				.getSettingsPreference().getRingtone();
		// Only a non-empty URI containing "media" is played as a Ringtone; any other stored value
		// falls back to the bundled receive tone.
		if (!StringUtils.isEmpty(ringtoneUri) && ringtoneUri.contains("media")) {

			if (ringtone != null) {
				ringtone.stop();
				ringtone = null;
			}

			ringtone = RingtoneManager.getRingtone(context,
					Uri.parse(ringtoneUri));
			// getRingtone may return null, in which case nothing plays.
			if (ringtone != null) {
				ringtone.setStreamType(AudioManager.STREAM_NOTIFICATION);
				ringtone.play();
			}
		} else {
			playBasicRingtone(context, 0);
		}
	}

	/**
	 * 
	 * @param context
	 * @param basicVal
	 *            0 : 수신음 1 : 경보음
	 */
	public static void playBasicRingtone(final Context context,
			final int basicVal) {

		// The current notification stream volume is read before the player is built and is passed
		// as both channel volumes.
		float maxVolume = ((AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE))
				.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

		// Resetting and releasing the earlier player frees its native resources before the field
		// is overwritten.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		mediaPlayer = new MediaPlayer();

		AssetFileDescriptor assetFileDescriptor = null;
		// 0 plays the receive tone and 1 the alarm tone; any other value also plays the receive
		// tone.
		switch (basicVal) {
		case 0:
			assetFileDescriptor = context.getResources().openRawResourceFd(
					R.raw.nt_dia_1112);
			break;
		case 1:
			assetFileDescriptor = context.getResources().openRawResourceFd(
					R.raw.nt_sys_1112);
			break;
		default:
			assetFileDescriptor = context
					.getResources().openRawResourceFd(R.raw.nt_dia_1112);
			break;
		}

		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			mediaPlayer.setVolume(maxVolume, maxVolume);
			mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
					assetFileDescriptor.getStartOffset(),
					assetFileDescriptor.getLength());
			mediaPlayer.prepare();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The raw resource descriptor is closed once setup ends, whether or not it threw.
			try {
				assetFileDescriptor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mediaPlayer.start();
	}
	
	
}
