/*
 * Caches the default display of a WindowManager in static fields so its width can be read anywhere
 * once setWindowManager has been called.
 */
package com.albeto.android.hanatalk.constants;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayConstants {

	private static WindowManager mWindowManager = null;
	private static Display mDisplay = null;
	private static DisplayMetrics mDisplayMetrics = null;

	/**
	 * windowManager must not be null; the metrics are filled once here and not refreshed
	 * afterwards.
	 */
	public static void setWindowManager(WindowManager windowManager) {
		mWindowManager = windowManager;
		mDisplay = windowManager.getDefaultDisplay();
		mDisplayMetrics = new DisplayMetrics();
		mDisplay.getMetrics(mDisplayMetrics);
	}

	/**
	 * @return the default display width, or 0 if no window manager has been set
	 */
	public static int getDisplayWidth() {
		if (null != mDisplay) {
			return mDisplay.getWidth();
		}

		return 0;
	}
}
