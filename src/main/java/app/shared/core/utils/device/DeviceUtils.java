package app.shared.core.utils.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识工具类
 * <br/>
 */
public class DeviceUtils {

    private static final String PREFS = "device";
    private static final String KEY_UUID = "device_uuid";
    /**
     * The ANDROID_ID many devices of one old Android 2.2 build share.
     */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    /**
     * A stable id of this device: ANDROID_ID; where the system gives none, a random UUID made on
     * first use and kept in the app's "device" preferences (so it lasts until the app's data is
     * cleared).
     */
    @SuppressLint("HardwareIds")
    public static synchronized String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId) && !BROKEN_ANDROID_ID.equals(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getApplicationContext() == null
                ? context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                : context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_UUID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_UUID, id).commit();
        }
        return id;
    }
}
