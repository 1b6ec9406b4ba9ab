/*
 * Drives the settings screen under Robolectric. It checks that turning etiquette mode on reveals
 * its time rows, that the start-time picker will not accept a start equal to the stored end time,
 * and that a chosen start time is still there after logging out and back in. Each change reaches
 * UserConstants only after the tap, so the test idles until the stored value matches before moving
 * on. Logging in and out uses the shared settings() and logout() helpers of PushSwitchTest.
 */
package com.albeto.android.hanatalk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.CheckBox;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.constants.UserConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EtiquetteTest {

	@Test
	public void etiquetteModeAndItsTimesAreSavedForTheNextLogin() throws Exception {
		AppDriver.install();
		Activity settings = PushSwitchTest.settings();
		// The time rows stay hidden until the mode is switched on by the tap below.
		assertEquals(View.GONE, settings.findViewById(R.id.settings_etiquette_start_time_layout).getVisibility());
		AppDriver.tap(settings, R.id.settings_etiquette_check_layout);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_etiquette_start_time_layout).getVisibility());
		// The stored flag lags the tap, so the test idles for up to 10000 ms until UserConstants
		// reports the mode as enabled.
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return UserConstants.getEtiquetteEnable();
			}
		}, 10000);

		AppDriver.tap(settings, R.id.settings_etiquette_start_time_layout);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// the start may not be the end time
		String end = UserConstants.getEtiquetteEndTime();
		// The stored end time is read as HHmm: the first two digits give the hour and the next two
		// the minute. The % 24 turns a stored hour of 24 into 0 so the picker accepts it. With the
		// picker set to that time, OK must be disabled.
		picker.updateTime(Integer.parseInt(end.substring(0, 2)) % 24, Integer.parseInt(end.substring(2, 4)));
		assertFalse(picker.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		// 23:05 is shown in the 12-hour label as 오후 11:05 and is stored as "2305".
		picker.updateTime(23, 5);
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("오후 11:05", AppDriver.text(settings, R.id.settings_etiquette_start_time));
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return "2305".equals(UserConstants.getEtiquetteStartTime());
			}
		}, 10000);
		// The end label is kept so it can be compared after the new login, whatever end time the
		// account holds.
		String endText = AppDriver.text(settings, R.id.settings_etiquette_end_time);

		PushSwitchTest.logout(settings);
		settings = PushSwitchTest.settings();
		assertTrue(((CheckBox) settings.findViewById(R.id.settings_etiquette_checkbox)).isChecked());
		assertEquals("오후 11:05", AppDriver.text(settings, R.id.settings_etiquette_start_time));
		assertEquals(endText, AppDriver.text(settings, R.id.settings_etiquette_end_time));
	}
}
