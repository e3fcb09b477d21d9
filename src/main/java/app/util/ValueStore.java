package app.util;

/**
 * 值存储：按 key 读取 SharedPreferences 中保存的值（{@link ServiceLocator} 使用）
 * <br/>
 */
public class ValueStore {

    private static final ValueStore DEFAULT = new ValueStore();

    /**
     * The store over SharedPrefs.getInstance() (the "spUtils" file), looked up at each read.
     */
    public static ValueStore getDefault() {
        return DEFAULT;
    }

    /**
     * The value stored under key, of whatever type it was saved as (String, Integer, Boolean...),
     * or null when the key is missing.
     */
    public Object get(String key) {
        return SharedPrefs.getInstance().prefs.getAll().get(key);
    }
}
