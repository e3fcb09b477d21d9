package app.util;

import android.content.Context;

import androidx.annotation.StringRes;

import com.meltatec.mpmtv.MyApplication;

/**
 * 字符串工具类
 * <br/>
 */
public class StringUtils {

    /**
     * Null, empty and whitespace-only strings are blank.
     */
    public static boolean isBlank(String str) {
        return SharedPrefs.isBlank(str);
    }

    /**
     * Null or empty; "  " is not empty.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * The string in the language the screens show: read from the activity on top (whose
     * resources LocaleUtils sets), or from the application when no activity is up.
     */
    public static String getString(@StringRes int resId) {
        Context context = MyApplication.instance.getCurrentContext();
        if (context == null) {
            context = MyApplication.instance.getAppContext();
        }
        return context.getString(resId);
    }
}
