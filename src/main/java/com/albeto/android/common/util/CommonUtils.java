/*
 * Asks the launcher to put a home screen icon that opens SplashActivity.
 */
package com.albeto.android.common.util;

import android.content.Context;
import android.content.Intent;

import com.albeto.android.hanatalk.common.ui.SplashActivity;

public class CommonUtils {

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * 런처 홈 화면에 SplashActivity 바로가기를 만든다
     */
    public static void createShortcut(Context context, int iconResId, String name) {
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // ACTION_MAIN with the launcher category makes the shortcut start the app the same way as
        // its launcher icon.
        shortcutIntent.setClass(context, SplashActivity.class);

        Intent intent = new Intent(ACTION_INSTALL_SHORTCUT);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconResId));

        // Fire-and-forget broadcast: nothing reports whether a launcher handled it.
        context.sendBroadcast(intent);
    }
}
