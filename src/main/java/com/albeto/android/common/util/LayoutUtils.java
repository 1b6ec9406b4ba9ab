/*
 * Converts dp to whole pixels for the default display.
 */
package com.albeto.android.common.util;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class LayoutUtils {

    /**
     * dp -> px (반올림)
     */
    public static int dpToPixel(WindowManager windowManager, double dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Adding 0.5 before truncating rounds positive results: 3 dp at density 1.5 is 4.5, giving
        // 5.
        return (int) (dp * metrics.density + 0.5);
    }
}
