package app.util;

import android.content.res.Resources;

/**
 * 像素和 DP 单位转换工具类
 * <br/>
 */
public class DensityUtils {//dp转px

    /**
     * Rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5, so 5.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
