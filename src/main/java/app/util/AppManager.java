package app.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈管理类
 * <br/>
 */
public class AppManager {

    /**
     * Kotlin callers read this field, Java callers getInstance(); both are the same object.
     */
    public static final AppManager instance = new AppManager();

    /**
     * Activities in the order they were added (the last one is on top). Only activities that
     * call addActivity (BaseActivity does) are here. Guarded by itself: finishAll may run on a
     * worker thread.
     */
    final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        synchronized (activities) {
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
        }
    }

    public void removeActivity(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    /**
     * Finishes every activity in the stack and empties it. An activity started just before this
     * call (not yet created) is not in the stack, so it survives.
     */
    public void finishAll() {
        List<Activity> copy;
        synchronized (activities) {
            copy = new ArrayList<>(activities);
            activities.clear();
        }
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Closes the app's screens. The process is left to the system (killing it here would also
     * kill a test run).
     */
    public void exitApp() {
        finishAll();
    }
}
