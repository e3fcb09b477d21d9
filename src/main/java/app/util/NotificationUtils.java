package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * 通知权限与设置页工具类
 * <br/>
 */
public class NotificationUtils {

    /**
     * Whether the user allows this app's notifications.
     */
    public static boolean isNotificationOpen(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * True when notifications are allowed; otherwise opens the app's notification settings so the
     * user can allow them, and returns false.
     */
    public static boolean isMessageNotifyEnabled(Context context) {
        if (isNotificationOpen(context)) {
            return true;
        }
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = appDetails(context);
        }
        start(context, intent);
        return false;
    }

    /**
     * Opens the app's details screen in the system settings, where a permission refused for good
     * can be granted again.
     */
    public static void openSettings(Context context) {
        start(context, appDetails(context));
    }

    /**
     * For a permission refused with "don't ask again": sends the user to the settings screen.
     */
    public static void handlePermissionDenied(Context context) {
        if (context != null) {
            openSettings(context);
        }
    }

    private static Intent appDetails(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.info("no settings screen: " + e.getMessage());
        }
    }
}
