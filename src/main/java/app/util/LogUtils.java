/*
 * Writes info messages to Logcat, tagged with the calling class's simple name, method and line,
 * plus logPrefix in front when it is not empty; the enabled flag switches all output off.
 */
package app.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

/**
 * Logcat 日志输出工具类
 * <br/>
 */
@SuppressWarnings("WeakerAccess")
public class LogUtils {

    public static String logPrefix = "示例应用";
    public static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        LogUtils.enabled = enabled;
    }

    @SuppressLint("DefaultLocale")
    public static String getCallerTag() {
        Throwable throwable = new Throwable();
        // Index 0 is getCallerTag itself and 1 is info, so 2 is whoever called info; calling
        // getCallerTag directly would tag the caller's caller instead.
        StackTraceElement caller = throwable.getStackTrace()[2];
        String callerClassName = caller.getClassName();
        callerClassName = callerClassName.substring(callerClassName.lastIndexOf(".") + 1);
        String methodName = caller.getMethodName();
        String callTag = String.format("%s.%s(L:%d)", callerClassName, methodName, caller.getLineNumber());
        if (!TextUtils.isEmpty(logPrefix)) {
            return logPrefix + ":" + callTag;
        }
        return callTag;
    }

    public static void info(String msg) {
        if (!enabled) {
            return;
        }
        Log.i(getCallerTag(), msg);
    }
}
