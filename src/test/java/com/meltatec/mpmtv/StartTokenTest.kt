/*
 * Tests StartActivity's route. Without a login it goes straight to LoginActivity. Logged in, it
 * checks the access token, and by the seconds left and the login type opens
 * SelectOrganizationActivity, HomeActivity or MainActivity. A 401 or fewer than six hours left
 * leads to a refresh_token grant, and a refusal of that leads to a password grant with the saved
 * credentials. Other errors open LoginActivity or show the retry panel. loggedIn seeds the
 * preferences, and each answer queues one reply in the order the start makes its requests.
 */
package com.meltatec.mpmtv

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import app.util.PrefKeys
import app.util.SpUtils
import com.meltatec.mpmtv.activity.GuideActivity
import com.meltatec.mpmtv.activity.HomeActivity
import com.meltatec.mpmtv.activity.LoginActivity
import com.meltatec.mpmtv.activity.SelectOrganizationActivity
import com.meltatec.mpmtv.activity.StartActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URLDecoder

/** The phone start: guide, login check, token check and its refresh and password fallbacks. */
class StartTokenTest : AppTestBase() {

    /**
     * Both the local pair u1/p1 and the enterprise set c2/u2/p2 are saved, so the password grant
     * shows which set the login type picked.
     */
    private fun loggedIn(type: String, cachedUrl: String = "") {
        SpUtils.putBoolean(PrefKeys.START_IS_FIRST, false)
        SpUtils.putBoolean(PrefKeys.IS_LOGIN, true)
        SpUtils.putString(PrefKeys.ACCESS_TOKEN, "at")
        SpUtils.putString(PrefKeys.REFRESH_TOKEN, "rt")
        SpUtils.putString(PrefKeys.LOGIN_TYPE, type)
        SpUtils.putString(PrefKeys.SAVE_URL_CACHE_VALUE, cachedUrl)
        SpUtils.putString(PrefKeys.WEB_URL, "https://screen.app.example/saved")
        SpUtils.putString(PrefKeys.USER_NAME, "u1")
        SpUtils.putString(PrefKeys.USER_PASSWORD, "p1")
        SpUtils.putString(PrefKeys.FIRM_USER_CODE, "c2")
        SpUtils.putString(PrefKeys.FIRM_USER_NAME, "u2")
        SpUtils.putString(PrefKeys.FIRM_USER_PASSWORD, "p2")
    }

    /**
     * exp is in epoch seconds. For example, 6 * 3600 + 120 puts expiry two minutes past six hours
     * from now.
     */
    private fun expIn(seconds: Long) = """{"exp":${System.currentTimeMillis() / 1000 + seconds}}"""

    /**
     * The whole body is URL-decoded before splitting, so a value like "local:u1" keeps its colon.
     */
    private fun form(): Map<String, String> = URLDecoder.decode(request().body.readUtf8(), "UTF-8")
        .split("&").associate { it.substringBefore("=") to it.substringAfter("=") }

    /**
     * A token reply for a local login with an empty company code.
     */
    private val tokens = """{"access_token":"a2","refresh_token":"r2","login_name":"n","login_type":"local",
        "user_id":"id9","company_code":""}"""

    @Test
    fun guideButtonOpensLoginAndNextStartSkipsGuide() {
        val guide = launch<GuideActivity>().get()
        guide.findViewById<Button>(R.id.btn_guide_start).performClick()
        assertEquals(LoginActivity::class.java.name, nextScreen(guide))
        assertTrue(guide.isFinishing)
        // Not logged in: the next start goes to the login, asking no server.
        assertEquals(LoginActivity::class.java.name, nextScreen(launch<StartActivity>().get()))
        // Zero recorded requests: neither the guide nor the not-logged-in start reached the
        // server.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun tokenValidForMoreThanSixHoursOpensTheScreenOfTheSavedLogin() {
        // Local with no cached page opens the organisation choice with the saved WEB_URL. Local
        // with a cached page opens HomeActivity, and enterprise opens MainActivity.
        val cases = listOf(
            Triple("local", "", SelectOrganizationActivity::class.java),
            Triple("local", "cached", HomeActivity::class.java),
            Triple("enterprise", "", MainActivity::class.java))
        for ((type, cache, screen) in cases) {
            loggedIn(type, cache)
            // Two minutes above six hours, so the time that passes before the check does not cross
            // the limit.
            answer(expIn(6 * 3600 + 120))
            val start = launch<StartActivity>().get()
            val sent = request()
            assertEquals("/oauth/check_token?token=at", sent.path)
            val next = shadowOf(start).nextStartedActivity
            assertEquals(screen.name, next?.component?.className)
            if (screen == SelectOrganizationActivity::class.java)
                assertEquals("https://screen.app.example/saved", next.getStringExtra("webUrl"))
            assertTrue(start.isFinishing)
        }
    }

