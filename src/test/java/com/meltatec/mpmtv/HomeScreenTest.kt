/*
 * Launches HomeActivity with three page URLs stored under WAP_MESSAGE, WAP_HOME and WAP_MY, and
 * checks how the bottom navigation, the ViewPager and the web view in each tab fragment work
 * together. Taps go through the navigation item views, and page requests go through the bridge of
 * a tab's web view. The tests then check which URL each tab loaded, reload counts, the message
 * badge, started screens and content resolver inserts. Other tests cover a language change made on
 * a WebViewActivity page taking effect when the home screen resumes, opening another app or a
 * store listing, connectivity broadcasts and saving a long-pressed image.
 */
package com.meltatec.mpmtv

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView.HitTestResult.IMAGE_TYPE
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.api.ApiClient
import app.util.FragmentAdapter
import app.util.LocaleUtils
import app.util.PrefKeys
import app.util.SpUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meltatec.mpmtv.activity.HomeActivity
import com.meltatec.mpmtv.activity.WebViewActivity
import com.meltatec.mpmtv.view.X5WebView
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView

/** HomeActivity: the three tabs and what the pages ask of it. */
class HomeScreenTest : AppTestBase() {
    /**
     * Index order matches the tabs: 0 is message, 1 is home and 2 is mine.
     */
    private val urls = listOf("https://app.example/msg", "https://app.example/home", "https://app.example/my")

    /**
     * The URLs are stored before launch so they are in place when the tabs are created.
     */
    private fun home(): HomeActivity {
        SpUtils.putString(PrefKeys.WAP_MESSAGE, urls[0])
        SpUtils.putString(PrefKeys.WAP_HOME, urls[1])
        SpUtils.putString(PrefKeys.WAP_MY, urls[2])
        return launch<HomeActivity>().get()
    }

    /**
     * Reaches a tab's web view through the pager's FragmentAdapter. requireView throws if that
     * fragment has no view yet.
     */
    private fun tab(a: HomeActivity, i: Int): X5WebView =
        (a.findViewById<ViewPager>(R.id.viewPager).adapter as FragmentAdapter).getItem(i).requireView().findViewById(R.id.webView)

    private fun nav(a: HomeActivity) = a.findViewById<BottomNavigationView>(R.id.bottomNaView)

    /**
     * Clicks the navigation item's own view, then calls idle before the caller asserts.
     */
    private fun tap(a: HomeActivity, id: Int) {
        nav(a).findViewById<View>(id).performClick(); idle()
    }

