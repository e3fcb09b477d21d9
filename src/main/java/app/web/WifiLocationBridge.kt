/*
 * Exposes Wi-Fi and location queries to page JavaScript through @JavascriptInterface methods. The
 * two methods that read Wi-Fi state share a WifiManager fetched lazily by initWifiManager, and
 * each calls it before touching that field. myLocation requests location permissions, stores the
 * host activity's latest fix in the location field, then renders whatever that field holds as a
 * JSON-style string. The context must be a FragmentActivity for the permission request and a
 * MainActivity for a location client to be found.
 */
package app.web

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.provider.Settings
import android.text.TextUtils
import android.webkit.JavascriptInterface
import androidx.fragment.app.FragmentActivity
import app.util.NotificationUtils
import app.util.ToastUtils
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.meltatec.mpmtv.MainActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import org.json.JSONObject

class WifiLocationBridge(var context : Context) {
    private var wifiManager: WifiManager? = null
    private var wifiInfo: WifiInfo? = null
    var locationClient: AMapLocationClient? = null
    var location: AMapLocation? = null
    private val SSID = "SSID"
    private val BSSID = "BSSID"

    @JavascriptInterface
    fun androidGetConnectedWifi(): String? {
        initWifiManager()
        wifiInfo = wifiManager!!.connectionInfo
        if (null == wifiInfo) {
            return null
        }
        val state: Int = wifiManager!!.wifiState
        // Disabling, disabled, enabling and unknown states all give null, the same result as
        // missing connection info.
        if (WifiManager.WIFI_STATE_ENABLED != state) {
            return null
        }
        try {
            val json = JSONObject()
            // Android wraps a UTF-8 SSID in double quotes, so "\"HomeNet\"" is sent as HomeNet,
            // giving for example {"SSID":"HomeNet","BSSID":...}.
            json.put(
                SSID, wifiInfo!!.getSSID().replace("\"", "")
            )
            json.put(BSSID, wifiInfo!!.getBSSID())
            return json.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @JavascriptInterface
    fun androidGotoSetting() {
        context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }

    @JavascriptInterface
    fun androidNetworkStatus(): Int {
        initWifiManager()
        // Returns the raw WifiManager code: 0 disabling, 1 disabled, 2 enabling, 3 enabled, 4
        // unknown.
        return wifiManager!!.wifiState
    }

    fun initWifiManager() {
        if (null == wifiManager) {
            wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifiInfo = wifiManager!!.connectionInfo
        }
    }

    @JavascriptInterface
    fun myAndroid(): String {
        // Always the fixed string "true"; no state is read.
        return "true"
    }

    @JavascriptInterface
    @SuppressLint("CheckResult")
    fun myLocation(): String {
        // Each requested permission arrives as its own Permission event, so the granted branch can
        // run twice in one call.
        RxPermissions(context as FragmentActivity )
            .requestEach(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION )
            .subscribe { permission: Permission ->
                if (permission.granted) {
                    // 用户已经同意该权限
                    locationClient = (context as? MainActivity)?.mLocationClient
                    locationClient?.startLocation()
                    // Read right after startLocation, so it holds whatever fix the client already
                    // had; outside a MainActivity the client is null and location becomes null.
                    location = locationClient?.lastKnownLocation
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // 用户拒绝了该权限，没有选中『不再询问』
                    ToastUtils.show("您拒绝了权限申请")
                } else {
                    // 用户拒绝了该权限，并且选中『不再询问』
                    NotificationUtils.handlePermissionDenied(context)
                }
            }

        // The local copy lets the null check smart-cast.
        val location = this.location

        if (null != location) {
            val stringBuffer = StringBuffer()
            stringBuffer.append("{")
            if (location.errorCode == AMapLocation.LOCATION_SUCCESS) {
                //解析定位结果
                stringBuffer.append("\"success\":true")
            } else {
                stringBuffer.append("\"success\":false")
            }

            stringBuffer.append(",\"longitude\":" + location.longitude)
            stringBuffer.append(",\"latitude\":" + location.latitude)
            // Country and address both set adds both fields; an empty address adds a message of
            // errorCode, errorInfo and locationDetail joined by commas, e.g.
            // "message":"12,info,detail"; an empty country with a non-empty address adds neither.
            if (!TextUtils.isEmpty(location.country) && !TextUtils.isEmpty(
                    location.address
                )
            ) {
                stringBuffer.append(
                    ",\"country\":" + "\""
                            + location.country + "\""
                )
                stringBuffer.append(
                    ",\"address\":" + "\""
                            + location.address + "\""
                )
            } else if (TextUtils.isEmpty(location.address)) {
                stringBuffer.append(
                    ",\"message\":" + "\""
                            + location.errorCode + ","
                            + location.errorInfo + ","
                            + location.locationDetail + "\""
                )
            }
            stringBuffer.append("}")
            return stringBuffer.toString()
        }else {
            // With no stored fix the page gets an empty string, not JSON.
            return ""
        }
    }
}
