package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 系统语言工具类
 * <br/>
 */
public class LanguageUtils {

    /**
     * The system's first locale as language_COUNTRY ("zh_CN", "en_US"; just "en" when the locale
     * names no country). The language the app applied itself (LocaleUtils) does not change it.
     */
    @SuppressWarnings("deprecation")
    public static String getSystemLanguage(Context context) {
        Configuration configuration = Resources.getSystem().getConfiguration();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().isEmpty() ? Locale.getDefault() : configuration.getLocales().get(0);
        } else {
            locale = configuration.locale == null ? Locale.getDefault() : configuration.locale;
        }
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }
}
