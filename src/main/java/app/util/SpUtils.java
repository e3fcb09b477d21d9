/*
 * Static shortcuts over SharedPrefs. The overloads without a store resolve one through getInstance
 * and forward to the overloads that take an explicit SharedPrefs, which call the matching instance
 * method. Setting the static instance sends every short form to another store; left null, they use
 * the default "spUtils" file.
 */
package app.util;

/**
 * 基于 {@link SharedPrefs}，提供了操作 {@link android.content.SharedPreferences} 接口封装类
 * <br/>
 */
public final class SpUtils {
    /**
     * put string value into sharedPreference
     */
    public static void putString(String key, String value, boolean immediate) {
        // Passes immediate through, so true makes the write block on commit.
        putString(key, value, immediate, getInstance());
    }

    public static void putString(String key, String value) {
        putString(key, value, getInstance());
    }

    public static String getString(String key, String defaultValue) {
        return getString(key, defaultValue, getInstance());
    }

    public static String getString(String key) {
        // Returns an empty string when the key is missing.
        return getString(key, getInstance());
    }

    public static int getInt(String key) {
        // Returns -1 when the key is missing.
        return getInt(key, getInstance());
    }

    public static void putInt(String key, int value) {
        putInt(key, value, getInstance());
    }

    public static int getInt(String key, int defaultValue) {
        return getInt(key, defaultValue, getInstance());
    }

    /**
     * Ints and booleans written through this class always go out with apply, because no overload
     * here takes an immediate flag for them.
     */
    public static void putBoolean(String key, boolean value) {
        putBoolean(key, value, getInstance());
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue, getInstance());
    }




    public static void putString(String key, String value, SharedPrefs sp) {
        sp.putString(key, value);
    }

    public static void putString(String key, String value, boolean immediate, SharedPrefs sp) {
        sp.putString(key, value, immediate);
    }

    public static String getString(String key, SharedPrefs sp) {
        return sp.getString(key);
    }

    public static String getString(String key, String defaultValue, SharedPrefs sp) {
        return sp.getString(key, defaultValue);
    }

    public static void putInt(String key, int value, SharedPrefs sp) {
        sp.putInt(key, value);
    }

    public static int getInt(String key, SharedPrefs sp) {
        return sp.getInt(key);
    }

    public static int getInt(String key, int defaultValue, SharedPrefs sp) {
        return sp.getInt(key, defaultValue);
    }


    public static void putBoolean(String key, boolean value, SharedPrefs sp) {
        sp.putBoolean(key, value);
    }

    public static boolean getBoolean(String key, boolean defaultValue, SharedPrefs sp) {
        return sp.getBoolean(key, defaultValue);
    }


    /**
     * Read again on every call, so reassigning it redirects all later calls right away.
     */
    public static SharedPrefs instance;

    public static SharedPrefs getInstance() {
        SharedPrefs instance = SpUtils.instance;
        return instance == null ? SharedPrefs.getInstance() : instance;
    }
}
