/*
 * Holds the key strings under which values are stored in SharedPreferences through SharedPrefs and
 * SpUtils. The fields are public statics without final, so any code can reassign them at runtime,
 * and each value is the exact key written to disk.
 */
package app.util;

/**
 * @see SharedPrefs
 * 存储在 SharedPreferences 里的用到的 keys
 * <br/>
 */
public class PrefKeys {
    /**
     * Changing any value here strands data already saved under the old key, since later lookups
     * miss it and return defaults.
     */
    public static String SAVE_URL_CACHE = "save_url_cache";
    public static String SAVE_URL_CACHE_VALUE = "save_url_cache_value";
    public static String QRCODE_POSTFIX = "qrcode_postfix";


    public static String DOWN_TIME_ENV = "downTimeEnv";
    public static String NOW_VERSION_NAME = "now_version_name";
    public static String MOBILE_NUMBER_SELECTION = "MOBILE_NUMBER_SELECTION";
    public static String MOBILE_CODE_COUNTRY = "MOBILE_CODE_COUNTRY";
    /**
     * The stored key contains a double underscore, so code should read it through this constant
     * and not retype the string.
     */
    public static String COUNTRY_CODE = "country__code";
    public static String TOKEN = "token";
    public static String ORG_ID = "orgId";
    public static String DEVICE_ID = "deviceId";
    public static String WEB_URL = "webUrl";
    public static String START_IS_FIRST = "startIsFirst";
    public static String IS_LOGIN = "isLogin";
    public static String USER_NAME = "userName";
    public static String USER_PASSWORD = "userPassword";
    public static String IS_USER_PASSWORD_CHECK = "isUserPasswordCheck";
    public static String FIRM_USER_NAME = "firmUserName";
    public static String FIRM_USER_PASSWORD = "firmUserPassword";
    public static String FIRM_USER_CODE = "firmUserCode";
    public static String IS_FIRM_USER_PASSWORD_CHECK = "isFirmUserPasswordCheck";
    /**
     * The stored key is spelled exactly as shown and must stay that way for values written earlier
     * to be read back.
     */
    public static String LOGIN_MODE = "loginMoel";
    public static String ACCESS_TOKEN = "access_token";

    public static String LOGIN_TYPE = "login_type";


    public static String REFRESH_TOKEN = "refresh_token";
    public static String USER_ID = "user_id";
    public static String CALLBACK = "callback";

    public static String IS_TITLE_VISIBLE = "isTitleVisible";
    public static String WAP_HOME = "wap_home";
    public static String HOME_TITLE = "hometitle";
    public static String WAP_MESSAGE = "wap_message";
    public static String MESSAGE_TITLE = "messagetitle";
    public static String WAP_MY = "wap_my";
    public static String MY_TITLE = "mytitle";

}
