// Stand-in for JPush's JPushInterface (cn.jpush.android.api), the push service, which is not
// served here. Written from its caller (OpenClickActivity): there is no push server to report an
// opened notification to, so the report is only logged.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private JPushInterface() {
    }

    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) {
        Log.i("JPushStandIn", "notification opened: msgId=" + msgId + ", rom type=" + whichPushSDK);
    }
}