    @Test
    fun tabsTitlesBadgeAndBack() {
        SpUtils.putString(PrefKeys.HOME_TITLE, "H")
        SpUtils.putString(PrefKeys.MESSAGE_TITLE, "M")
        SpUtils.putString(PrefKeys.MY_TITLE, "Y")
        val a = home()
        val menu = nav(a).menu
        // The menu order is message, home, mine, with titles read from MESSAGE_TITLE, HOME_TITLE
        // and MY_TITLE.
        assertEquals(listOf(R.id.item_message, R.id.item_home, R.id.item_mine), (0..2).map { menu.getItem(it).itemId })
        assertEquals(listOf("M", "H", "Y"), (0..2).map { menu.getItem(it).title.toString() })
        val pager = a.findViewById<ViewPager>(R.id.viewPager)
        // The home tab is selected first and only it has loaded; the message tab has loaded
        // nothing yet.
        assertEquals(1, pager.currentItem)
        assertEquals(urls[1], web(tab(a, 1)).lastLoadedUrl)
        assertNull(web(tab(a, 0)).lastLoadedUrl)

        // The first tap on the message tab selects and loads it and the second reloads it. A third
        // tap right after does nothing, and after the 3.1 second sleep a fourth tap reloads again.
        tap(a, R.id.item_message)
        assertEquals(0, pager.currentItem)
        assertEquals(urls[0], web(tab(a, 0)).lastLoadedUrl)
        tap(a, R.id.item_message)
        assertEquals(1, web(tab(a, 0)).reloadInvocations)
        tap(a, R.id.item_message)
        assertEquals(1, web(tab(a, 0)).reloadInvocations)
        Thread.sleep(3100)
        tap(a, R.id.item_message)
        assertEquals(2, web(tab(a, 0)).reloadInvocations)
        tap(a, R.id.item_mine)
        assertEquals(2, pager.currentItem)

        val badge = a.findViewById<TextView>(R.id.tv_msg_count)
        // A count of 99 is shown as is, 100 shows 99+, and 0 hides the badge.
        for ((n, shown) in listOf(99 to "99", 100 to "99+")) {
            bridge(tab(a, 0)).postMessage("""{"func":"setMsgBadgeNum","params":{"num":$n}}""")
            assertEquals(shown, badge.text.toString())
            assertEquals(View.VISIBLE, badge.visibility)
        }
        bridge(tab(a, 0)).postMessage("""{"func":"setMsgBadgeNum","params":{"num":0}}""")
        assertEquals(View.GONE, badge.visibility)

        // Back is consumed and sends the user to the launcher through ACTION_MAIN with
        // CATEGORY_HOME, and the activity does not finish.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        val sent = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, sent.action)
        assertTrue(sent.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(!a.isFinishing)
    }

    @Test
    fun pageLanguageAppliedOnResume() {
        // HomeActivity is launched without stored URLs. openHomePage on a page finishes that page,
        // and the language and URLs it carries are applied when the home screen next resumes.
        val controller = launch<HomeActivity>()
        val page = launch<WebViewActivity>().get()
        bridge(page.findViewById(R.id.webView)).postMessage("""{"func":"openHomePage","params":{"lang":"en","messageURL":"${urls[0]}","homeURL":"${urls[1]}","myURL":"${urls[2]}"}}""")
        assertTrue(page.isFinishing)
        controller.pause().resume(); idle()
        val a = controller.get()
        // After resume each tab has loaded its URL, the saved language is 1 with morelang english,
        // the locale is en, and ApiClient.languageChanged is 0.
        for (i in 0..1) assertEquals(urls[i], web(tab(a, i)).lastLoadedUrl)
        assertEquals(urls[2], web(tab(a, 2)).lastLoadedUrl)
        assertEquals(1, LocaleUtils.getSavedLanguage(a))
        assertEquals("english", SpUtils.getString("morelang"))
        assertEquals("en", a.resources.configuration.locale.language)
        assertEquals(0, ApiClient.languageChanged)
    }

    @Test
    fun openAppByUrlOrMarket() {
        val a = home()
        val pm = shadowOf(a.packageManager)
        // Two store packages are installed. With the target app missing, the bridge opens a market
        // details link for it in only one of them and leaves ApiClient.thirdPartyPackage empty.
        pm.installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        pm.installPackage(PackageInfo().apply { packageName = "com.xiaomi.market" })
        val ask = """{"func":"openThirdPartyApp","params":{"packageName":"com.other.app","url":"other://open"}}"""
        bridge(tab(a, 1)).postMessage(ask)
        val market = shadowOf(a).nextStartedActivity
        assertEquals("market://details?id=com.other.app", market.dataString)
        assertTrue(market.`package` in listOf("com.android.vending", "com.xiaomi.market"))
        assertNull(shadowOf(a).nextStartedActivity) // one market only
        assertEquals("", ApiClient.thirdPartyPackage)
        // Once the target package is installed, the page's URL is opened instead.
        pm.installPackage(PackageInfo().apply { packageName = "com.other.app" })
        bridge(tab(a, 1)).postMessage(ask)
        assertEquals("other://open", shadowOf(a).nextStartedActivity.dataString)
    }

    @Test
    fun connectivityChangeReachesMessageTab() {
        val a = home()
        val app = RuntimeEnvironment.getApplication()
        val change = Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        // Before listenInternet, a connectivity broadcast evaluates nothing. Afterwards the
        // callback is evaluated in the message tab's web view even though the home tab asked for
        // it, with "1" while a network is active and "0" once the active network info is null.
        app.sendBroadcast(change); idle()
        assertNull(web(tab(a, 0)).lastEvaluatedJavascript)
        bridge(tab(a, 1)).postMessage("""{"func":"listenInternet","callback":"onNet"}""")
        app.sendBroadcast(change); idle()
        assertEquals("onNet(\"1\")", web(tab(a, 0)).lastEvaluatedJavascript)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        app.sendBroadcast(change); idle()
        assertEquals("onNet(\"0\")", web(tab(a, 0)).lastEvaluatedJavascript)
    }

    @Test
    fun mineLongPressOnImageOffersSaveAndDownloads() {
        val a = home()
        tap(a, R.id.item_mine)
        val mine = tab(a, 2)
        assertEquals(urls[2], web(mine).lastLoadedUrl)
        // The hit test result marks the long-pressed point as an image served by the mock server.
        val image = server.url("/pic.png").toString()
        web(mine).setHitTestResult(ShadowWebView.createHitTestResult(IMAGE_TYPE, image))
        val press = { shadowOf(mine.view).onLongClickListener.onLongClick(mine.view).also { idle() } }
        // Without storage permission the long press is still consumed, but it shows no dialog and
        // opens the app details settings screen.
        assertTrue(press())
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).nextStartedActivity.action)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertTrue(press())
        // The response is queued before the positive button is pressed, because pressing it
        // requests the image.
        server.enqueue(MockResponse().setBody("png-bytes").setHeader("Content-Type", "image/png"))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals("/pic.png", request().path)
        val saved = shadowOf(a.contentResolver)
        // Waits in 100 ms steps, up to 51 times, for the insert to appear. single() then requires
        // exactly one insert.
        for (i in 0..50) if (saved.insertStatements.isEmpty()) Thread.sleep(100)
        val insert = saved.insertStatements.single()
        // The image goes into external images with the server's MIME type and the Pictures
        // relative path.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("image/png", insert.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals(Environment.DIRECTORY_PICTURES, insert.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
    }
}
