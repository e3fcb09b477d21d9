package app.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * 设备振动工具类
 * <br/>
 */
public class VibratorUtils {

    /**
     * Any repeat index from 0 to 3 loops the pattern until cancelled; larger values throw.
     */
    public static void vibrate(Context context, int repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {500, 1000, 500, 1000};   //停止 开启 停止 开启
        vibrator.vibrate(pattern, repeat);        //repeat 为 pattern 中开始重复的下标，-1 表示不重复
    }
}
