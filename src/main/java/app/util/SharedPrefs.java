/*
 * Wraps one SharedPreferences file per name and caches the wrappers in a static map, so each name
 * opens its file once. getInstance maps blank names to "spUtils". The put methods write with apply
 * by default, or with commit when immediate is true, and the getters hand their defaults straight
 * to SharedPreferences.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltatec.mpmtv.MyApplication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 对 {@link android.content.SharedPreferences} 的封装
 * <p>最好和 {@link SpUtils} 配合使用。例如
 * <ul>
 *     <li> 存储 int 数据
 *      <ol>
 *          <li>{@code SharedPrefs.getInstance().putInt(key, value)}</li>
 *          <li>{@code SpUtils.putInt(key, value, SharedPrefs.getInstance())}</li>
 *          <li>{@code SpUtils.putInt(key, value)}</li>
 *      </ol>
 *     <li> 获取 int 数据
 *      <ol>
 *          <li>{@code SharedPrefs.getInstance().getInt(key)}</li>
 *          <li>{@code SpUtils.getInt(key, SharedPrefs.getInstance())}</li>
 *          <li>{@code SpUtils.getInt(key)}</li>
 *      </ol>
 * </ul>
 * <p> 最后一种方法更简略。</p>
 * <br/>
 */

public final class SharedPrefs {

    /**
     * Keyed only by the resolved file name, so the mode from the first call for a name sticks and
     * modes passed later are ignored.
     */
    public static final Map<String, SharedPrefs> INSTANCES = new ConcurrentHashMap<>();
  
    public SharedPreferences prefs;

    public SharedPrefs(String spName, int mode) {
        // Requires MyApplication.instance and its app context to exist when the first wrapper for
        // a name is built.
        prefs = MyApplication.instance.getAppContext().getSharedPreferences(spName, mode);
    }

    public static SharedPrefs getInstance() {
        return getInstance("", Context.MODE_PRIVATE);
    }

  
    public static SharedPrefs getInstance(String spName, int mode) {
        // Null, empty and whitespace-only names such as " " all resolve to the same shared file.
        if (isBlank(spName)) {
            spName = "spUtils";
        }
        SharedPrefs sp = INSTANCES.get(spName);
        // Double-checked creation: the lock-free get covers the common case, and the second get
        // under the class lock keeps two threads from both building a wrapper and one overwriting
        // the other in the map.
        if (sp == null) {
            synchronized (SharedPrefs.class) {
                sp = INSTANCES.get(spName);
                if (sp == null) {
                    sp = new SharedPrefs(spName, mode);
                    INSTANCES.put(spName, sp);
                }
            }
        }
        return sp;
    }


    public void putString(String key, String value) {
        putString(key, value, false);
    }
    /**
     * put string value into sharedPreference
     */
    public void putString(String key, String value, boolean immediate) {
        if (immediate) {
            // commit writes synchronously and blocks until the disk write ends; apply updates
            // memory at once and writes in the background.
            prefs.edit().putString(key, value).commit();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    public String getString(String key) {
        // A missing key yields an empty string, so it looks the same as a stored empty string.
        return getString(key, "");
    }
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        putInt(key, value, false);
    }


    public void putInt(String key, int value, boolean immediate) {
        if (immediate) {
            prefs.edit().putInt(key, value).commit();
        } else {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public int getInt(String key) {
        // A missing key yields -1, so it cannot be told apart from a stored -1.
        return getInt(key, -1);
    }
    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        putBoolean(key, value, false);
    }


    public void putBoolean(String key, boolean value, boolean immediate) {
        if (immediate) {
            prefs.edit().putBoolean(key, value).commit();
        } else {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Checks every character with Character.isWhitespace, so tabs and newlines also count as
     * blank.
     */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
