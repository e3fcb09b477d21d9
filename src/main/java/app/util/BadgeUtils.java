package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

/**
 * 桌面图标角标工具类
 * <br/>
 */
public class BadgeUtils {

    /**
     * Broadcast understood by Samsung, LG, Sony (newer) and many other launchers.
     */
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * Sets the number on the launcher icon; 0 (or less) clears it. Launchers without a badge API
     * ignore it. Huawei/Honor launchers are told through their content provider, every other
     * launcher through the BADGE_COUNT_UPDATE broadcast.
     */
    public static void setBadgeNumber(int count, Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        int number = Math.max(count, 0);
        String launcherClass = getLauncherClassName(app);

        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            try {
                Bundle extra = new Bundle();
                extra.putString("package", app.getPackageName());
                extra.putString("class", launcherClass);
                extra.putInt("badgenumber", number);
                app.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                        "change_badge", null, extra);
            } catch (Exception e) {
                LogUtils.info("huawei badge failed: " + e.getMessage());
            }
        }

        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", number);
        intent.putExtra("badge_count_package_name", app.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClass);
        app.sendBroadcast(intent);
    }

    /**
     * Class of this app's launcher activity, or "" when the package declares none.
     */
    private static String getLauncherClassName(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            ComponentName component = launch.getComponent();
            if (component != null) {
                return component.getClassName();
            }
        }
        return "";
    }
}
