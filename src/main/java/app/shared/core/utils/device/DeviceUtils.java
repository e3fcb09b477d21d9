package app.shared.core.utils.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

import app.util.SpUtils;

/**
 * 设备标识工具类
 * <br/>
 */
public class DeviceUtils {

    private static final String KEY_UUID = "device_uuid";

    /**
     * A stable id of this device: ANDROID_ID; where the system gives none, a random UUID made on
     * first use and kept in the app's preferences (so it lasts until the app's data is cleared).
     */
    @SuppressLint("HardwareIds")
    public static synchronized String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String id = SpUtils.getString(KEY_UUID);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            SpUtils.putString(KEY_UUID, id, true);
        }
        return id;
    }
}
