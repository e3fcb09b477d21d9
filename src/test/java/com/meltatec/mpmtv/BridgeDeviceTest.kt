/*
 * Drives the page bridge of MainActivity and WebViewActivity by posting JSON messages with func,
 * callback and params to a web view's bridge. After each message it checks the JavaScript callback
 * evaluated back, the screens started, toasts, content provider writes and stored values.
 * Permission denials are usually tested first, where the bridge opens the app details settings
 * screen or shows a toast, and then the permissions are granted through the shadow application.
 * Rows is registered as the calendar or media provider. resetBridgeState clears ApiClient's static
 * callback fields and restores the default time zone after each test, so no test sees another's
 * state.
 */
package com.meltatec.mpmtv

import android.Manifest.permission.*
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Vibrator
import android.provider.AlarmClock
import android.provider.Settings
import app.api.ApiClient
import app.util.PrefKeys
import app.util.SharedPrefs
import app.util.SpUtils
import app.util.StringUtils
import app.web.WifiLocationBridge
import com.meltatec.mpmtv.FaceCertification.FaceCertificateActivity
import com.meltatec.mpmtv.activity.MapViewActivity
import com.meltatec.mpmtv.activity.MyUCropActivity
import com.meltatec.mpmtv.activity.WebViewActivity
import com.meltatec.mpmtv.view.X5WebView
import com.meltatec.mpmtv.zxing.CaptureActivity
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

/** The page bridge's device functions and its refreshToken. */
class BridgeDeviceTest : AppTestBase() {

    /** Calendar or MediaStore rows: answers every query with [cursor], records inserts. */
    class Rows : ContentProvider() {
        /**
         * Set per test. While it is null every query returns null, and the alarm test expects the
         * failure toast in that state.
         */
        var cursor: MatrixCursor? = null
        /**
         * Each insert is appended in call order, so in the alarm test index 0 is the event and
         * index 1 is the reminder.
         */
        val inserts = ArrayList<Pair<Uri, ContentValues>>()
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = cursor
        /**
         * Every insert answers with id 1 appended to the given URI. The values must be non-null,
         * or !! throws.
         */
        override fun insert(u: Uri, v: ContentValues?): Uri { inserts += u to v!!; return ContentUris.withAppendedId(u, 1) }
        override fun getType(u: Uri): String? = null
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Captured when the test object is built, so resetBridgeState can restore the default zone
     * that the alarm test replaces.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun resetBridgeState() {
        // Restoring the zone and emptying ApiClient's static fields keeps a callback name or face
        // flag recorded by one test from reaching the next.
        TimeZone.setDefault(zone)
        ApiClient.pendingCallback = ""; ApiClient.uploadImgUrl = ""; ApiClient.imgCountValue = ""
        ApiClient.faceCallback = ""; ApiClient.faceFlag = false
    }

    /**
     * MainActivity and WebViewActivity both hold their web view under R.id.webView.
     */
    private fun x5(a: Activity): X5WebView = a.findViewById(R.id.webView)

    /**
     * Builds the message the page would send. params is spliced in raw, so it must already be JSON
     * text, and cb names the function the answer is wrapped in. For example, post(v, "vibrate")
     * sends {"func":"vibrate","callback":"cb","params":{}}.
     */
    private fun post(x5: X5WebView, func: String, params: String = "{}", cb: String = "cb") =
        bridge(x5).postMessage("""{"func":"$func","callback":"$cb","params":$params}""")

    private fun js(x5: X5WebView) = web(x5).lastEvaluatedJavascript

    /**
     * Sets the shadow LocationManager's last GPS fix to latitude 39.9 and longitude 116.3, and
     * both location tests expect these numbers back.
     */
    private fun fix() = shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(
        LocationManager.GPS_PROVIDER,
        Location(LocationManager.GPS_PROVIDER).apply { latitude = 39.9; longitude = 116.3; time = 1 })

