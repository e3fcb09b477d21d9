package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity 跳转工具类
 * <br/>
 */
public class ActivityUtils {

    public static void startActivity(Context context, Class<?> clazz) {
        startActivity(context, clazz, null);
    }

    /**
     * The bundle, when given, becomes the intent's extras. A context that is not an Activity
     * (the application, a service) starts the screen in a new task.
     */
    public static void startActivity(Context context, Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launchActivity(Activity activity, Class<?> clazz) {
        startActivity(activity, clazz);
    }

    public static void launchActivity(Activity activity, Class<?> clazz, Bundle bundle) {
        startActivity(activity, clazz, bundle);
    }
}
