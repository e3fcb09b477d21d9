/*
 * Receives JSON messages posted by the page's JavaScript, parses each into a WebModel and
 * dispatches on its func name to native actions. handleFunc is the single dispatcher: some
 * branches answer by evaluating "callback(arg)" in the same X5WebView, others start activities,
 * change views of the hosting activity, or write SpUtils preferences and ApiClient statics that
 * other screens read later, such as the pending callbacks for crop, face and map results. Many
 * branches cast the web view's context to one activity type, so the same message can behave
 * differently, or throw, depending on which screen hosts the page. After every dispatch
 * postMessage also records the navBarHidden flag and the listenInternet callback name.
 */
package app.web

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.amap.api.location.AMapLocation
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.meltatec.mpmtv.FaceCertification.FaceCertificateActivity
import com.meltatec.mpmtv.MainActivity
import com.meltatec.mpmtv.R
import com.meltatec.mpmtv.activity.HomeActivity
import com.meltatec.mpmtv.activity.LoginActivity
import com.meltatec.mpmtv.activity.MapViewActivity
import com.meltatec.mpmtv.activity.MyUCropActivity
import com.meltatec.mpmtv.activity.PhotoSelectActivity
import com.meltatec.mpmtv.activity.SelectOrganizationActivity
import com.meltatec.mpmtv.activity.WebViewActivity
import com.meltatec.mpmtv.base.BaseObserver
import com.meltatec.mpmtv.model.GlideEngineModel
import com.meltatec.mpmtv.model.LocationModel
import com.meltatec.mpmtv.model.WebModel
import com.meltatec.mpmtv.model.WifiBssidModel
import com.meltatec.mpmtv.networks.HashMapNull
import com.meltatec.mpmtv.service.MyReceiver
import com.meltatec.mpmtv.utlis.NetworkUtils
import com.meltatec.mpmtv.view.CrowView
import com.meltatec.mpmtv.view.RightCornerView
import com.meltatec.mpmtv.view.X5WebView
import com.meltatec.mpmtv.zxing.CaptureActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.smtt.sdk.WebStorage
import com.yalantis.ucrop.UCrop

import app.api.ApiClient
import app.api.RxHelper
import app.event.MessageEvent
import app.event.OpenAppEvent
import app.util.ActivityUtils
import app.util.AppManager
import app.util.AppUtils
import app.util.BadgeUtils
import app.util.CacheUtils
import app.util.JsonUtils
import app.util.LanguageUtils
import app.util.NotificationUtils
import app.util.PrefKeys
import app.util.SharedPrefs
import app.util.SpUtils
import app.util.StatusBarUtils
import app.util.StringUtils
import app.util.TimeZoneUtils
import app.util.ToastUtils
import app.util.VibratorUtils
import app.util.calendar.CalendarEvent
import app.util.calendar.CalendarReminder
import app.util.calendar.CalendarUtils

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.EventBus

import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * JS → Native 桥接处理。
 * 每次调用 postMessage 都会 just(message) → 解析为 WebModel → compose → subscribe handleFunc。
 */
class WebJsBridge(val webView: X5WebView) {

    /**
     * Captured once when the bridge is built. Every branch treats it as the host activity, so a
     * cast such as `context as WebViewActivity` throws ClassCastException when the page is hosted
     * by a different activity.
     */
    val context: Context = webView.getContext()

    /**
     * Exposed to page JavaScript by the annotation. Each message goes through
     * RxHelper.applySchedulers before any view is touched, and the subscriber is the only place
     * that reacts to it.
     */
    @JavascriptInterface
    fun postMessage(msg: String) {
        // If WebModelParser throws, the stream ends with an error instead of reaching onSuccess,
        // so no branch of handleFunc runs for that message.
        Observable.just(msg)
            .map(WebModelParser)
            .compose(RxHelper.applySchedulers(context))
            .subscribe(object : BaseObserver<WebModel>() {
                // handleFunc runs first and the preference writes follow it, so they happen even
                // after branches that start or finish activities.
                override fun onSuccess(value: WebModel) {
                    handleFunc(value)
                    // Only navBarHidden == 1 stores true. Any other value, including 0, stores
                    // false, so a message with navBarHidden=1 leaves IS_TITLE_VISIBLE true until
                    // the next message rewrites it.
                    if (value.params.navBarHidden == 1) {
                        SpUtils.putBoolean(PrefKeys.IS_TITLE_VISIBLE, true)
                    } else {
                        SpUtils.putBoolean(PrefKeys.IS_TITLE_VISIBLE, false)
                    }
                    // Stores the listenInternet callback name under PrefKeys.CALLBACK, where it
                    // outlives this message. Later listenInternet calls overwrite it.
                    if (value.func == "listenInternet") {
                        SpUtils.putString(PrefKeys.CALLBACK, value.callback)
                    }
                }

                // Errors are ignored here, so the page receives no reply and no callback is
                // evaluated for a message that failed.
                override fun onError(result: String) {
                }
            })
    }

