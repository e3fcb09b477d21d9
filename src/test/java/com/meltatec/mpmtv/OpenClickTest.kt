/*
 * Tests what OpenClickActivity opens for a tapped push message, read from the JMessageExtra extra
 * or from the intent data as JSON. The n_extras field decides between a web page, HomeActivity and
 * NoLayoutActivity. appRunning fakes the running task list through the shadow ActivityManager, and
 * resetTasks clears it after each test. That list decides whether HomeActivity is started under
 * the page. open gathers every started screen and whether the tapped activity finished.
 */
package com.meltatec.mpmtv

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.meltatec.mpmtv.activity.HomeActivity
import com.meltatec.mpmtv.activity.NoLayoutActivity
import com.meltatec.mpmtv.activity.OpenClickActivity
import com.meltatec.mpmtv.activity.WebViewActivity
import app.util.PrefKeys
import app.util.SpUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A tap on a push notification (OpenClickActivity). */
class OpenClickTest : AppTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val am get() = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    @After
    fun resetTasks() = shadowOf(am).setTasks(emptyList())

    /**
     * One task whose base and top are both the given screen; by default HomeActivity.
     */
    private fun appRunning(screen: Class<*> = HomeActivity::class.java) = shadowOf(am).setTasks(listOf(ActivityManager.RunningTaskInfo().apply {
        baseActivity = ComponentName(app, screen)
        topActivity = baseActivity
    }))

    /**
     * extras is placed inside a JSON string, so it must not hold unescaped quotes; a URL or "{}"
     * works.
     */
    private fun message(extras: String) =
        """{"msg_id":"m1","rom_type":0,"n_title":"t","n_content":"c","n_extras":"$extras"}"""

    private fun extra(content: String) =
        Intent(app, OpenClickActivity::class.java).putExtra("JMessageExtra", content)

    /** The screens opened, in order, and whether the activity finished. */
    private fun open(intent: Intent): Pair<List<String>, Boolean> {
        val click = launch<OpenClickActivity>(intent).get()
        // Each nextScreen call takes the most recently started screen, as the web page before
        // HomeActivity shows below. generateSequence stops at the first null, and reversing gives
        // the start order.
        val screens = generateSequence { nextScreen(click) }.toList().reversed()
        return screens to click.isFinishing
    }

    @Test
    fun linkOpensWebPage() {
        SpUtils.putString(PrefKeys.ACCESS_TOKEN, "at")
        SpUtils.putString(PrefKeys.USER_ID, "u1")
        SpUtils.putString(PrefKeys.WEB_URL, "https://page.example/#/home?access_token=at")
        // The link's host matches the saved WEB_URL host, so access_token and user_id are added
        // before closeWb=1 and hideHeader=1.
        val click = launch<OpenClickActivity>(extra(message("https://page.example/p?x=1"))).get()
        val page = shadowOf(click).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("https://page.example/p?x=1&access_token=at&user_id=u1&closeWb=1&hideHeader=1",
            page.getStringExtra("webUrl"))
        // With no running task, HomeActivity is started first and the page on top of it.
        assertEquals(HomeActivity::class.java.name, nextScreen(click)) // under it: the app was not running
        // another host gets no token
        val other = launch<OpenClickActivity>(extra(message("https://other.example/p?x=1"))).get()
        assertEquals("https://other.example/p?x=1&closeWb=1&hideHeader=1", shadowOf(other).nextStartedActivity.getStringExtra("webUrl"))
        assertEquals(HomeActivity::class.java.name, nextScreen(other))

        // The app now counts as running, so only WebViewActivity opens and the tapped activity
        // finishes.
        appRunning() // the message read from the intent data
        // Here the whole message JSON is the intent data instead of the extra.
        val data = Intent(app, OpenClickActivity::class.java).setData(Uri.parse(message("http://p.example/?a")))
        assertEquals(listOf(WebViewActivity::class.java.name) to true, open(data))
    }

    @Test
    fun noLinkBringsAppForward() {
        // An empty n_extras with nothing running brings up HomeActivity.
        assertEquals(listOf(HomeActivity::class.java.name) to true, open(extra(message(""))))
        // A task made only of OpenClickActivity does not count as the app running, so HomeActivity
        // opens again.
        appRunning(OpenClickActivity::class.java) // only the tapped notification's own task
        assertEquals(listOf(HomeActivity::class.java.name) to true, open(extra(message(""))))
        appRunning()
        // With the app running, "{}" as extras opens NoLayoutActivity instead of HomeActivity.
        assertEquals(listOf(NoLayoutActivity::class.java.name) to true, open(extra(message("{}"))))
        assertTrue(launch<NoLayoutActivity>().get().isFinishing)
    }

    @Test
    fun noMessageOpensNothing() {
        // With no extra at all, and with an extra that is not JSON, nothing opens, the activity
        // stays, and its text view is empty.
        for (intent in listOf(Intent(app, OpenClickActivity::class.java), extra("not json"))) {
            val click = launch<OpenClickActivity>(intent).get()
            assertEquals(null, nextScreen(click))
            assertFalse(click.isFinishing)
            assertEquals("", click.textView!!.text.toString())
        }
    }
}
