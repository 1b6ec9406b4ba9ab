/*
 * Checks choosing a system notification sound in the settings, playing it for a push, and falling
 * back when that sound is gone. A fake media store content provider supplies one internal sound,
 * and ShadowMediaPlayer hooks report a fixed duration for any source and collect every player
 * created. After the sound is picked, a note push must play it; once its source throws
 * FileNotFoundException, a chat push plays nothing but still updates the launcher badge, and the
 * settings screen no longer names a sound.
 */
package com.albeto.android.hanatalk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	/** The device's media store with one notification sound, "Chime" (id 7). */
	public static class MediaStore extends AppDriver.DeviceProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor uses whatever columns the caller asks for: internal-volume URIs get one
			// row with _id 7 and "Chime" in every other column, and all other URIs get an empty
			// cursor.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.getPath().startsWith("/internal/")) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < row.length; i++) {
					row[i] = projection[i].equals("_id") ? (Object) 7 : "Chime";
				}
				cursor.addRow(row);
			}
			return cursor;
		}
	}

	@Test
	public void aSystemSoundIsChosenAndPlayedForAPush() throws Exception {
		AppDriver.install();
		Robolectric.setupContentProvider(MediaStore.class, "media");
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every data source reports a 500 ms duration and no preparation delay, so players
				// can be prepared and started.
				return new ShadowMediaPlayer.MediaInfo(500, 0);
			}
		});
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// The listener keeps every player created, since the test cannot reach the app's player
		// any other way.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});

		// Opens the settings screen through the helper in PushSwitchTest.
		Activity settings = PushSwitchTest.settings();
		TextView sound = (TextView) settings.findViewById(R.id.settings_alarm_text);
		assertEquals("기본 알림음", sound.getText().toString());
		AppDriver.tap(settings, R.id.settings_alarm_layout);
		AlertDialog sounds = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = sounds.getListView();
		// the app's section, then the system's
		assertEquals("HanaTalk 알림음", list.getAdapter().getItem(0));
		assertEquals("기본 알림음", list.getAdapter().getItem(1));
		assertEquals("시스템 알림음", list.getAdapter().getItem(2));
		assertEquals("Chime", list.getAdapter().getItem(3));
		shadowOf(sounds).clickOnItem(3);
		assertEquals("Chime", sound.getText().toString());

		// Clearing the list leaves only players created for the pushes below.
		players.clear();
		// the phone's notification volume is up
		((AudioManager) AppDriver.app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		// a note push
		AppDriver.push("2|examplecorp|kim|lee|5|1|이서연|Y");
		// the chosen sound plays (its first player is replaced as the stream type is set)
		MediaPlayer playing = players.get(players.size() - 1);
		// The player's source is the content URI built from the chosen sound's id, 7.
		assertEquals(DataSource.toDataSource(AppDriver.app(), Uri.parse("content://media/internal/audio/media/7")), shadowOf(playing).getDataSource());
		assertTrue(playing.isPlaying());

		// the user deletes that sound from the phone and leaves the app
		ShadowMediaPlayer.addException(DataSource.toDataSource(AppDriver.app(), Uri.parse("content://media/internal/audio/media/7")), new FileNotFoundException());
		AppDriver.home();
		// a chat push: nothing plays, and the launcher badge takes its unread count
		AppDriver.push("1|examplecorp|kim|lee|5|127.0.0.1:10600|3|이서연|Y|안녕하세요");
		// The loop covers every player created since the clear, including the one started for the
		// note push.
		for (MediaPlayer player : players) {
			assertFalse(player.isPlaying());
		}
		List<Intent> sent = shadowOf(AppDriver.app()).getBroadcastIntents();
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", sent.get(sent.size() - 1).getAction());
		// The badge broadcast carries the push's unread count, 3, under "badge_count".
		assertEquals(3, sent.get(sent.size() - 1).getIntExtra("badge_count", 0));
		// back in the app, the settings name no sound
		AppDriver.back();
		// Once the chosen sound fails to load, the settings screen shows an empty sound name.
		assertEquals("", sound.getText().toString());
	}
}
