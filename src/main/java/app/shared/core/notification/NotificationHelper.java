package app.shared.core.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * 系统通知工具类
 * <br/>
 */
public class NotificationHelper {

    public static final String CHANNEL_ID = "app_notice";

    private static final NotificationHelper INSTANCE = new NotificationHelper();

    public static NotificationHelper getInstance() {
        return INSTANCE;
    }

    /**
     * What a notice shows: its kind (type, kept in the notification's extras under "type"), its
     * text, and whether a tap dismisses it.
     */
    public static class Config {
        public int type;
        public String content;
        public boolean autoCancel;
    }

    /**
     * Posts the notice under id (a later notice with the same id replaces it): the app's name as
     * title, config.content as text, the app's icon; a tap opens the app. From Android 8 it goes
     * to the "app_notice" channel, created here; from Android 13 nothing shows without the
     * POST_NOTIFICATIONS permission.
     */
    public void show(Context context, int id, Config config) {
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        ApplicationInfo info = app.getApplicationInfo();
        CharSequence appName = info.loadLabel(app.getPackageManager());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, CHANNEL_ID)
                .setSmallIcon(info.icon != 0 ? info.icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(appName)
                .setContentText(config.content)
                .setAutoCancel(config.autoCancel)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.getExtras().putInt("type", config.type);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(app, id, launch, flags));
        }
        try {
            NotificationManagerCompat.from(app).notify(id, builder.build());
        } catch (SecurityException e) {
            // Android 13+ without POST_NOTIFICATIONS granted.
        }
    }
}
