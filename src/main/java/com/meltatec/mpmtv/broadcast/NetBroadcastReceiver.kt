package com.meltatec.mpmtv.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.util.PrefKeys
import app.util.SpUtils
import com.meltatec.mpmtv.utlis.NetworkUtils
import org.greenrobot.eventbus.EventBus

/**
 * Registered by HomeActivity for Wi-Fi and connectivity changes. When a page has asked to be told
 * (listenInternet stored its callback name under PrefKeys.CALLBACK), posts the JavaScript call
 * `callback("1")` (connected) or `callback("0")` as a String event, which HomeActivity runs in
 * the message tab.
 */
class NetBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val callback = SpUtils.getString(PrefKeys.CALLBACK)
        if (callback.isNullOrEmpty()) {
            return
        }
        val state = if (NetworkUtils.isNetworkAvailable()) "1" else "0"
        EventBus.getDefault().post("$callback(\"$state\")")
    }
}
