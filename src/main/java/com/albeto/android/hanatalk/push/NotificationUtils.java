/*
 * Posts and cancels the app's status-bar notifications, reads the platform's default notification
 * text color and size into public static fields, and broadcasts a launcher badge count. Both
 * showNotification overloads end in the second one. It builds the notification, adds vibration
 * only in vibrate ringer mode, and clears all of the app's earlier notifications before posting,
 * so each post replaces the others. The text extraction inflates a dummy notification and hands
 * its view tree to recurseGroup, which fills the two static fields.
 */
package com.albeto.android.hanatalk.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeto.android.hanatalk.R;

public class NotificationUtils {
    public static final int SCREEN_OFF_TIMEOUT = 5000;

    /**
     * Zero until an extraction attempt finishes; any nonzero value makes later extraction calls
     * return at once.
     */
    public static int notificationTextColor;
    /**
     * Stored in sp, set together with the color by recurseGroup.
     */
    public static float notificationTextSize;

    private static final String TEXTVIEW_COLOR_AND_STYLE_SEARCH_STRING = "hanatalk_notification_style_string";

    public static void showNotification(Context context, int notificationId,
                                        Intent intent, String contentText) {
        // The notification id doubles as the request code, so different ids get separate pending
        // intents, and FLAG_ONE_SHOT lets each one be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

        showNotification(context, notificationId, pendingIntent, contentText,
                System.currentTimeMillis());
    }

    public static void showNotification(Context context, int notificationId,
                                        PendingIntent pendingIntent, String contentText, long when) {

        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder nb = new Notification.Builder(context);

        nb.setSmallIcon(R.drawable.ic_stat_ic_notification);
        nb.setContentTitle(context.getString(R.string.noti_title));
        nb.setContentText(contentText);
        nb.setContentIntent(pendingIntent);
        nb.setWhen(when);
        nb.setTicker(contentText);

        if(Build.VERSION.SDK_INT >= 21) {
            // The accent color is applied only from API 21; older versions skip it.
            nb.setColor(ContextCompat.getColor(context, R.color.hanatalk_theme));
        }

        Notification notification = nb.getNotification();

        // Vibration is added only in vibrate ringer mode, while default lights are added in every
        // case.
        boolean isVibrateRinger = ((AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;

        // VIBRATE
        if (isVibrateRinger) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        // LED
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        // Plain assignment replaces any flags already on the notification, then auto-cancel
        // removes it when tapped and show-lights is added.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        // Every earlier notification of this app is cleared first, so the new one is left as the
        // only one posted.
        nm.cancelAll();
        nm.notify(notificationId, notification);
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }

    public static void cancelNotifications(Context context){
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /* Extracts the platform's default notification text color and text size (sp)
       by inflating a dummy notification and searching for its text views */
    @SuppressWarnings("deprecation")
    public static void extractDefaultNotificationTextColorAndSizeFromCurrentPlatform(Context context) {
        if (NotificationUtils.notificationTextColor != 0) return;

        try {
            Notification.Builder b = new Notification.Builder(context);
            // Title and text both carry the marker string, so the inflated text views can be
            // recognized by their content.
            b.setContentTitle(TEXTVIEW_COLOR_AND_STYLE_SEARCH_STRING);
            b.setContentText(TEXTVIEW_COLOR_AND_STYLE_SEARCH_STRING);

            Notification notificationTemp = b.getNotification();

            LinearLayout layoutDummy = new LinearLayout(context);

            // Inflates the notification's content view under a throwaway parent, so its TextViews
            // can be inspected without posting anything.
            ViewGroup layout = (ViewGroup)notificationTemp.contentView.apply(context, layoutDummy);

            recurseGroup(context, layout);

            layout.removeAllViews();
        } catch (Exception e) {
            // On any failure the color becomes a nonzero value, so the early return skips later
            // attempts; the text size keeps its previous value.
            NotificationUtils.notificationTextColor = android.R.attr.textAppearance;
        }
    }

    /**
     * Depth-first search that stops at the first TextView showing the marker and returns true, so
     * every caller up the chain stops as well.
     */
    private static boolean recurseGroup(Context context, ViewGroup gp) {
        final int count = gp.getChildCount();

        for (int i = 0; i < count; ++i) {
            if (gp.getChildAt(i) instanceof TextView) {
                TextView v = (TextView)gp.getChildAt(i);

                if (TEXTVIEW_COLOR_AND_STYLE_SEARCH_STRING.equals(v.getText().toString())) {
                    NotificationUtils.notificationTextColor = v.getTextColors().getDefaultColor();

                    NotificationUtils.notificationTextSize = v.getTextSize();

                    DisplayMetrics metrics = new DisplayMetrics();
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

                    // getTextSize is in pixels, and dividing by scaledDensity gives sp, e.g. 42 px
                    // at scaledDensity 3.0 becomes 14.
                    NotificationUtils.notificationTextSize /= metrics.scaledDensity;

                    return true;
                }


            } else if (gp.getChildAt(i) instanceof ViewGroup) {
                if (recurseGroup(context, (ViewGroup)gp.getChildAt(i))) return true;
            }
        }

        return false;
    }

    private static final String BADGE_COUNT_EXTRA = "badge_count";
    private static final String BADGE_COUNT_PACKAGE_NAME_EXTRA = "badge_count_package_name";
    private static final String BADGE_COUNT_COMPONENT_NAME_EXTRA = "badge_count_class_name";

    /**
     * Broadcasts the badge update action with the count, this package and the launcher activity
     * class; callers pass 0 to clear the badge.
     */
    public static void setSamsungBadgeCount(Context ctx, int count) {
        // Launcher badge count
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra(BADGE_COUNT_EXTRA, count);
        intent.putExtra(BADGE_COUNT_PACKAGE_NAME_EXTRA, "com.albeto.android.hanatalk");
        intent.putExtra(BADGE_COUNT_COMPONENT_NAME_EXTRA, "com.albeto.android.hanatalk.common.ui.SplashActivity");
        ctx.sendBroadcast(intent);
    }
}
