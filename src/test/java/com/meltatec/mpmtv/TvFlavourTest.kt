/*
 * Robolectric tests for the TV screens: the start screen's device-binding check, the QR login
 * screen, the cloud-screen web page and the home screen. The start-screen tests go through
 * start(), which launches TVStartActivity and returns the single screen it opened. The binding
 * lives in SharedPrefs under DEVICE_ID, ORG_ID and TOKEN. saveBinding seeds d0/o0/t0 there, so
 * fallback cases have a saved binding to reuse. A binding ends up as the webUrl extra, shaped as
 * cloud() builds it.
 */
package com.meltatec.mpmtv

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.shared.core.utils.device.DeviceUtils
import app.util.PrefKeys
import app.util.SharedPrefs
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.meltatec.mpmtv.activity.TVHomeActivity
import com.meltatec.mpmtv.activity.TVLoginActivity
import com.meltatec.mpmtv.activity.TVStartActivity
import com.meltatec.mpmtv.activity.TVWebViewActivity
import com.meltatec.mpmtv.view.X5WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** TV start (device binding check), TV login (QR), TV web page and TV home. */
class TvFlavourTest : AppTestBase() {
    /**
     * These are getters, not stored vals, so each access reads the current application and
     * SharedPrefs instance rather than one captured when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = SharedPrefs.getInstance()
    private fun cloud(id: String, org: String, token: String) =
        "https://cloudscreen.vendor.example/#/?deviceId=$id&orgId=$org&token=$token"

    private fun saveBinding() {
        prefs.putString(PrefKeys.DEVICE_ID, "d0")
        prefs.putString(PrefKeys.ORG_ID, "o0")
        prefs.putString(PrefKeys.TOKEN, "t0")
    }

    /** Starts the TV start screen; returns the one screen it opened (fails if it opened two). */
    private fun start(): Intent {
        val start = launch<TVStartActivity>().get()
        // nextStartedActivity removes the intent it returns, so the next call sees only a further
        // screen; null there means exactly one was opened.
        val next = shadowOf(start).nextStartedActivity
        assertNull("a second screen opened", shadowOf(start).nextStartedActivity)
        // The start screen must close itself once it has routed on.
        assertTrue(start.isFinishing)
        return next
    }

    @Test
    fun boundDeviceOpensCloudScreen() {
        answer("""{"code":200,"message":"ok","object":{"orgId":"o1","token":"t1"}}""")
        val next = start()
        val id = DeviceUtils.getDeviceId(app)
        // The check carries this device's id as its only query parameter.
        assertEquals("/iotplatform/api/equipmentUnitRel/checkEquipment?id=$id", request().path)
        assertEquals(TVWebViewActivity::class.java.name, next.component!!.className)
        val url = next.getStringExtra("webUrl")
        assertEquals(cloud(id, "o1", "t1"), url)
        // The device id and the answer's orgId and token are saved as the new binding.
        assertEquals(listOf(id, "o1", "t1"),
            listOf(PrefKeys.DEVICE_ID, PrefKeys.ORG_ID, PrefKeys.TOKEN).map { prefs.getString(it) })

        val tv = launch<TVWebViewActivity>(next).get()
        // The web screen loads exactly the URL it was handed in the webUrl extra.
        assertEquals(url, web(tv.findViewById<X5WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun refusedBindingShowsMessageAndOpensLogin() {
        saveBinding() // a fresh login is forced even with a saved binding
        // A 200 answer missing orgId or token shows the fixed error string; a non-200 answer shows
        // the server's message, here "not bound".
        val cases = mapOf(
            """{"code":200,"object":{"token":"t1"}}""" to app.getString(R.string.error_token_orgid_null),
            """{"code":200,"object":{"orgId":"o1"}}""" to app.getString(R.string.error_token_orgid_null),
            """{"code":500,"message":"not bound","object":"not bound"}""" to "not bound")
        for ((body, message) in cases) {
            answer(body)
            // The body is the assertion message, so a failure names the case.
            assertEquals(body, TVLoginActivity::class.java.name, start().component!!.className)
            assertEquals(body, message, ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun noAnswerReusesSavedBinding() {
        saveBinding()
        val saved = cloud("d0", "o0", "t0")
        // An HTTP error and a transport failure.
        answer("""{"error":"busy"}""", 503)
        assertEquals(saved, start().getStringExtra("webUrl"))
        server.shutdown()
        assertEquals(saved, start().getStringExtra("webUrl"))
        // Offline: routed at once, and only once.
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network makes the device offline, so the start screen routes without waiting
        // for the check.
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals(saved, start().getStringExtra("webUrl"))
        assertEquals(app.getString(R.string.please_open_the_network), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loginShowsQrOfThisDevice() {
        answer("""{"code":500,"message":"not bound","object":"not bound"}""")
        val next = start()
        // The id is taken from the request actually sent, so the QR code is checked against what
        // the server saw.
        val id = request().requestUrl.queryParameter("id")!!
        val login = launch<TVLoginActivity>(next).get()

        val bitmap = (login.findViewById<ImageView>(R.id.tv_login_iv).drawable as BitmapDrawable).bitmap
        // ZXing needs ARGB ints: for a 300x300 bitmap, 90000 pixels are copied row by row (stride
        // = width) and then binarized and decoded.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        val qr = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        assertEquals("https://qrcode.app.example/tvlogin/$id", qr)
        // The label and the id are joined by a full-width colon, not an ASCII one.
        assertEquals(app.getString(R.string.login_device_code) + "：" + id,
            login.findViewById<TextView>(R.id.tv_login_tv).text.toString())
    }

    @Test
    fun tvHomeOpens() {
        val home = launch<TVHomeActivity>().get()
        assertFalse(home.isFinishing)
        // The content frame's first child is the layout root, and the root's first child must be
        // the title TextView.
        val root = home.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals(app.getString(R.string.tv_home_title), (root.getChildAt(0) as TextView).text.toString())
    }
}
