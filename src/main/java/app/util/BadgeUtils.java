package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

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
     * ignore it.
     */
    public static void setBadgeNumber(int count, Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        int number = Math.max(count, 0);
        String launcherClass = getLauncherClassName(app);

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
