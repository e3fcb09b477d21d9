package app.util.calendar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

import app.util.LogUtils;

/**
 * 闹钟提醒：通过系统时钟应用设置闹钟
 * <br/>
 */
public class CalendarReminder {

    /**
     * Asks the system clock app, without showing its screen, for an alarm at hour:minute (hour of
     * day, 0-23) labelled with the title; vibrate 1 makes it vibrate, 0 not. Needs the
     * com.android.alarm.permission.SET_ALARM permission. Returns false when no clock app takes it.
     */
    public static boolean addReminder(Context context, String title, long hour, int minute, int vibrate) {
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
        intent.putExtra(AlarmClock.EXTRA_MESSAGE, title);
        intent.putExtra(AlarmClock.EXTRA_HOUR, (int) hour);
        intent.putExtra(AlarmClock.EXTRA_MINUTES, minute);
        intent.putExtra(AlarmClock.EXTRA_VIBRATE, vibrate == 1);
        intent.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtils.info("no alarm clock app: " + e.getMessage());
            return false;
        }
    }
}
