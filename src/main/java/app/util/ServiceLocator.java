/*
 * Looks up values by key in a ValueStore, using the static instance when one is set and
 * ValueStore.getDefault() otherwise.
 */
package app.util;

/**
 * 值提供工具类
 * <br/>
 */
public class ServiceLocator {

    /**
     * Left null, lookups use the default store.
     */
    public static ValueStore instance;

    public static ValueStore getInstance() {
        ValueStore instance = ServiceLocator.instance;
        return instance == null ? ValueStore.getDefault() : instance;
    }

    public static Object getValue(String key) {
        return getValueFrom(key, getInstance());
    }

    public static Object getValueFrom(String key, ValueStore valueStore) {
        return valueStore.get(key);
    }
}
