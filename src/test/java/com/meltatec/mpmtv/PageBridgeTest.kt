/*
 * Exercises page messages posted to the bridge as {func, callback, params} JSON. Messages are sent
 * in WebViewActivity, HomeActivity and SelectOrganizationActivity. Results are checked as
 * JavaScript calls to the callback, saved preferences, started screens, view states and
 * broadcasts. send posts one message, idles the main looper and returns the last script the web
 * view evaluated. Most replies take the form that cb builds. CrowView, RightCornerView and
 * ApiClient keep static state, which is reset after each test so test order does not matter.
 */
package com.meltatec.mpmtv

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.*
import android.net.wifi.WifiManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import app.api.ApiClient
import app.util.PrefKeys
import app.util.SpUtils
import com.meltatec.mpmtv.activity.*
import com.meltatec.mpmtv.fragment.HomeFragment
import com.meltatec.mpmtv.fragment.MessageFragment
import com.meltatec.mpmtv.view.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File
import java.util.TimeZone

/** The page bridge (WebJsBridge.postMessage) in the screens that host it. */
class PageBridgeTest : AppTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * These values live in companion or object state and would otherwise carry over between tests
     * in the same JVM.
     */
    @After
    fun resetBridgeState() {
        CrowView.state = ""
        RightCornerView.state = ""
        ApiClient.lastViewFlag = 0
        ApiClient.lastViewJs = ""
    }

    /**
     * The default URL is checked later to show that no message changed the loaded page.
     */
    private fun page(url: String = "https://a/p") =
        launch<WebViewActivity>(Intent(app, WebViewActivity::class.java).putExtra("webUrl", url))

    private fun x5(a: Activity): X5WebView = a.findViewById(R.id.webView)

    /** Sends a page message through [a]'s web view bridge; gives the JS evaluated last in it. */
    private fun send(a: Activity, func: String, params: String = "{}", x: X5WebView = x5(a)): String? {
        // params is inserted as raw JSON and the callback is always "cb".
        bridge(x).postMessage("""{"func":"$func","callback":"cb","params":$params}""")
        idle()
        // A message that evaluates nothing leaves the previous script here, or null on a fresh
        // view.
        return web(x).lastEvaluatedJavascript
    }

    /**
     * For example, v = "1" gives cb("1").
     */
    private fun cb(v: String) = "cb(\"$v\")"

    private fun vis(a: Activity, id: Int) = a.findViewById<View>(id).visibility

    private fun extras(i: Intent, vararg keys: String) = keys.map { i.getStringExtra(it) }

    @Test
    fun pageStorage() {
        val a = page().get()
        // A missing key answers 'null' in single quotes, unlike the double quotes of cb.
        assertEquals("cb('null')", send(a, "handleMemory", """{"mode":"get","key":"k"}"""))
        send(a, "handleMemory", """{"mode":"set","key":"k","value":"v1"}""")
        // The mode is matched without case, so "GET" reads what "set" stored.
        assertEquals(cb("v1"), send(a, "handleMemory", """{"mode":"GET","key":"k"}"""))
        send(a, "saveCache", """{"value":"c"}""")
        assertEquals("c", SpUtils.getString(PrefKeys.SAVE_URL_CACHE_VALUE))
    }

    @Test
    fun appAndDeviceInfo() {
        val a = page().get()
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Besides answering, listenInternet saves the callback name under CALLBACK.
        assertEquals(cb("1"), send(a, "listenInternet"))
        assertEquals("cb", SpUtils.getString(PrefKeys.CALLBACK))
        // With the default network state getWiFi answers 1. A connected Wi‑Fi network answers a
        // JSON object with BSSID and SSID, and no active network answers 0.
        assertEquals(cb("1"), send(a, "getWiFi"))
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val wifi = ShadowWifiInfo.newInstance()
        shadowOf(wifi).setSSID("office")
        shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:ff")
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(wifi)
        assertEquals("cb({\"BSSID\":\"aa:bb:cc:dd:ee:ff\",\"SSID\":\"office\"})", send(a, "getWiFi"))
        cm.setActiveNetworkInfo(null)
        assertEquals(cb("0"), send(a, "getWiFi"))
        assertEquals(cb("0"), send(a, "listenInternet"))

        // Disabled notifications report 0.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        assertEquals(cb("0"), send(a, "getNotificationOpenState"))
        assertEquals(cb("en_US"), send(a, "getLanguage"))
        assertEquals(cb("1.0.13"), send(a, "getVersion"))
        assertEquals(cb("${TimeZone.getDefault().id}"), send(a, "getTimeZone"))
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("cn")
        // The SIM country ISO "cn" is answered as the dialling code 86.
        assertEquals(cb("86"), send(a, "getSIMCountryCode"))

        // 2048 bytes report as 2.0KB (2048 / 1024). cleanCaches deletes the file, clears the web
        // view cache and answers 1.
        val cached = File(a.cacheDir, "f").apply { writeBytes(ByteArray(2048)) }
        assertEquals(cb("2.0KB"), send(a, "getCacheSize"))
        assertEquals(cb("1"), send(a, "cleanCaches"))
        assertFalse(cached.exists())
        assertTrue(web(x5(a)).wasClearCacheCalled())
    }

    @Test
    fun screenChrome() {
        val a = page().get()
        val right = a.findViewById<View>(R.id.aw_tv_right)
        // Titles and images are comma lists matched by position, and webStringN holds the
        // parameter for the Nth added entry.
        send(a, "setNavRightBtn",
            """{"show":"1","titles":"A,B","images":"fa,fb","webString1":"p1","webString2":"p2"}""")
        fun menu() = listOf(a.getRightTitles(), a.getRightActions(), a.getRightParams())
        // Two fixed leading entries, paired with nav_exit and nav_refresh, come before the added
        // ones; the parameter list holds only the added entries.
        assertEquals(listOf(listOf("关闭", "刷新", "A", "B"), listOf("nav_exit", "nav_refresh", "fa", "fb"), listOf("p1", "p2")), menu())
        // A second call replaces the added entries instead of appending to them.
        send(a, "setNavRightBtn", """{"show":"1","titles":"C","images":"fc","webString1":"pc"}""")
        assertEquals(View.VISIBLE, right.visibility)
        assertEquals(listOf(listOf("关闭", "刷新", "C"), listOf("nav_exit", "nav_refresh", "fc"), listOf("pc")), menu())
        // Clicks the right button and then item i of the dialog list it shows.
        fun choose(i: Int) {
            right.performClick(); idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, i, i.toLong()); idle()
        }
        // Item 2 is the first added entry; its image name is called as a JS function with its
        // parameter, giving fc("pc").
        choose(2)
        assertEquals("fc(\"pc\")", web(x5(a)).lastEvaluatedJavascript)
        // Item 1 is the fixed reload entry.
        choose(1)
        assertEquals(1, web(x5(a)).reloadInvocations)
        // show 0 hides the button with GONE.
        send(a, "setNavRightBtn", """{"show":"0"}""")
        assertEquals(View.GONE, right.visibility)

        send(a, "changeNavBarHidden", """{"navBarHidden":1}""")
        assertEquals(View.GONE, vis(a, R.id.tv_title))
        send(a, "changeNavBarHidden", """{"navBarHidden":0}""")
        assertEquals(View.VISIBLE, vis(a, R.id.tv_title))

        val title = a.findViewById<TextView>(R.id.tv_title)
        // A white bar gets black title text and the light status bar flag; the dark bar (20, 40,
        // 60) gets white text without it. Either way the colour goes to both the title background
        // and the window's status bar.
        for ((rgb, text) in listOf(Triple(255, 255, 255) to Color.BLACK, Triple(20, 40, 60) to Color.WHITE)) {
            send(a, "setStatusBarColor", """{"rValue":${rgb.first},"gValue":${rgb.second},"bValue":${rgb.third}}""")
            val bar = Color.rgb(rgb.first, rgb.second, rgb.third)
            assertEquals(text, title.currentTextColor)
            assertEquals(bar, (title.background as ColorDrawable).color)
            assertEquals(bar, a.window.statusBarColor)
            assertEquals(text == Color.BLACK, a.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
        }
        // After the colour messages, RightCornerView.state holds "changeRightCorner".
        assertEquals("changeRightCorner", RightCornerView.state)

        // show 1 hides both back and title, and show 0 restores them.
        send(a, "webGuidanceShow", """{"show":"1"}""")
        assertEquals(View.GONE to View.GONE, vis(a, R.id.iv_back) to vis(a, R.id.tv_title))
        send(a, "webGuidanceShow", """{"show":"0"}""")
        assertEquals(View.VISIBLE to View.VISIBLE, vis(a, R.id.iv_back) to vis(a, R.id.tv_title))
        // Item 0, the first fixed entry, finishes the screen.
        choose(0)
        assertTrue(a.isFinishing)

        val home = launch<HomeActivity>().get()
        send(home, "setNavRightBtn", """{"show":"1","titles":"A"}""")
        send(home, "changeNavBarHidden", """{"navBarHidden":1}""")
        send(home, "webGuidanceShow", """{"show":"1"}""")
        // On HomeActivity, after these three messages, the bottom navigation is gone.
        assertEquals(View.GONE, vis(home, R.id.bottomNaView))
        send(home, "setBadgeNum", """{"badgeNum":"3"}""")
        // The badge number goes out as the int extra badge_count of a broadcast.
        assertEquals(3, shadowOf(app).broadcastIntents.last().getIntExtra("badge_count", -1))
    }

    @Test
    fun navigationBetweenPages() {
        val home = launch<HomeActivity>().get()
        // Each row splits on single spaces into func, type, language and asset. The double space
        // in the first row leaves its language empty.
        for (row in listOf("openNativeH5View type_a  ServiceAgreement_EN", "openNativeH5View type_b chinese PrivacyPolicy",
                "noNetwork - english NoNetwork_EN", "noNetwork - chinese NoNetwork")) {
            val (func, type, lang, asset) = row.split(" ")
            // morelang is the saved language that picks which asset opens.
            SpUtils.putString("morelang", lang)
            send(home, func, """{"type":"$type"}""")
            val opened = shadowOf(home).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, opened.component!!.className)
            assertEquals("file:///android_asset/$asset.html", opened.getStringExtra("webUrl"))
            // Opening the asset fails if that HTML file is not packaged.
            app.assets.open("$asset.html").close()
        }

        val ctl = page()
        val a = ctl.get()
        val x = x5(a)
        send(a, "openNativeH5View", """{"type":"type_a"}""") // from a page screen too
        assertEquals(WebViewActivity::class.java.name, nextScreen(a))
        // This screen has no message badge, and the message must not throw.
        send(a, "setMsgBadgeNum", """{"num":1}""") // no badge here, and no crash
        // consultation opens a new page screen with the URL, exit button flag and title as extras.
        send(a, "consultation", """{"url":"https://a/c","title":"T","needExitBtn":1,"refreshIdentifier":"r1"}""")
        val opened = shadowOf(a).nextStartedActivity
        assertEquals(listOf("https://a/c", "1", "T"), extras(opened, "webUrl", "needExitBtn", "title"))
        launch<WebViewActivity>(opened)
        // After the new page is shown and the first screen resumes, refreshIdentifier comes back
        // through homePageNeedRefresh("r1").
        ctl.pause().resume()
        assertEquals("homePageNeedRefresh(\"r1\")", web(x).lastEvaluatedJavascript)
        // Colour flags are passed on as string extras.
        send(a, "consultation", """{"url":"https://a/d","titleRGB":"1","bgRGB":"0"}""")
        assertEquals(listOf("https://a/d", "1", "0"), extras(shadowOf(a).nextStartedActivity, "webUrl", "titleRGB", "bgRGB"))
        // With navBarHidden 1 the URL loads in the same view and no screen opens.
        send(a, "consultation", """{"url":"https://a/e","navBarHidden":1}""")
        assertEquals("https://a/e", web(x).lastLoadedUrl)
        assertNull(nextScreen(a))

        web(x).setCanGoBack(true)
        send(a, "back")
        assertEquals(1, web(x).goBackInvocations)
        // passPramToNowView runs its script as a javascript: URL in the current view.
        send(a, "passPramToNowView", """{"callNowViewJS":"f(1)"}""")
        assertEquals("javascript:f(1)", web(x).lastLoadedUrl)
        // Finds the HomeActivity fragment of class c and the shadow of its web view.
        fun tab(c: Class<*>) = web(home.supportFragmentManager.fragments.first { c.isInstance(it) }.requireView().findViewById(R.id.webView))
        val reloads = tab(HomeFragment::class.java).reloadInvocations
        // passPramToLastView runs the script in the message tab and reloads the home tab once. It
        // also records flag 1 and the script in ApiClient.
        send(a, "passPramToLastView", """{"callLastViewJS":"g(2)"}""")
        assertEquals("g(2)", tab(MessageFragment::class.java).lastEvaluatedJavascript)
        assertEquals(reloads + 1, tab(HomeFragment::class.java).reloadInvocations)
        assertEquals(1 to "g(2)", ApiClient.lastViewFlag to ApiClient.lastViewJs)
        send(a, "webviewClosed")
        assertTrue(a.isFinishing)

        // A JSON body without braces; the braces are added when it is sent.
        val tabs = """"homeName":"H","messageName":"M","myName":"Me","homeURL":"https://a/#/home?orgId=42","messageURL":"m","myURL":"my""""
        SpUtils.putString(PrefKeys.WEB_URL, "https://app.example/#//#/chooseOrg/none")
        val org = launch<SelectOrganizationActivity>(Intent(app, SelectOrganizationActivity::class.java)
            .putExtra("webUrl", "https://app.example/#//#/chooseOrg/none")).get()
        // openHomePage saves each tab's name and URL and opens HomeActivity.
        send(org, "openHomePage", "{$tabs}")
        assertEquals(HomeActivity::class.java.name, nextScreen(org))
        // The org id 42 comes from orgId in homeURL. SAVE_URL_CACHE is WEB_URL with its
        // chooseOrg/none tail replaced by home.
        assertEquals(listOf("H", "M", "Me", "https://a/#/home?orgId=42", "m", "my", "42", "https://app.example/#//#/home"),
            listOf(PrefKeys.HOME_TITLE, PrefKeys.MESSAGE_TITLE, PrefKeys.MY_TITLE, PrefKeys.WAP_HOME, PrefKeys.WAP_MESSAGE,
                PrefKeys.WAP_MY, PrefKeys.ORG_ID, PrefKeys.SAVE_URL_CACHE).map { SpUtils.getString(it) })
    }

    @Test
    fun loginAndOtherApps() {
        // HomeActivity is started first so that logout can be seen to finish it.
        val home = launch<HomeActivity>().get()
        val a = page().get()
        fun next() = shadowOf(a).nextStartedActivity
        // openApp opens the market page for the app's own package.
        send(a, "openApp")
        assertEquals(Uri.parse("market://details?id=com.meltatec.mpmtv"), next().data)
        send(a, "goToWifi")
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next().action)
        send(a, "openGaodMap")
        assertEquals("您尚未安装高德地图", ShadowToast.getTextOfLatestToast())
        // goToSetting starts through the application context, so it is read from the application's
        // shadow.
        send(a, "goToSetting")
        assertEquals(Uri.parse("package:com.meltatec.mpmtv"), shadowOf(app).nextStartedActivity.data)
        // With notifications enabled, openMessage only shows a toast; once disabled it opens the
        // app notification settings.
        send(a, "openMessage")
        assertEquals("消息通知权限已开启", ShadowToast.getTextOfLatestToast())
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        send(a, "openMessage")
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next().action)

        // webLogin sets loginState to "login", saves the username with a "local:" prefix and the
        // password, and opens LoginActivity.
        send(a, "webLogin", """{"username":"86:139","password":"pw"}""")
        assertEquals(LoginActivity::class.java.name, nextScreen(a))
        assertEquals(listOf("login", "local:86:139", "pw"), listOf(ApiClient.loginState, SpUtils.getString("name"), SpUtils.getString("passw")))

        SpUtils.putBoolean(PrefKeys.IS_LOGIN, true)
        SpUtils.putString(PrefKeys.WEB_URL, "u")
        // logout clears IS_LOGIN and WEB_URL, opens LoginActivity and finishes the open
        // HomeActivity.
        send(a, "logout")
        assertEquals(LoginActivity::class.java.name, nextScreen(a))
        assertEquals(false to "", SpUtils.getBoolean(PrefKeys.IS_LOGIN, true) to SpUtils.getString(PrefKeys.WEB_URL))
        assertTrue(home.isFinishing)

        // With a LoginActivity already open, logout with a password finishes the page, starts
        // nothing and empties the login's user field.
        val login = launch<LoginActivity>().get()
        login.findViewById<EditText>(R.id.iv_user).setText("u1")
        val c = page().get()
        send(c, "logout", """{"password":"x"}""")
        assertTrue(c.isFinishing)
        assertNull(nextScreen(c))
        assertEquals("", login.findViewById<EditText>(R.id.iv_user).text.toString())
    }

    @Test
    fun unknownOrBlankFuncDoesNothing() {
        val a = page().get()
        // Unknown, empty and blank func names get no reply. They load nothing, open nothing and do
        // not finish the screen.
        for (func in listOf("noSuchFunc", "", " "))
            assertNull(send(a, func, """{"url":"https://a/x","show":"1","callNowViewJS":"f()"}"""))
        assertEquals("https://a/p", web(x5(a)).lastLoadedUrl)
        assertNull(nextScreen(a))
        assertFalse(a.isFinishing)
        // INVISIBLE is the right button's starting state, which no message changed.
        assertEquals(View.INVISIBLE, vis(a, R.id.aw_tv_right))
    }
}
