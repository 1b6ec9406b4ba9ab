/*
 * Checks the program information screen. With the current install it shows the version and hides
 * the update row. After the installed package info is lowered to an older version, it shows the
 * older number and its update row opens a browser URL whose page names the newer release. Both
 * passes open the screen through open(), which waits for the version check to finish.
 */
package com.albeto.android.hanatalk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.settings.ui.ProgramInfoActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgramInfoTest {

	/**
	 * Taps into the screen and waits for the latest dialog to be hidden. This relies on the
	 * check's progress dialog being the latest one shown.
	 */
	private static ProgramInfoActivity open(Activity settings) {
		AppDriver.tap(settings, R.id.settings_profile_application_info);
		ProgramInfoActivity info = AppDriver.follow(ProgramInfoActivity.class);
		// the version file has come back once the progress dialog of the check is gone
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		}, 10000);
		return info;
	}

	@Test
	public void theVersionIsCheckedAndAnOlderOneGetsTheUpdatePage() throws Exception {
		AppDriver.install();
		Activity settings = PushSwitchTest.settings();
		ProgramInfoActivity info = open(settings);
		assertEquals("현재 버전 2.2.0.0", AppDriver.text(info, R.id.settings_program_info_present_version));
		assertEquals(View.GONE, info.findViewById(R.id.settings_program_info_version_update).getVisibility());
		// The screen is finished and left, so the second open builds a new ProgramInfoActivity
		// that checks again.
		info.finish();
		AppDriver.back();

		// an older install
		PackageInfo installed = shadowOf(AppDriver.app().getPackageManager()).getInternalMutablePackageInfo(AppDriver.app().getPackageName());
		installed.versionName = "2.1.0.0";
		installed.versionCode = 2010000;
		info = open(settings);
		assertEquals("현재 버전 2.1.0.0", AppDriver.text(info, R.id.settings_program_info_present_version));
		AppDriver.tap(info, R.id.settings_program_info_version_update);
		Intent browser = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		InputStream page = new URL(browser.getDataString()).openStream();
		assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("HanaTalk 2.2.0.0</h1><a href=\"Messenger.apk\">"));
	}
}
