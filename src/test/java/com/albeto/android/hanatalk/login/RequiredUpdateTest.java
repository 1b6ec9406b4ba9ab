package com.albeto.android.hanatalk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.login.ui.LoginActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RequiredUpdateTest {

	@Test
	public void requiredUpdateDownloadsTheApkAndAsksToInstallIt() throws Exception {
		AppDriver.install();
		Backend.setMinVersion("9.0.0.0");
		LoginActivity login = AppDriver.launch(LoginActivity.class);
		AppDriver.type(login, R.id.login_id_text, "kim");
		AppDriver.type(login, R.id.login_pass_text, "kim1234");
		AppDriver.tap(login, R.id.login_button);
		// The dialog text is not checked; the test only waits for the dialog to appear.
		AppDriver.dialogMessage(10000);
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);

		// A one-element array lets the anonymous Condition pass the captured intent back to the
		// test body.
		final Intent[] install = new Intent[1];
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				// getNextStartedActivity removes the intent it returns, so the intent is kept as
				// soon as it is found.
				install[0] = shadowOf(AppDriver.app()).getNextStartedActivity();
				return install[0] != null;
			}
		}, 10000);
		assertEquals(Intent.ACTION_INSTALL_PACKAGE, install[0].getAction());
		assertEquals("content://com.albeto.android.hanatalk.provider/files/hanatalk.apk", install[0].getData().toString());
		// A nonzero length shows that bytes were actually written, not just that an empty file was
		// created.
		assertTrue(new File(AppDriver.app().getFilesDir(), "hanatalk.apk").length() > 0);
	}
}
