/*
 * Maps an integer language code to a Locale, stores the chosen code in the "i18n" preferences
 * file, and pushes it into a context's resource configuration. applyLanguage reads the saved code
 * and hands it to setLocale, and isCurrentLanguage compares the saved code's locale with the one
 * already in the configuration. restartForLanguage relaunches a screen so the new resources are
 * used. Codes 1, 2 and 3 are fixed locales, 0 follows the device, and any other value falls back
 * to DEFAULT_LOCALE.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.meltatec.mpmtv.MyApplication;
import com.meltatec.mpmtv.activity.HomeActivity;
import com.meltatec.mpmtv.activity.LoginActivity;
import com.meltatec.mpmtv.activity.MoreLanguageActivity;

import java.util.Locale;
import java.util.Objects;

/**
 * Android 多语言切换工具类
 * <br/>
 */
@SuppressWarnings("deprecation")
public class LocaleUtils {

    /**
     * Public and reassignable; used for any code outside 0 to 3, so getLocale(7) returns this
     * locale.
     */
    public static Locale DEFAULT_LOCALE = new Locale("zh");

    public static Locale getLocale(int language) {
        Locale locale;
        switch (language) {
            case 1:
                locale = Locale.ENGLISH;
                break;
            case 2:
                locale = Locale.CHINESE;
                break;
            case 3:
                locale = new Locale("ms");
                break;
            // Code 0 follows the system: on API 24 and later it takes the first entry of the
            // default LocaleList, otherwise Locale.getDefault(). The getSavedLanguage result is
            // discarded, but the call still throws NullPointerException if MyApplication has no
            // current context.
            case 0:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleList localeList = LocaleList.getDefault();
                    getSavedLanguage(Objects.requireNonNull(MyApplication.instance.getCurrentContext()));
                    locale = localeList.get(0);
                } else {
                    locale = Locale.getDefault();
                }
                break;
            default:
                locale = DEFAULT_LOCALE;
                break;
        }
        return locale;
    }

    public static boolean isCurrentLanguage(Context context) {
        return isSameLanguage(context, getSavedLanguage(context));
    }

    public static void setLocale(Context context, int language) {
        WebView webView = new WebView(context);
        webView.destroy();
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // Mutates the live configuration object and then applies it with updateConfiguration,
        // changing only the resources of the given context.
        configuration.locale = getLocale(language);
        LogUtils.info("I18NUtils------->setLocale: " + configuration.locale.toString());
        resources.updateConfiguration(configuration, metrics);
    }

    /**
     * Written with apply, so the file on disk is updated in the background, while getSavedLanguage
     * on the same file sees the new value at once.
     */
    public static void saveLanguage(Context context, int language) {
        SharedPreferences.Editor editor = context.getSharedPreferences("i18n", Context.MODE_PRIVATE).edit();
        editor.putInt("locale_language", language);
        editor.apply();
    }

    /**
     * 当前设置的语言是否和即将设置的语言相同
     */
    public static boolean isSameLanguage(Context context, int newLanguage) {
        Locale newLocale = getLocale(newLanguage);
        Locale curLocale = context.getResources().getConfiguration().locale;
        // Locale.equals compares language, country and variant, so a language-only locale does not
        // equal the same language with a country.
        boolean isSame = curLocale.equals(newLocale);
        LogUtils.info("I18NUtils------->isSameLanguage: " + newLocale.toString() + " / " + curLocale.toString() + " / " + isSame);
        return isSame;
    }

    public static int getSavedLanguage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("i18n", Context.MODE_PRIVATE);
        // Returns 0, the follow-the-system code, when nothing has been saved yet.
        return preferences.getInt("locale_language", 0);
    }

    public static void restartForLanguage(Activity activity) {
        // Home is relaunched as the root of a fresh task, clearing the back stack so every screen
        // is rebuilt; from the language screen the login screen is pushed on top; any other
        // activity is left as it is.
        if (activity instanceof HomeActivity) {
            Intent mStartActivity = new Intent(activity, HomeActivity.class);
            mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(mStartActivity);
        }
        if (activity instanceof MoreLanguageActivity) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }

    }

    /**
     * 应用当前选择语言
     */
    public static void applyLanguage(Context context) {
        setLocale(context, getSavedLanguage(context));
    }
}
