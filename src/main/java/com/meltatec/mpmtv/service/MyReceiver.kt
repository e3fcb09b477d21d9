package com.meltatec.mpmtv.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.util.BadgeUtils
import com.meltatec.mpmtv.MyApplication

/**
 * Push receiver: each notification the push service reports raises the launcher badge by one.
 * setBadgeNum sets the count outright (a page's setBadgeNum).
 */
class MyReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ACTION_NOTIFICATION_RECEIVED) {
            setBadgeNum(count + 1)
        }
    }

    companion object {
        /** JPush's action for a notification that has arrived. */
        const val ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED"

        /** The count on the launcher badge, as last set. */
        private var count = 0

        /** Keeps the count (negative counts as 0) and shows it on the launcher icon. */
        @JvmStatic
        fun setBadgeNum(num: Int) {
            count = if (num < 0) 0 else num
            BadgeUtils.setBadgeNumber(count, MyApplication.instance.getAppContext())
        }
    }
}
