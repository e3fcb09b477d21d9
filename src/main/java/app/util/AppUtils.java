package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.meltatec.mpmtv.MyApplication;

/**
 * 应用信息工具类
 * <br/>
 */
public class AppUtils {

    /**
     * versionName of this app's manifest, or "" when it cannot be read.
     */
    public static String getVersionName() {
        Context context = MyApplication.instance.getAppContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True when an activity whose class has this fully qualified name is in AppManager's stack
     * and not finishing. Activities that never register with AppManager are not seen.
     */
    public static boolean isActivityRunning(Context context, String className) {
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        AppManager manager = AppManager.getInstance();
        synchronized (manager.activities) {
            for (Activity activity : manager.activities) {
                if (className.equals(activity.getClass().getName()) && !activity.isFinishing()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * From Android 11 the package must be visible to this app (manifest queries or
     * QUERY_ALL_PACKAGES), otherwise it reads as not installed.
     */
    public static boolean isInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            MyApplication.instance.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the system's details screen of this app (permissions, notifications, storage).
     */
    public static void openAppSettings() {
        NotificationUtils.openSettings(MyApplication.instance.getAppContext());
    }
}