    @Test
    fun getLocationAnswersTheFixOrTurnsToPermission() {
        val main = launch<MainActivity>().get()
        // With no location permission and no rationale flag, the first request opens the app
        // details settings screen. Once a rationale is to be shown, the second request gives the
        // denial toast and evaluates no callback.
        post(x5(main), "getLocation")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).nextStartedActivity.action)
        shadowOf(main.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        post(x5(main), "getLocation")
        assertEquals("拒绝权限申请", ShadowToast.getTextOfLatestToast())
        assertNull(js(x5(main)))

        // After both permissions are granted, the answer is the callback wrapped around the fix
        // with an empty locationName.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        fix()
        post(x5(main), "getLocation")
        assertEquals("""cb({"locationName":"","latitude":39.9,"longitude":116.3})""", js(x5(main)))
        // no location client outside the main screen: no answer, and no crash
        val crashes = ArrayList<Throwable>()
        // Errors reaching RxJava's global handler are collected rather than thrown, so the empty
        // list checked below shows getLocation raised none on this screen.
        RxJavaPlugins.setErrorHandler { crashes += it }
        val page = launch<WebViewActivity>().get()
        post(x5(page), "getLocation")
        assertNull(js(x5(page)))
        // The wifiLocation interface on this screen answers myLocation with an empty string.
        assertEquals("", (web(x5(page)).getJavascriptInterface("wifiLocation") as WifiLocationBridge).myLocation())
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun wifiLocationBridge() {
        val main = launch<MainActivity>().get()
        // The interface is read from the web view under the name wifiLocation, the name the page
        // calls it by.
        val wl = web(x5(main)).getJavascriptInterface("wifiLocation") as WifiLocationBridge
        val wifi = app.getSystemService(WifiManager::class.java)
        // The shadow connection info supplies the SSID and BSSID that androidGetConnectedWifi
        // returns as JSON while Wi-Fi is on. With Wi-Fi off it returns null.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also {
            shadowOf(it).setSSID("Office"); shadowOf(it).setBSSID("aa:bb:cc:dd:ee:ff")
        })
        wifi.isWifiEnabled = true
        assertEquals("""{"SSID":"Office","BSSID":"aa:bb:cc:dd:ee:ff"}""", wl.androidGetConnectedWifi())
        assertEquals(WifiManager.WIFI_STATE_ENABLED, wl.androidNetworkStatus())
        wifi.isWifiEnabled = false
        assertNull(wl.androidGetConnectedWifi())
        assertEquals(WifiManager.WIFI_STATE_DISABLED, wl.androidNetworkStatus())
        // androidGotoSetting opens the Wi-Fi settings screen, and myAndroid answers the string
        // true rather than a boolean.
        wl.androidGotoSetting()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).nextStartedActivity.action)
        assertEquals("true", wl.myAndroid())

        // myLocation lists longitude before latitude, the reverse of getLocation's answer.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        fix()
        // no geocoder answer here: no address, so the error fields instead
        assertEquals("""{"success":true,"longitude":116.3,"latitude":39.9,"message":"0,success,"}""", wl.myLocation())
    }

    @Test
    fun setAlarmClockWritesTheEventAndReminder() {
        // a zone where it is now 14:xx, so the hour of day differs from the 12-hour clock
        val utcHour = (System.currentTimeMillis() / 3_600_000 % 24).toInt()
        // The offset is 14 minus the current UTC hour, in hours. At 03:xx UTC the zone is +11
        // hours and at 20:xx UTC it is -6 hours, and both give a local hour of 14.
        TimeZone.setDefault(SimpleTimeZone((14 - utcHour) * 3_600_000, "T"))
        val page = launch<WebViewActivity>().get()
        val task = """{"taskTheme":"Meet","taskRemark":"Room","taskPlace":"HQ"}"""
        // Rows, registered under the calendar authority, receives the event and reminder inserts.
        val calendar = Robolectric.setupContentProvider(Rows::class.java, "com.android.calendar")
        // Read access alone still opens the app details settings screen, with no toast and no
        // insert, because write access is needed too.
        shadowOf(app).grantPermissions(READ_CALENDAR)
        post(x5(page), "setAlarmClock", task)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(page).nextStartedActivity.action)
        assertEquals(null to 0, ShadowToast.getTextOfLatestToast() to calendar.inserts.size)
        shadowOf(app).grantPermissions(WRITE_CALENDAR)
        post(x5(page), "setAlarmClock", task)
        // With write access but a null query cursor, the write ends in the failure toast.
        assertEquals("写入失败", ShadowToast.getTextOfLatestToast())

        // One calendar row with _id 7 lets the write succeed, and the event's calendar_id is taken
        // from that row.
        calendar.cursor = MatrixCursor(arrayOf("_id")).apply { addRow(arrayOf(7)) }
        post(x5(page), "setAlarmClock", task)
        assertEquals("日程写入成功", ShadowToast.getTextOfLatestToast())
        val event = calendar.inserts[0].second
        assertEquals(listOf("Meet", "Room", "HQ", 7L), listOf(event.getAsString("title"),
            event.getAsString("description"), event.getAsString("eventLocation"), event.getAsLong("calendar_id")))
        // The second insert goes to a URI whose last segment is reminders.
        assertEquals("reminders", calendar.inserts[1].first.lastPathSegment)
        // An alarm is then started with the task theme as its message and the 24-hour hour of day,
        // which is 14 in the zone set above.
        val alarm = shadowOf(page).nextStartedActivity
        assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.action)
        assertEquals("Meet", alarm.getStringExtra(AlarmClock.EXTRA_MESSAGE))
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1))
    }

    @Test
    fun vibrateAndSpeak() {
        val page = launch<WebViewActivity>().get()
        // vibrate plays the pattern 500, 1000, 500, 1000. The TextToSpeech text is read from the
        // last TextToSpeech instance created.
        post(x5(page), "vibrate")
        val vibrator = shadowOf(page.getSystemService(Vibrator::class.java))
        assertArrayEquals(longArrayOf(500, 1000, 500, 1000), vibrator.pattern)
        post(x5(page), "TextToSpeech", """{"gender":"female","text":"Hello"}""")
        idle()
        assertEquals("Hello", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
    }

    /**
     * Shared upload params, left without a closing brace so each test appends its own fields or
     * just the brace.
     */
    private val upload = """{"uploadImgUrl":"https://files.example/up","orgId":"o1","memberId":"m1","appCode":"a1""""

    /**
     * Checks that the latest recorded request went to path /up with orgId, memberId and appCode
     * query parameters taken from upload.
     */
    private fun assertUploaded() = request().requestUrl.let { u ->
        assertEquals(listOf("/up", "o1", "m1", "a1"), listOf(u.encodedPath()) + listOf("orgId", "memberId", "appCode").map { u.queryParameter(it) })
    }

    @Test
    fun albumImagesAreUploadedAndAnswered() {
        val page = launch<WebViewActivity>().get()
        val media = Robolectric.setupContentProvider(Rows::class.java, "media")
        // Two real 8x8 JPEG files in the cache directory back the two media rows, so the paths in
        // _data point at readable images.
        media.cursor = MatrixCursor(arrayOf("_id", "_data")).apply {
            for (i in 1..2) addRow(arrayOf(i, File(page.cacheDir, "p$i.jpg").apply {
                outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }.path))
        }
        // One server answer per image. The test expects the callback to join u1 and u2 into one
        // array in that order.
        answer("""{"code":200,"object":{"url":"u1"}}""")
        answer("""{"code":200,"object":{"url":"u2"}}""")
        post(x5(page), "getImages", "$upload,\"imgCount\":\"2\"}", "imgCb")
        idle()
        assertUploaded()
        assertEquals("""imgCb([{"url":"u1"},{"url":"u2"}])""", js(x5(page)))

        // Rewinding the cursor lets the same rows be read again. With imgCount 1 the bridge starts
        // an activity for result with request code 69 instead of uploading, and keeps the callback
        // name in ApiClient.pendingCallback.
        media.cursor!!.moveToPosition(-1)
        post(x5(page), "getImages", "$upload,\"imgCount\":\"1\"}", "oneCb")
        idle()
        assertEquals(69, shadowOf(page).nextStartedActivityForResult.requestCode)
        assertEquals("oneCb", ApiClient.pendingCallback)
    }

    @Test
    fun cameraPhotoIsCroppedUploadedAndAnswered() {
        val page = launch<WebViewActivity>().get()
        post(x5(page), "openCamera", "$upload}", "camCb")
        idle()
        // openCamera starts MyUCropActivity for result. The test runs that activity on the same
        // intent and feeds its result back to the page, which leads to the upload and the camCb
        // answer.
        val crop = shadowOf(page).nextStartedActivityForResult
        assertEquals(MyUCropActivity::class.java.name, crop.intent.component!!.className)
        val cropped = shadowOf(Robolectric.buildActivity(MyUCropActivity::class.java, crop.intent).setup().get())
        answer("""{"code":200,"object":{"url":"c1"}}""")
        shadowOf(page).receiveResult(crop.intent, cropped.resultCode, cropped.resultIntent)
        assertUploaded()
        assertEquals("""camCb([{"url":"c1"}])""", js(x5(page)))
    }

    @Test
    fun qrCodeFaceAndMapOpenTheirScreens() {
        val page = launch<WebViewActivity>().get()
        // QRCode joins the params into a query string in their order and stores it even when the
        // missing camera permission sends the user to the app details settings screen.
        post(x5(page), "QRCode", """{"a":"1","b":"2"}""")
        assertEquals("a=1&b=2", SpUtils.getString(PrefKeys.QRCODE_POSTFIX))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(page).nextStartedActivity.action)
        shadowOf(app).grantPermissions(CAMERA)
        post(x5(page), "QRCode", """{"a":"1"}""")
        assertEquals(CaptureActivity::class.java.name, nextScreen(page))
        // recgFaceCamera keeps the callback name in ApiClient.faceCallback, while openSystemMap
        // passes it to MapViewActivity as the callback extra.
        post(x5(page), "recgFaceCamera", cb = "faceCb")
        assertEquals(FaceCertificateActivity::class.java.name, nextScreen(page))
        assertEquals("faceCb", ApiClient.faceCallback)
        post(x5(page), "openSystemMap", cb = "mapCb")
        val map = shadowOf(page).nextStartedActivity
        assertEquals(MapViewActivity::class.java.name, map.component!!.className)
        assertEquals("mapCb", map.getStringExtra("callback"))
    }

    @Test
    fun refreshTokenAnswersTheNewOrStoredToken() {
        val page = launch<WebViewActivity>().get()
        // refreshToken queries checkEquipment with the id stored under DEVICE_ID. On success it
        // stores the new token and answers it.
        SharedPrefs.getInstance().putString(PrefKeys.DEVICE_ID, "dev1")
        SharedPrefs.getInstance().putString(PrefKeys.TOKEN, "old")
        answer("""{"code":200,"object":{"orgId":"o1","token":"new"}}""")
        post(x5(page), "refreshToken", cb = "tokCb")
        assertEquals("/iotplatform/api/equipmentUnitRel/checkEquipment?id=dev1", request().path)
        assertEquals("tokCb(\"new\")", js(x5(page)))
        assertEquals("new", SharedPrefs.getInstance().getString(PrefKeys.TOKEN))

        // An answer without orgId keeps the stored token, shows the orgId error toast and still
        // answers the callback with the stored token.
        answer("""{"code":200,"object":{"token":"x"}}""")
        post(x5(page), "refreshToken", cb = "tokCb")
        assertEquals("tokCb(\"new\")", js(x5(page)))
        assertEquals(StringUtils.getString(R.string.error_token_orgid_null), ShadowToast.getTextOfLatestToast())
        // An HTTP 500 shows the response body as the toast and again answers the stored token.
        answer("""{"error":"refused"}""", 500)
        post(x5(page), "refreshToken", cb = "tokCb2")
        assertEquals("tokCb2(\"new\")", js(x5(page)))
        assertEquals("""{"error":"refused"}""", ShadowToast.getTextOfLatestToast())
    }
}
