/*
 * Static Android helpers used by the UI: a check that the app's runtime permission set is granted,
 * showing and hiding the soft keyboard for a view, tinting the status bar with the theme color,
 * and reading the class name of the top activity. None keep state; each call reads the system
 * service or window it needs.
 */
package com.albeto.android.common.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.albeto.android.hanatalk.R;

import java.util.List;

public class ActivityUtils {

    // SplashActivity가 요청하는 런타임 권한
    private static final String[] PERMISSIONS = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CONTACTS
    };

    /**
     * API 23 미만이거나 모든 권한이 허용되어 있으면 true
     */
    public static boolean checkPermissionAttribute(Context context) {
        // Before API 23 permissions are granted at install time, so there is nothing to check at
        // run time.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        for (String permission : PERMISSIONS) {
            // Returns on the first permission not granted; true needs every entry in PERMISSIONS.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public static void hideKeyPad(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyPad(Context context, View view) {
        // Focus comes first, since the input method only shows for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 상태바를 앱 테마 색으로 칠한다 (API 21 이상)
     */
    public static void chageStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // Without this flag the window does not draw the status bar background and
            // setStatusBarColor has no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.hanatalk_theme));
        }
    }

    /**
     * 맨 위 태스크의 최상단 Activity 클래스 이름. 태스크가 없으면 null
     */
    public static String getTopActivityClassName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent; from API 21 the list is limited to the
        // caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }

        return tasks.get(0).topActivity.getClassName();
    }
}
