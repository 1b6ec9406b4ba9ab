/*
 * Picks a work status from the list on the settings screen. It checks the status in the settings
 * label and in the user's own profile, which hides the talk and contact buttons. The profile is
 * then sent home and brought back twice, and the names' right margin must be unchanged by the
 * refreshes. The expected texts are built from today's date at run time.
 */
package com.albeto.android.hanatalk.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.settings.ui.ProfileActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WorkStatusTest {

	@Test
	public void aWorkStatusIsChosenFromTheListAndShownInTheOwnProfile() throws Exception {
		AppDriver.install();
		final Activity settings = PushSwitchTest.settings();
		final TextView status = (TextView) settings.findViewById(R.id.settings_myworkstat_text);
		// The status label is empty until the status loads, so the test waits before reading it.
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return status.getText().length() > 0;
			}
		}, 10000);
		assertEquals("근무중", status.getText().toString());

		AppDriver.tap(settings, R.id.settings_myworkstat_layout);
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = choices.getListView();
		// The list offers 5 statuses; the one at index 1, 외근, is clicked.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("외근", list.getAdapter().getItem(1));
		shadowOf(choices).clickOnItem(1);
		// every status but the first carries today's date range
		final String today = new SimpleDateFormat("yy.MM.dd").format(new Date());
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return status.getText().toString().equals("외근:" + today + "~" + today);
			}
		}, 10000);

		// the own profile shows it, with no talk or contact buttons
		AppDriver.tap(settings, R.id.settings_profile_layout);
		ProfileActivity profile = AppDriver.follow(ProfileActivity.class);
		AppDriver.waitFor(profile.findViewById(R.id.profile_work_status_text), "외근\n" + today + "~" + today);
		assertEquals("Minjun Kim", AppDriver.text(profile, R.id.profile_employee_name));
		assertEquals(View.GONE, profile.findViewById(R.id.message_layout).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.profile_contact).getVisibility());

		// the names keep their room beside the status icon when the profile comes back and refreshes
		View names = profile.findViewById(R.id.profile_employee_names);
		// The right margin is recorded before any refresh so that later changes to it can be
		// detected.
		int margin = ((RelativeLayout.LayoutParams) names.getLayoutParams()).rightMargin;
		// Two rounds are made so that a change left by the first refresh would be caught by the
		// second. Each round waits until the latest dialog, the refresh's, is hidden.
		for (int i = 0; i < 2; i++) {
			AppDriver.home();
			AppDriver.back();
			AppDriver.idleUntil(new AppDriver.Condition() {
				@Override
				public boolean holds() {
					return !ShadowDialog.getLatestDialog().isShowing();
				}
			}, 10000);
		}
		assertEquals(margin, ((RelativeLayout.LayoutParams) names.getLayoutParams()).rightMargin);
	}
}
