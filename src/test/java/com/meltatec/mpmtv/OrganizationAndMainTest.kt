/*
 * Tests SelectOrganizationActivity by calling its web view's client callbacks by hand. These cover
 * the page title, the panel shown for no network or an HTTP error, retry, and back navigation
 * inside and out of the page. Also checks that MainActivity loads the saved WEB_URL and connects
 * its bridges to the same web view.
 */
package com.meltatec.mpmtv

import android.content.Intent
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceResponse
import android.widget.TextView
import app.util.PrefKeys
import app.util.SpUtils
import app.web.WifiLocationBridge
import com.meltatec.mpmtv.activity.LoginActivity
import com.meltatec.mpmtv.activity.SelectOrganizationActivity
import com.meltatec.mpmtv.view.X5WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The organisation choice page and the enterprise main screen. */
class OrganizationAndMainTest : AppTestBase() {

    @Test
    fun organisationPage() {
        val app = RuntimeEnvironment.getApplication()
        val url = "https://app.example/#/chooseOrg"
        val a = launch<SelectOrganizationActivity>(Intent(app, SelectOrganizationActivity::class.java).putExtra("webUrl", url)).get()
        val x5 = a.findViewById<X5WebView>(R.id.webView)
        // The X5WebView wraps a platform WebView, which is what the callbacks receive.
        val sys = x5.view as android.webkit.WebView
        assertEquals(url, web(x5).lastLoadedUrl)

        val title = a.findViewById<TextView>(R.id.tv_title)
        web(x5).webChromeClient.onReceivedTitle(sys, "Organisations")
        assertEquals("Organisations", title.text.toString())
        // A title equal to the loaded URL is ignored and the previous title stays.
        web(x5).webChromeClient.onReceivedTitle(sys, url)
        assertEquals("Organisations", title.text.toString())

        val panel = a.findViewById<View>(R.id.ll_not_network)
        val state = a.findViewById<TextView>(R.id.tv_state)
        val client = web(x5).webViewClient
        // A null active network makes the page start show the panel with the no-network image.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        client.onPageStarted(sys, url, null)
        assertEquals(View.VISIBLE, panel.visibility)
        // Index 1 of the relative compound drawables is the top image.
        assertEquals(R.drawable.image_nonet, shadowOf(state.compoundDrawablesRelative[1]).createdFromResId)
        // A 404 response replaces that image with the 404 one.
        client.onReceivedHttpError(sys, null, WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null))
        assertEquals(R.drawable.image_404, shadowOf(state.compoundDrawablesRelative[1]).createdFromResId)
        // Retry reloads the page once.
        a.findViewById<View>(R.id.stb_retry).performClick()
        assertEquals(1, web(x5).reloadInvocations)

        // While the page has history, back steps back in it and opens no screen.
        web(x5).setCanGoBack(true)
        a.findViewById<View>(R.id.iv_back).performClick()
        assertEquals(1, web(x5).goBackInvocations)
        assertEquals(null, nextScreen(a))
        web(x5).setCanGoBack(false)
        // Without history, back leaves for LoginActivity; the hardware back key below does the
        // same and reports the key handled.
        a.findViewById<View>(R.id.iv_back).performClick()
        assertEquals(LoginActivity::class.java.name, nextScreen(a))
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(LoginActivity::class.java.name, nextScreen(a))
    }

    @Test
    fun mainScreenShowsSavedPageWithBridges() {
        SpUtils.putString(PrefKeys.WEB_URL, "https://app.example/#/home")
        val a = launch<MainActivity>().get()
        val x5 = a.findViewById<X5WebView>(R.id.webView)
        assertEquals("https://app.example/#/home", web(x5).lastLoadedUrl)
        // The bridge holds this very web view, and the page can reach wifiLocation as a
        // WifiLocationBridge.
        assertSame(x5, bridge(x5).webView)
        assertTrue(web(x5).getJavascriptInterface("wifiLocation") is WifiLocationBridge)
    }
}