    @Test
    fun invalidTokenRefreshesThenRefusedRefreshFallsBackToPassword() {
        loggedIn("local")
        // The check gets 401, so a refresh follows; the refresh gets 400, so the password grant
        // follows and gets the new tokens.
        answer("""{"error":"invalid_token"}""", 401)
        answer("""{"error":"invalid_grant"}""", 400)
        answer(tokens)
        val start = launch<StartActivity>().get()
        // Discards the token check request.
        request()
        assertEquals(mapOf("grant_type" to "refresh_token", "refresh_token" to "rt"), form())
        // A local login sends its username as "local:u1".
        assertEquals(mapOf("grant_type" to "password", "password" to "p1", "username" to "local:u1"), form())
        val next = shadowOf(start).nextStartedActivity
        assertEquals(SelectOrganizationActivity::class.java.name, next.component!!.className)
        val url = next.getStringExtra("webUrl")!!
        // The new URL keeps the host of the saved WEB_URL, uses the chooseOrg/none path and
        // carries the new tokens.
        assertTrue(url, url.startsWith("https://screen.app.example/#//#/chooseOrg/none?access_token=a2&refresh_token=r2"))
        assertEquals(url, SpUtils.getString(PrefKeys.WEB_URL))
    }

    @Test
    fun shortTokenRefreshesAndAFailedPasswordGrantOpensLogin() {
        loggedIn("enterprise")
        // Five hours left is under the six-hour limit, so a still-valid token is refreshed.
        answer(expIn(5 * 3600))
        answer("""{"error":"invalid_grant"}""", 400)
        answer("""{"error":"invalid_grant"}""", 400)
        val start = launch<StartActivity>().get()
        request()
        assertEquals("refresh_token", form()["grant_type"])
        // An enterprise login sends "enterprise:c2:u2" with p2.
        assertEquals(mapOf("grant_type" to "password", "password" to "p2", "username" to "enterprise:c2:u2"), form())
        assertEquals(LoginActivity::class.java.name, nextScreen(start))
        // Check, refresh and password grant: three requests, then LoginActivity.
        assertEquals(3, server.requestCount)
    }

    @Test
    fun otherTokenCheckOrRefreshErrorsOpenLogin() {
        loggedIn("local")
        // A 500 on the check opens LoginActivity without trying a refresh.
        answer("""{"error":"server_error"}""", 500)
        assertEquals(LoginActivity::class.java.name, nextScreen(launch<StartActivity>().get()))
        answer("""{"error":"invalid_token"}""", 401)
        answer("""{"error":"server_error"}""", 500)
        assertEquals(LoginActivity::class.java.name, nextScreen(launch<StartActivity>().get()))
        // One request from the first start and two from the second.
        assertEquals(3, server.requestCount)
        // a network error on the refresh, then on the check: the retry panel, not a stuck start
        answer(expIn(3600))
        // Every queued disconnect fails at the transport level, so the retry panel shows instead
        // of LoginActivity.
        repeat(3) { server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)) }
        val panel = { a: StartActivity -> a.findViewById<View>(R.id.ll_not_network).visibility }
        assertEquals(View.VISIBLE, panel(launch<StartActivity>().get()))
        // With the server shut down, the check itself fails and shows the same panel.
        server.shutdown()
        assertEquals(View.VISIBLE, panel(launch<StartActivity>().get()))
    }

    @Test
    fun noNetworkShowsPanelAndRetryChecksAgain() {
        loggedIn("local", "cached")
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Kept to restore the network before the second retry.
        val network = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        server.shutdown()
        val start = launch<StartActivity>().get()
        val panel = start.findViewById<View>(R.id.ll_not_network)
        assertEquals(View.VISIBLE, panel.visibility)
        // The transport failure reaches onError(ExceptionReason), which tells the user.
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast())
        assertEquals(null, nextScreen(start))

        start.findViewById<View>(R.id.stb_retry).performClick()
        // Still offline, so retry leaves the panel up and sends nothing.
        assertEquals(View.VISIBLE, panel.visibility) // still offline: nothing happens
        // The base's server field gets a fresh server, since answer and request work through it
        // and the old one is shut down.
        server = MockWebServer().apply { start() }
        shadowOf(cm).setActiveNetworkInfo(network)
        answer(expIn(24 * 3600))
        start.findViewById<View>(R.id.stb_retry).performClick()
        // With the network back, retry hides the panel and checks the token again. With 24 hours
        // left and a cached page, the start opens HomeActivity.
        assertEquals(View.GONE, panel.visibility)
        assertEquals("/oauth/check_token?token=at", request().path)
        assertEquals(HomeActivity::class.java.name, nextScreen(start))
    }
}
