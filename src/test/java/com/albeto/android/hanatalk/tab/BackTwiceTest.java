/*
 * Checks leaving the main tabs with the back key. The first press shows the finish_message toast
 * and keeps the screen, and the second press finishes it. Keys go to the top activity.
 */
package com.albeto.android.hanatalk.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackTwiceTest {

	@Test
	public void backOnceWarnsAndBackAgainLeavesTheApp() throws Exception {
		AppDriver.install();
		MainTabActivity tabs = AppDriver.login("kim", "kim1234");
		// The key events go to the activity on top, which receives them from the window.
		Activity screen = AppDriver.top();

		back(screen);
		assertEquals(tabs.getString(R.string.finish_message), ShadowToast.getTextOfLatestToast());
		// After one press the screen must still be running, with only the toast shown.
		assertFalse(screen.isFinishing());

		back(screen);
		// (on a device the main tabs finish with it: Activity.finishFromChild)
		assertTrue(screen.isFinishing());
	}

	/**
	 * Sends a full down and up pair, because the Activity handles back on key up after tracking
	 * the key down.
	 */
	private static void back(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
