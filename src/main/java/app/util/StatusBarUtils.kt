package app.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * 状态栏颜色与文字（图标）颜色工具类
 * <br/>
 */
object StatusBarUtils {

    /**
     * Colours the status bar with a colour resource (Android 5.0+; older systems keep theirs).
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun setColor(activity: Activity, @ColorRes colorResId: Int) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(activity, colorResId)
    }

    /**
     * lightMode true: dark text and icons, for a light status bar; false: light ones, for a dark
     * bar (Android 6.0+). Below 6.0 the icons are always light: there, with lightMode and
     * isOldColor false, the bar gets a dark translucent colour so they stay readable; isOldColor
     * true keeps the bar's current colour.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun setLightMode(activity: Activity, lightMode: Boolean, isOldColor: Boolean) {
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            val flags = decorView.systemUiVisibility
            decorView.systemUiVisibility = if (lightMode) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && lightMode && !isOldColor) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.argb(0x66, 0, 0, 0)
        }
    }
}
