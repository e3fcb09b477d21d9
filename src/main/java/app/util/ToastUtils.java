package app.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.meltatec.mpmtv.MyApplication;

/**
 * Toast 工具类：所有名字都走 {@link #show(CharSequence, int)}
 * <br/>
 */
public class ToastUtils {

    /**
     * Shows text for the given duration (Toast.LENGTH_SHORT = 0, LENGTH_LONG = 1) with the
     * application context. Empty or null text shows nothing. Safe to call from any thread: off the
     * main thread the toast is posted to it.
     */
    public static void show(final CharSequence text, final int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MyApplication.instance.getAppContext(), text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyApplication.instance.getAppContext(), text, duration).show();
                }
            });
        }
    }

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    /**
     * The string in the language the screens show (see StringUtils.getString).
     */
    public static void showToast(@StringRes int resId) {
        show(StringUtils.getString(resId));
    }

    public static void showToast(String text) {
        show(text);
    }

    public static void showMessage(String text) {
        show(text);
    }

    public static void showFormattedToast(String text) {
        show(text);
    }

    public static void showShort(String text) {
        show(text);
    }

    public static void showShort(@StringRes int resId) {
        showToast(resId);
    }
}