    /**
     * Works in two stages. The setNavRightBtn case is handled in the leading if, because the when
     * below has no branch for it. Every other func is matched in the when. A blank func and an
     * unknown func both do nothing. Replies are built by string concatenation as callback("value")
     * and evaluated in the same web view, with the result ignored.
     */
    @SuppressLint("ObsoleteSdkInt")
    fun handleFunc(webModel: WebModel) {
        val func = webModel.func
        if (!StringUtils.isBlank(func)) {
            // Acts only when hosted by WebViewActivity. Titles and actions are filled index by
            // index, so entry i of each describes one button. The params list starts without the
            // two fixed entries. Example: titles "A,B" and images "x,y" give titles [关闭,刷新,A,B],
            // actions [nav_exit,nav_refresh,x,y] and params [webString1, webString2].
            if (func == "setNavRightBtn") {
                if (context is WebViewActivity) {
                    // show is a string, so a non-numeric value makes toInt() throw
                    // NumberFormatException before anything changes.
                    if (webModel.params.show.toInt() == 1) {
                        val rightCornerView = context
                            .findViewById<RightCornerView>(R.id.aw_tv_right)
                        rightCornerView.visibility = View.VISIBLE
                        // The three lists are cleared before they are rebuilt, so repeated calls
                        // replace the buttons instead of appending to them.
                        context.getRightTitles().clear()
                        context.getRightActions().clear()
                        context.getRightParams().clear()
                        // The close and refresh entries always come first, ahead of any
                        // page-supplied buttons.
                        context.getRightTitles().add("关闭")
                        context.getRightActions().add("nav_exit")
                        context.getRightTitles().add("刷新")
                        context.getRightActions().add("nav_refresh")
                        val titles = webModel.params.titles
                        // A comma marks several buttons. The webStringN values are read by key
                        // from the raw JSON held in the static WebModel.paramsString, so that
                        // static must hold this same message's params.
                        if (titles.contains(",")) {
                            val paramsJson = JsonUtils.parseJsonObject(
                                JsonUtils.parseJsonObject(WebModel.paramsString).getString("params")
                            )
                            val titleString = webModel.params.titles

                            for (item in titleString.split(",")) {
                                context.getRightTitles().add(item)
                            }
                            val imageString = webModel.params.images

                            // Images become the action identifiers. They stay aligned with the
                            // titles only when both lists have the same number of comma-separated
                            // items.
                            for (item in imageString.split(",")) {
                                context.getRightActions().add(item)
                            }
                            // The key is built from a 1-based counter. Three titles read
                            // webString1, webString2 and webString3, one per title, in title
                            // order.
                            for (i in 1..titleString.split(",").size) {
                                val webString = paramsJson.getString("webString$i")
                                context.getRightParams().add(webString)
                            }
                        } else {
                            // With a single title, only webString1 is used as its parameter.
                            context.getRightTitles().add(webModel.params.titles)
                            context.getRightParams().add(webModel.params.webString1)

                            // The action is chosen by value. Empty images with the title 考勤规则
                            // gives nav_rule. 批量通过, or "batch passed" in any letter case (for
                            // example "Batch Passed" after lowercase()), gives nav_partagree.
                            // Anything else uses the images string itself as the action.
                            if (webModel.params.images == "" && webModel.params.titles == "考勤规则") {
                                context.getRightActions().add("nav_rule")
                            } else if (webModel.params.titles == "批量通过"
                                || webModel.params.titles.lowercase(Locale.getDefault()) == "batch passed"
                            ) {
                                context.getRightActions().add("nav_partagree")
                            } else {
                                context.getRightActions().add(webModel.params.images)
                            }
                        }
                    } else {
                        // Any show value other than 1 hides the right-corner view and resets
                        // ApiClient.navRightTitle to an empty string.
                        val rightCornerView = context
                            .findViewById<RightCornerView>(R.id.aw_tv_right)
                        rightCornerView.visibility = View.GONE

                        ApiClient.navRightTitle = ""
                    }
                }
            }
            when (func) {
                "handleMemory" -> {
                    // mode is compared case-insensitively, so "GET" also reads. Any other mode,
                    // including an empty one, writes params.value under params.key.
                    if (webModel.params.mode.lowercase(Locale.getDefault()) == "get") {
                        val values = SpUtils.getString(webModel.params.key)
                        // A missing or empty value replies with the JavaScript string 'null'. A
                        // stored value is passed through Gson, so the text abc arrives quoted and
                        // escaped as callback("abc").
                        val callValue: String = if ((values == null) or ("" == values)) {
                            webModel.callback + "('null')"
                        } else {
                            webModel.callback + "(" + Gson().toJson(values) + ")"
                        }
                        webView.evaluateJavascript(callValue) { }
                    } else {
                        SpUtils.putString(webModel.params.key, webModel.params.value)
                    }
                }
                "listenInternet" -> {
                    // Replies once with "1" or "0" for the current connectivity. The callback name
                    // for later use is saved by postMessage.
                    val callJs = if (NetworkUtils.isNetworkAvailable()) {
                        webModel.callback + "(\"" + "1" + "\")"
                    } else {
                        webModel.callback + "(\"" + "0" + "\")"
                    }
                    webView.evaluateJavascript(callJs) { }
                }
                "getNotificationOpenState" -> {
                    // Replies "1" when NotificationUtils reports notifications enabled for this
                    // app, otherwise "0".
                    val callJs = if (NotificationUtils.isNotificationOpen(context)) {
                        webModel.callback + "(\"" + "1" + "\")"
                    } else {
                        webModel.callback + "(\"" + "0" + "\")"
                    }
                    webView.evaluateJavascript(callJs) { }
                }
                "cleanCaches" -> {
                    // The reply is always "1" once both the app cache and the web view cache have
                    // been cleared. No failure value is ever sent.
                    val callback = webModel.callback + "(\"1\")"
                    CacheUtils.clearCache(context)
                    webView.clearCache(true)
                    webView.evaluateJavascript(callback) { }
                }
                "getCacheSize" -> {
                    // The size is inserted into the reply exactly as CacheUtils formats it.
                    val cacheSize = CacheUtils.getCacheSize(context)
                    val callJs = webModel.callback + "(\"" + cacheSize + "\")"
                    webView.evaluateJavascript(callJs) { }
                }
                "TextToSpeech" -> {
                    // Speech only runs inside WebViewActivity. In any other host the message is
                    // ignored and no callback is sent.
                    if (context is WebViewActivity) {
                        context.speak(webModel.params.gender, webModel.params.text)
                    }
                }
                "getLanguage" -> {
                    // The language string from LanguageUtils is inserted between double quotes
                    // without escaping.
                    val systemLanguage = LanguageUtils.getSystemLanguage(context)
                    val callJs = webModel.callback + "(\"" + systemLanguage + "\")"
                    webView.evaluateJavascript(callJs) { }
                }
                "getVersion" -> {
                    val nowVersionName = AppUtils.getVersionName()
                    val callJs = webModel.callback + "(\"" + nowVersionName + "\")"
                    webView.evaluateJavascript(callJs) { }
                }
                "openNativeH5View" -> {
                    // type_a opens the service agreement and type_b the privacy policy. Any other
                    // type does nothing.
                    val typeStr = webModel.params.type
                    if (typeStr == "type_a") {
                        val b = Bundle()

                        // morelang "system" or empty follows the device language: any language
                        // containing "zh", such as zh-CN, picks the Chinese asset, and anything
                        // else picks the _EN asset. "chinese" and "english" force one. Any other
                        // value leaves webUrl unset, yet the activity is still started.
                        when (SpUtils.getString("morelang")) {
                            "system", "" -> {
                                val language = LanguageUtils.getSystemLanguage(context)
                                if (language.contains("zh")) {
                                    b.putString("webUrl", "file:///android_asset/ServiceAgreement.html")
                                } else {
                                    b.putString("webUrl", "file:///android_asset/ServiceAgreement_EN.html")
                                }
                            }
                            "chinese" -> b.putString("webUrl", "file:///android_asset/ServiceAgreement.html")
                            "english" -> b.putString("webUrl", "file:///android_asset/ServiceAgreement_EN.html")
                        }
                        ActivityUtils.startActivity(
                            context,
                            WebViewActivity::class.java,
                            b
                        )
                    } else if (typeStr == "type_b") {
                        val b = Bundle()
                        // Same language selection as type_a, applied to the privacy policy assets.
                        when (SpUtils.getString("morelang")) {
                            "system", "" -> {
                                val language = LanguageUtils.getSystemLanguage(context)
                                if (language.contains("zh")) {
                                    b.putString("webUrl", "file:///android_asset/PrivacyPolicy.html")
                                } else {
                                    b.putString("webUrl", "file:///android_asset/PrivacyPolicy_EN.html")
                                }
                            }
                            "chinese" -> b.putString("webUrl", "file:///android_asset/PrivacyPolicy.html")
                            "english" -> b.putString("webUrl", "file:///android_asset/PrivacyPolicy_EN.html")
                        }

                        ActivityUtils.startActivity(
                            context,
                            WebViewActivity::class.java,
                            b
                        )
                    }
                }
                "logout" -> {
                    // When LoginActivity is not running, the code clears the login flag, the
                    // stored URLs and all web storage, finishes every activity and opens the login
                    // screen. loginState "home" is what later lets webLogin open a login screen.
                    if (!AppUtils.isActivityRunning(context, "com.meltatec.mpmtv.activity.LoginActivity")) {
                        SpUtils.putBoolean(PrefKeys.IS_LOGIN, false)
                        ApiClient.loginState = "home"
                        SpUtils.putString(PrefKeys.WEB_URL, "")
                        SpUtils.putString(PrefKeys.SAVE_URL_CACHE, "")
                        SpUtils.putString(PrefKeys.SAVE_URL_CACHE_VALUE, "")
                        WebStorage.getInstance().deleteAllData()
                        AppManager.getInstance().finishAll()
                        ActivityUtils.startActivity(context, LoginActivity::class.java)
                    } else {
                        // When the login screen already exists, only the current host is finished.
                        // MessageEvent(200) is posted first, and only when a password was sent.
                        if (!StringUtils.isBlank(webModel.params.password)) {
                            EventBus.getDefault().post(MessageEvent(200))
                        }
                        (context as AppCompatActivity).finish()
                    }
                }
                "openMessage" -> {
                    // Shows a toast only when message notifications are already enabled. Otherwise
                    // nothing happens and nothing is sent back.
                    if (NotificationUtils.isMessageNotifyEnabled(context)) {
                        ToastUtils.show("消息通知权限已开启")
                    }
                }
                "openApp" -> {
                    // Opens this app's own store listing through a market: URI. When no store app
                    // handles it, startActivity throws ActivityNotFoundException, which is caught
                    // and shown as a toast.
                    try {
                        val uri = Uri.parse("market://details?id=" + context.packageName)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        // NEW_TASK lets the launch also work when the context is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtils.show("您尚未安装任何市场", Toast.LENGTH_SHORT)
                    }
                }
                "vibrate" -> {
                    VibratorUtils.vibrate(context, -1)
                }
                "saveCache" -> {
                    // Only the value is stored. PrefKeys.SAVE_URL_CACHE itself is written by
                    // logout and openHomePage.
                    SpUtils.putString(PrefKeys.SAVE_URL_CACHE_VALUE, webModel.params.value)
                }
                "getSIMCountryCode" -> {
                    // Maps the SIM's ISO country code to the first field of a matching
                    // R.array.CountryCodes entry. Each entry is "value,ISO". For example, an entry
                    // "A,US" matches the SIM code US and replies "A".
                    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val countryCodeValue = telephonyManager.getSimCountryIso().uppercase(Locale.getDefault()).trim()
                    var callbackValue: String? = ""
                    val codes = context.getResources().getStringArray(R.array.CountryCodes)

                    // iterate the country code
                    for (code in codes) {
                        // An entry without a comma would make country[1] throw
                        // IndexOutOfBoundsException.
                        val country = code.split(",").toTypedArray()
                        if (country[1].trim() == countryCodeValue) {
                            callbackValue = country[0]
                            break
                        }
                    }

                    // When no entry matches, callbackValue stays empty and the page receives "".
                    val callJsCode = webModel.callback + "(\"" + callbackValue + "\")"
                    webView.evaluateJavascript(callJsCode) { }
                }
                "getWiFi" -> {
                    // Wi-Fi replies with a JSON object holding the SSID and BSSID. 2G, 3G and 4G
                    // reply with the string "1". Every other NetworkType replies "0". The page
                    // tells Wi-Fi apart by getting an object instead of a string.
                    val jsCode = when (NetworkUtils.getNetworkType()) {
                        NetworkUtils.NetworkType.NETWORK_WIFI -> {
                            val ssid = NetworkUtils.getSsid(context)
                            val bssid = NetworkUtils.getBssid(context)
                            val wifiBssidModel = WifiBssidModel()
                            wifiBssidModel.BSSID = bssid
                            wifiBssidModel.SSID = ssid
                            val resultJson = JsonUtils.toJson(wifiBssidModel, false)
                            webModel.callback + "($resultJson)"
                        }
                        NetworkUtils.NetworkType.NETWORK_2G,
                        NetworkUtils.NetworkType.NETWORK_3G,
                        NetworkUtils.NetworkType.NETWORK_4G -> {
                            webModel.callback + "(\"1\")"
                        }
                        else -> {
                            webModel.callback + "(\"0\")"
                        }
                    }
                    webView.evaluateJavascript(jsCode) { }
                }
                "getLocation" -> {
                    // requestEach emits one Permission per requested permission, so accept can run
                    // twice here, once for fine and once for coarse location. Each granted
                    // emission makes its own location attempt and reply.
                    RxPermissions(context as AppCompatActivity)
                        .requestEach(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                        .subscribe(object : Consumer<Permission> {
                            override fun accept(permission: Permission) {
                                if (permission.granted) {
                                    //定位客户端只在MainActivity中
                                    val mLocationClient = (context as? MainActivity)?.mLocationClient ?: return
                                    mLocationClient.startLocation()
                                    // The client's last known fix is read straight after
                                    // startLocation. When none is cached, no reply is sent.
                                    val mLocation = mLocationClient.lastKnownLocation
                                    if (mLocation != null) {
                                        val errorCode = mLocation.errorCode
                                        var callLocationJs: String? = ""
                                        // Success replies with locationName, latitude and
                                        // longitude as JSON. errorCode 4 only shows a toast and
                                        // leaves callLocationJs empty, so an empty script is
                                        // evaluated. Any other code restarts the client and
                                        // replies callback() with no argument.
                                        if (errorCode == AMapLocation.LOCATION_SUCCESS) {
                                            val locationName = mLocation.address
                                            val latitude = mLocation.latitude
                                            val longitude = mLocation.longitude
                                            val location = LocationModel()
                                            location.locationName = locationName
                                            location.latitude = latitude
                                            location.longitude = longitude
                                            val jsonValue = JsonUtils.toJson(location, false)
                                            callLocationJs = webModel.callback + "(" + jsonValue + ")"
                                        } else if (errorCode == 4) {
                                            ToastUtils.show("请检查是否网络是否正常")
                                        } else {
                                            mLocationClient.startLocation()
                                            callLocationJs = webModel.callback + "()"
                                        }
                                        // Location is stopped after every attempt, whatever its
                                        // result.
                                        mLocationClient.stopLocation()
                                        webView.evaluateJavascript(callLocationJs) { }
                                    }
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    ToastUtils.show("拒绝权限申请")
                                } else {
                                    NotificationUtils.openSettings(context)
                                }
                            }
                        })
                }
                "setMsgBadgeNum" -> {
                    (context as? HomeActivity)?.updateBadge(webModel.params.num)
                }
                "openCamera" -> {
                    // Saves the upload parameters to preferences and ApiClient before the camera
                    // opens. The crop and upload steps that run after this message has been
                    // handled read them from there.
                    SpUtils.putString("imgCount", webModel.params.imgCount)
                    SpUtils.putString("orgId", webModel.params.orgId)
                    SpUtils.putString("memberId", webModel.params.memberId)
                    SpUtils.putString("appCode", webModel.params.appCode)
                    SpUtils.putString("uploadImgUrl", webModel.params.uploadImgUrl)
                    ApiClient.uploadImgUrl = webModel.params.uploadImgUrl

                    // Casts to WebViewActivity, so this func throws in any other host.
                    EasyPhotos.createCamera(context as WebViewActivity)
                        .setFileProviderAuthority("com.example.android.file.provider")
                        .start(object : SelectCallback() {
                            override fun onResult(resultPhotos: ArrayList<Photo>, isOriginal: Boolean) {
                                // Only the last photo's URI is kept. An empty result leaves path
                                // as "", which is parsed into an empty Uri.
                                var path = ""
                                for (photo in resultPhotos) {
                                    path = photo.uri.toString()
                                }
                                // The callback is parked in ApiClient so whoever handles the crop
                                // result can answer the page.
                                ApiClient.pendingCallback = webModel.callback

                                // Every crop writes to the same cacheDir/uCrop.jpg file, so each
                                // result overwrites the previous one.
                                val destinationUri: Uri = Uri.fromFile(
                                    File(context.getCacheDir(), "uCrop.jpg")
                                )


                                val options = UCrop.Options()

                                val uCrop = UCrop.of(Uri.parse(path), destinationUri)
                                options.setToolbarTitle("示例应用")
                                options.setHideBottomControls(true)
                                options.setToolbarWidgetColor(Color.parseColor("#ffffff"))
                                options.setToolbarColor(Color.parseColor("#ff282828"))
                                options.setStatusBarColor(Color.parseColor("#ff282828"))

                                uCrop.withOptions(options)

                                val bundle = Bundle()
                                val intent = uCrop.getIntent(context)
                                // The intent keeps the extras UCrop built but is retargeted to
                                // MyUCropActivity. Its result arrives under UCrop.REQUEST_CROP.
                                intent.setClass(context, MyUCropActivity::class.java)
                                ActivityCompat.startActivityForResult(context, intent, UCrop.REQUEST_CROP, bundle)
                            }
                        })
                }

                "getTimeZone" -> {
                    val currentTimeZone = TimeZoneUtils.getTimeZone()
                    // The time zone string from TimeZoneUtils is sent without escaping.
                    val timeZoneJs = webModel.callback + "(\"" + currentTimeZone + "\")"
                    webView.evaluateJavascript(timeZoneJs) { }
                }
                "openGaodMap" -> {
                    // Acts only when the map package is missing: it shows a toast and opens the
                    // store page if an app can resolve it. When the package is installed, nothing
                    // happens.
                    if (!AppUtils.isInstalled("com.autonavi.minimap")) {
                        ToastUtils.show("您尚未安装高德地图")
                        val uri = Uri.parse("market://details?id=com.autonavi.minimap")
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        if (intent.resolveActivity(context.packageManager) != null) {
                            context.startActivity(intent)
                        }
                    }
                }
                "setAlarmClock" -> {
                    // requestEachCombined emits a single Permission for both calendar permissions,
                    // so accept runs once. Casting to WebViewActivity throws in other hosts.
                    RxPermissions(context as WebViewActivity)
                        .requestEachCombined(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                        .subscribe(object : Consumer<Permission> {
                            override fun accept(permission: Permission) {
                                if (permission.granted) {
                                    // The event starts at the current time and ends 60000 ms, one
                                    // minute, later.
                                    val event = CalendarEvent(
                                        webModel.params.taskTheme,
                                        webModel.params.taskRemark,
                                        webModel.params.taskPlace,
                                        System.currentTimeMillis(),// 开始时间
                                        System.currentTimeMillis() + 60000,// 结束时间
                                        0,
                                        null
                                    )
                                    // Each CalendarUtils result gets its own toast. A result
                                    // matching none of the three constants shows nothing.
                                    val result = CalendarUtils.insertEvent(context, event)
                                    if (result == CalendarUtils.RESULT_OK) {
                                        val mills = System.currentTimeMillis()
                                        val calendar = Calendar.getInstance()
                                        // The reminder uses the current hour and minute, taken
                                        // from the same clock reading as the event.
                                        calendar.setTimeInMillis(mills)
                                        // 添加提醒
                                        CalendarReminder.addReminder(
                                            context,
                                            webModel.params.taskTheme,
                                            calendar.get(Calendar.HOUR_OF_DAY).toLong(),
                                            calendar.get(Calendar.MINUTE),
                                            1
                                        )
                                        ToastUtils.show("日程写入成功")
                                    } else if (result == CalendarUtils.RESULT_FAILED) {
                                        ToastUtils.show("写入失败")
                                    } else if (result == CalendarUtils.RESULT_NO_PERMISSION) {
                                        ToastUtils.show("没有权限")
                                    }
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    ToastUtils.show("拒绝权限申请")
                                } else {
                                    NotificationUtils.openSettings(context)
                                }
                            }
                        })
                }
                "consultation" -> {
                    // The host is told first: WebViewActivity refreshes at once, while
                    // HomeActivity stores the identifier in pendingData for later.
                    if (context is WebViewActivity) {
                        context.refresh(webModel.params.refreshIdentifier)
                    } else if (context is HomeActivity) {
                        context.pendingData = webModel.params.refreshIdentifier
                    }
                    // navBarHidden 0 opens a new WebViewActivity. Any other value, for example 1,
                    // loads the URL in this same web view.
                    if (webModel.params.navBarHidden == 0) {
                        val b = Bundle()
                        // Both colours must be present to pass titleRGB and bgRGB. Otherwise
                        // needExitBtn (as a string) and the title are passed instead.
                        if (webModel.params.titleRGB != null && webModel.params.bgRGB != null) {
                            b.putString("webUrl", webModel.params.url)
                            b.putString("titleRGB", webModel.params.titleRGB)
                            b.putString("bgRGB", webModel.params.bgRGB)

                            ActivityUtils.startActivity(
                                context,
                                WebViewActivity::class.java,
                                b
                            )
                        } else {
                            b.putString("webUrl", webModel.params.url)
                            b.putString("needExitBtn", webModel.params.needExitBtn.toString())
                            b.putString("title", webModel.params.title)
                            ActivityUtils.startActivity(
                                context,
                                WebViewActivity::class.java,
                                b
                            )
                        }
                    } else {
                        webView.loadUrl(webModel.params.url)
                    }
                }
                "changeNavBarHidden" -> {
                    // Only WebViewActivity is affected. navBarHidden 1 hides the title and any
                    // other value shows it.
                    if (context is WebViewActivity) {
                        if (webModel.params.navBarHidden == 1) {
                            val tv_title = context
                                .findViewById<TextView>(R.id.tv_title);
                            tv_title.visibility = View.GONE
                        } else {
                            val tv_title = context
                                .findViewById<TextView>(R.id.tv_title)
                            tv_title.visibility = View.VISIBLE
                        }
                    }
                }
                "setBadgeNum" -> {
                    // badgeNum is a string, so a non-numeric value throws NumberFormatException
                    // before either badge is set.
                    val num = webModel.params.badgeNum
                    MyReceiver.setBadgeNum(num.toInt())
                    BadgeUtils.setBadgeNumber(num.toInt(), context)
                }
                "back" -> {
                    // Goes back only when the web view has history. Otherwise the message does
                    // nothing and nothing is sent back.
                    if (webView.canGoBack()) {
                        webView.goBack()
                    }
                }
                "refreshToken" -> {
                    // The device id and token come from SharedPrefs, not from the page. Each is
                    // wrapped in a Ref.ObjectRef holder before being handed to the mapper and
                    // observer.
                    val callback = webModel.callback
                    val deviceId = SharedPrefs.getInstance().getString(PrefKeys.DEVICE_ID)
                    val token = SharedPrefs.getInstance().getString(PrefKeys.TOKEN)
                    // An empty HashMapNull seeds the chain, and CheckEquipmentMapper turns it into
                    // the next observable via concatMap. JsCallbackObserver receives the callback,
                    // the token, this bridge and a new CompositeDisposable that nothing else in
                    // this class keeps.
                    Observable.just(HashMapNull())
                        .concatMap(CheckEquipmentMapper(Ref.ObjectRef<String>().apply { element = deviceId }))
                        .compose(RxHelper.applySchedulers(context))
                        .subscribe(
                            JsCallbackObserver(Ref.ObjectRef<String>().apply { element = callback }, Ref.ObjectRef<String>().apply { element = token }, CompositeDisposable(), this, webModel)
                        )
                }
                "openSystemMap" -> {
                    // The callback travels as an intent extra so the map screen's result can be
                    // routed back to the page. The result arrives in WebViewActivity under request
                    // code 666.
                    val intent = Intent()
                    intent.setClass(context, MapViewActivity::class.java)
                    intent.putExtra("callback", webModel.callback)

                    ActivityCompat.startActivityForResult(
                        context as WebViewActivity,
                        intent,
                        666,
                        Bundle()
                    )
                }
                "QRCode" -> {
                    if ("" != WebModel.paramsString) {
                        val json = JsonUtils.parseJsonObject(WebModel.paramsString).getString("params")

                        val paramCharacter = json
                            .replace("{", "")
                            .replace("}", "")
                            .replace("\"", "").split(",")
                        var paramString = ""
                        for (j in paramCharacter.indices) {
                            val paramJ = paramCharacter[j].split(":")
                            for (i in paramJ.indices) {
                                val params = paramJ[i]
                                if (i == 0) {
                                    paramString += "&" + params + "="
                                } else {
                                    paramString += params
                                }
                            }
                        }
                        val queryString = paramString.substring(1)
                        SpUtils.putString(PrefKeys.QRCODE_POSTFIX, queryString)
                    }
                    // The scanner opens only after camera permission. Its result returns to the
                    // host activity under request code 1. When paramsString is empty, the previous
                    // QRCODE_POSTFIX stays in place.
                    RxPermissions(context as AppCompatActivity)
                        .requestEach(Manifest.permission.CAMERA)
                        .subscribe(object : Consumer<Permission> {
                            override fun accept(permission: Permission) {
                                if (permission.granted) {
                                    val intent = Intent(context, CaptureActivity::class.java)
                                    context.startActivityForResult(intent, 1)
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    ToastUtils.show("拒绝权限申请")
                                } else {
                                    NotificationUtils.openSettings(context)
                                }
                            }
                        })
                }
                "setStatusBarColor" -> {
                    // The three channels are nullable, and nothing changes unless all of them are
                    // present. Every view update below casts the host to WebViewActivity.
                    val rgb1 = webModel.params.rValue
                    val rgb2 = webModel.params.gValue
                    val rgb3 = webModel.params.bValue

                    if (rgb1 != null && rgb2 != null && rgb3 != null) {


                        // Only exact white (255,255,255) switches to black text and light
                        // status-bar mode. (250,250,250) takes the else branch and gets white
                        // text.
                        if (webModel.params.rValue == 255 && webModel.params.gValue == 255 && webModel.params.bValue == 255) {
                            // CrowView.state and RightCornerView.state are read through the class
                            // names, so every instance of those views sees the new value.
                            CrowView.state = ""
                            RightCornerView.state = ""
                            (context as WebViewActivity).findViewById<TextView>(R.id.tv_title)
                                .setTextColor(Color.BLACK)
                            context.findViewById<TextView>(R.id.btn_back)
                                .setTextColor(Color.BLACK)

                            StatusBarUtils.setLightMode(
                                context,
                                true,
                                false
                            )
                        } else {
                            CrowView.state = "change"
                            RightCornerView.state = "changeRightCorner"
                            (context as WebViewActivity).findViewById<TextView>(R.id.tv_title)
                                .setTextColor(Color.WHITE)
                            context.findViewById<TextView>(R.id.btn_back)
                                .setTextColor(Color.WHITE)
                            StatusBarUtils.setLightMode(
                                context,
                                false,
                                false
                            )
                        }
                        // Whichever branch ran, the same colour is applied to the title, view3,
                        // the status bar, the back icon, the right-corner view and the back
                        // button.
                        context.findViewById<TextView>(R.id.tv_title)
                            .setBackgroundColor(Color.rgb(rgb1, rgb2, rgb3))

                        context.findViewById<View>(R.id.view3)
                            .setBackgroundColor(Color.rgb(rgb1, rgb2, rgb3))

                        val window = context.getWindow()
                        // 设置状态栏颜色
                        window.setStatusBarColor(Color.rgb(rgb1, rgb2, rgb3))

                        context.findViewById<CrowView>(R.id.iv_back)
                            .setBackgroundColor(Color.rgb(rgb1, rgb2, rgb3))

                        context.findViewById<RightCornerView>(
                            R.id.aw_tv_right
                        ).setBackgroundColor(Color.rgb(rgb1, rgb2, rgb3))

                        context.findViewById<TextView>(R.id.btn_back)
                            .setBackgroundColor(Color.rgb(rgb1, rgb2, rgb3))
                    }
                }
                "passPramToLastView" -> {
                    // Posts the bare JavaScript string on EventBus to any String subscriber. A
                    // WebViewActivity host also leaves lastViewFlag and lastViewJs in ApiClient
                    // for the previous screen to pick up.
                    EventBus.getDefault().post(webModel.params.callLastViewJS)
                    if (context is WebViewActivity) {
                        ApiClient.lastViewFlag = 1
                        ApiClient.lastViewJs = webModel.params.callLastViewJS
                    }
                }
                "passPramToNowView" -> {
                    // Runs the supplied script in this page through a javascript: URL. Unlike
                    // evaluateJavascript, no result comes back.
                    webView.loadUrl(

                        "javascript:" + webModel.params.callNowViewJS

                    )
                }
                "webGuidanceShow" -> {
                    // show "1" hides and "0" restores: the bottom navigation in HomeActivity, or
                    // the back icon and title in WebViewActivity. Any other value, or any other
                    // host, does nothing.
                    if (webModel.params.show == "1") {
                        if (context is HomeActivity) {
                            val bottomNaView = context.findViewById<BottomNavigationView>(
                                R.id.bottomNaView
                            )
                            bottomNaView.visibility = View.GONE
                        } else if (context is WebViewActivity) {
                            context.findViewById<CrowView>(R.id.iv_back).visibility =
                                View.GONE
                            context.findViewById<TextView>(R.id.tv_title).visibility =
                                View.GONE
                        }
                    } else if (webModel.params.show == "0") {
                        if (context is HomeActivity) {
                            val bottomNaView = context.findViewById<BottomNavigationView>(
                                R.id.bottomNaView
                            )
                            bottomNaView.visibility = View.VISIBLE
                        } else if (context is WebViewActivity) {
                            context.findViewById<CrowView>(R.id.iv_back).visibility =
                                View.VISIBLE
                            context.findViewById<TextView>(R.id.tv_title).visibility =
                                View.VISIBLE
                        }
                    }
                }
                "goToWifi" -> {
                    // Opens the system Wi-Fi settings directly, with no reply to the page.
                    val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                    context.startActivity(intent)
                }
                "goToSetting" -> {
                    AppUtils.openAppSettings()
                }
                "noNetwork" -> {
                    // Uses the same morelang rules as openNativeH5View to pick the no-network
                    // asset. The cast requires a HomeActivity host.
                    val b = Bundle()

                    when (SpUtils.getString("morelang")) {
                        "system", "" -> {
                            val language = LanguageUtils.getSystemLanguage(context)
                            if (language.contains("zh")) {
                                b.putString("webUrl", "file:///android_asset/NoNetwork.html")
                            } else {
                                b.putString("webUrl", "file:///android_asset/NoNetwork_EN.html")
                            }
                        }
                        "chinese" -> b.putString("webUrl", "file:///android_asset/NoNetwork.html")
                        "english" -> b.putString("webUrl", "file:///android_asset/NoNetwork_EN.html")
                    }

                    ActivityUtils.startActivity(context as HomeActivity, WebViewActivity::class.java, b)
                }
                "getImages" -> {     // 多张
                    // Ignored outside WebViewActivity. imgCount sets the album's selection limit
                    // through toInt(), and its trimmed copy in ApiClient decides what happens
                    // after selection.
                    if (context is WebViewActivity) {
                        SpUtils.putString("imgCount", webModel.params.imgCount)
                        ApiClient.imgCountValue = webModel.params.imgCount.trim()
                        ApiClient.uploadImgUrl = webModel.params.uploadImgUrl
                        SpUtils.putString("orgId", webModel.params.orgId)
                        SpUtils.putString("memberId", webModel.params.memberId)
                        SpUtils.putString("appCode", webModel.params.appCode)
                        SpUtils.putString("uploadImgUrl", webModel.params.uploadImgUrl)
                        EasyPhotos.createAlbum(context, false, GlideEngineModel.getInstance())
                            .setFileProviderAuthority("com.example.android.file.provider")
                            .setCount(webModel.params.imgCount.toInt())
                            .setVideo(false)
                            .setOriginalMenu(true, true, null)
                            .start(object : SelectCallback() {
                                override fun onResult(resultPhotos: ArrayList<Photo>, isOriginal: Boolean) {

                                    val selectedPaths: ArrayList<String> = ArrayList()
                                    for (photo in resultPhotos) {
                                        selectedPaths.add(photo.path)
                                    }
                                    Log.i("file开始传的值", selectedPaths.toString())
                                    // With imgCountValue "1", the last photo's URI goes through
                                    // the same crop flow as openCamera. Any other count uploads
                                    // every selected file path at once.
                                    if (ApiClient.imgCountValue == "1") {
                                        ApiClient.pendingCallback = webModel.callback

                                        var path = ""
                                        for (photo in resultPhotos) {
                                            path = photo.uri.toString()
                                        }
                                        val destinationUri: Uri = Uri.fromFile(
                                            File(context.getCacheDir(), "uCrop.jpg")
                                        )


                                        val options = UCrop.Options()

                                        val uCrop = UCrop.of(Uri.parse(path), destinationUri)
                                        options.setToolbarTitle("示例应用")
                                        options.setHideBottomControls(true)
                                        options.setToolbarWidgetColor(Color.parseColor("#ffffff"))
                                        options.setToolbarColor(Color.parseColor("#ff282828"))
                                        options.setStatusBarColor(Color.parseColor("#ff282828"))

                                        uCrop.withOptions(options)

                                        val bundle = Bundle()
                                        val intent = uCrop.getIntent(context)
                                        intent.setClass(context, MyUCropActivity::class.java)
                                        ActivityCompat.startActivityForResult(context, intent, UCrop.REQUEST_CROP, bundle)
                                    } else {
                                        // Multiple images go to the static
                                        // PhotoSelectActivity.photoselect instance, together with
                                        // this web view and the model, so that code can answer the
                                        // page.
                                        PhotoSelectActivity.photoselect.uploadImages(
                                            context,
                                            selectedPaths,
                                            webView,
                                            webModel
                                        )
                                    }
                                }
                            })
                    }
                }
                "openThirdPartyApp" -> {
                    // The package name is parked in ApiClient, and the URL travels in an
                    // OpenAppEvent for its subscriber to open.
                    ApiClient.thirdPartyPackage = webModel.params.packageName
                    EventBus.getDefault().post(OpenAppEvent(webModel.params.url))
                }
                "recgFaceCamera" -> {   // 人脸识别
                    // faceFlag is reset before every attempt. faceCallback is set only once camera
                    // permission is granted, and the result returns under request code 777.
                    ApiClient.faceFlag = false
                    SpUtils.putString("imgCount", webModel.params.imgCount)
                    SpUtils.putString("orgId", webModel.params.orgId)
                    SpUtils.putString("memberId", webModel.params.memberId)
                    SpUtils.putString("appCode", webModel.params.appCode)
                    SpUtils.putString("uploadImgUrl", webModel.params.uploadImgUrl)
                    ApiClient.uploadImgUrl = webModel.params.uploadImgUrl

                    RxPermissions(context as AppCompatActivity)
                        .requestEach(Manifest.permission.CAMERA)
                        .subscribe(object : Consumer<Permission> {
                            override fun accept(permission: Permission) {
                                if (permission.granted) {
                                    ApiClient.faceCallback = webModel.callback
                                    val intent = Intent(context, FaceCertificateActivity::class.java)
                                    context.startActivityForResult(intent, 777)
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    ToastUtils.show("拒绝权限申请")
                                } else {
                                    NotificationUtils.openSettings(context)
                                }
                            }
                        })
                }
                "openHomePage" -> {

                    // Saves the tab titles, passing true as SpUtils' third argument, and saves the
                    // three tab URLs as given.
                    SpUtils.putString(PrefKeys.HOME_TITLE, webModel.params.homeName, true)
                    SpUtils.putString(PrefKeys.MESSAGE_TITLE, webModel.params.messageName, true)
                    SpUtils.putString(PrefKeys.MY_TITLE, webModel.params.myName, true)

                    SpUtils.putString(PrefKeys.WAP_HOME, webModel.params.homeURL)
                    SpUtils.putString(PrefKeys.WAP_MESSAGE, webModel.params.messageURL)
                    SpUtils.putString(PrefKeys.WAP_MY, webModel.params.myURL)

                    // Removing "#/" moves the route's query out of the URI fragment so
                    // getQueryParameter can see it. For example, …/#/home?orgId=5 becomes
                    // …/home?orgId=5, which yields orgId 5. Without the removal the query would
                    // sit inside the fragment and the lookup would return null.
                    val homeUrl = webModel.params.homeURL.replace("#/", "")
                    val homeUri = Uri.parse(homeUrl)
                    SpUtils.putString(PrefKeys.ORG_ID, homeUri.getQueryParameter("orgId"))

                    // From organization selection, every activity is finished and the stored web
                    // URL is saved as the cached URL with the chooseOrg route swapped for home,
                    // then HomeActivity starts.
                    if (context is SelectOrganizationActivity) {
                        AppManager.getInstance().finishAll()

                        SpUtils.putString(
                            PrefKeys.SAVE_URL_CACHE,
                            SpUtils.getString(PrefKeys.WEB_URL)
                                .replace("https://app.example/#//#/chooseOrg/none", "https://app.example/#//#/home")
                        )
                        ActivityUtils.startActivity(context, HomeActivity::class.java)
                    } else if (context !is HomeActivity) {
                        ApiClient.languageChanged = 1
                        ApiClient.languageMode = when (webModel.params.lang) {
                            "zh_CN" -> "zh"
                            "en" -> "en"
                            else -> "system"
                        }
                        (context as WebViewActivity).finish()
                    }
                }
                "webLogin" -> {
                    // The model is always posted on EventBus. A login screen opens only while
                    // loginState is "home", which logout sets, and the state switches to "login",
                    // so a repeated webLogin does not open a second one.
                    EventBus.getDefault().post(webModel)
                    if (ApiClient.loginState == "home") {
                        ApiClient.loginState = "login"
                        // The username is stored with a "local:" prefix next to the password, for
                        // LoginActivity to read.
                        SpUtils.putString("name", "local:" + webModel.params.username)
                        SpUtils.putString("passw", webModel.params.password)
                        val intent = Intent(context, LoginActivity::class.java)
                        context.startActivity(intent)
                    }
                }
                "webviewClosed" -> {
                    (context as AppCompatActivity).finish()
                }
            }
        }
    }
}
