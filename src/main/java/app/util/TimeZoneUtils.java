package app.util;

import java.util.Date;
import java.util.TimeZone;

/**
 * 时区与时间工具类
 * <br/>
 */
public class TimeZoneUtils {

    /**
     * The device's time zone id, e.g. "Asia/Shanghai".
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * A token's "exp" (epoch seconds) as a Date.
     */
    public static Date toDate(long expSeconds) {
        return new Date(expSeconds * 1000L);
    }

    public static Date now() {
        return new Date();
    }

    /**
     * Whole hours from now until expiry (expiry - now, rounded toward zero); negative once
     * expiry has passed.
     */
    public static long hoursBetween(Date expiry, Date now) {
        return (expiry.getTime() - now.getTime()) / (60L * 60L * 1000L);
    }
}
