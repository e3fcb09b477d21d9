/*
 * Checks that a server-side maintenance window sends users to DownTimeActvity, both from
 * StartActivity and from HomeActivity's resume, and that the notice shows the window's start and
 * end. Setup starts a TLS MockWebServer whose certificate names maintenance.example and writes
 * that certificate into a temporary PKCS12 trust store. The store is named through the
 * javax.net.ssl system properties. A default ProxySelector sends only that host to the server as
 * an HTTP proxy. Four replies are queued in request order: a tunnel, a code reply, a tunnel and
 * the maintenance reply. restore puts back the selector and properties so later tests connect as
 * usual.
 */
package com.meltatec.mpmtv

import android.widget.TextView
import app.util.PrefKeys
import app.util.SpUtils
import com.meltatec.mpmtv.activity.DownTimeActvity
import com.meltatec.mpmtv.activity.HomeActivity
import com.meltatec.mpmtv.activity.StartActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HeldCertificate
import okhttp3.tls.HandshakeCertificates
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.security.KeyStore

/**
 * The maintenance check uses its own OkHttpClient() with the JVM defaults: the default proxy
 * selector sends it through a local TLS server that the default trust store trusts.
 */
class MaintenanceTest : AppTestBase() {
    private val maintenance = MockWebServer()
    private val savedSelector = ProxySelector.getDefault()
    /**
     * UPGRADE_TO_SSL_AT_END answers the proxy's CONNECT and then turns the same socket into TLS.
     * The HTTPS reply queued after it then serves the real request.
     */
    private val tunnel = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)

    @Before
    fun routeMaintenance() {
        val cert = HeldCertificate.Builder().addSubjectAlternativeName("maintenance.example").build()
        // The true argument makes the server act as a tunnel proxy, so it expects a CONNECT before
        // each TLS handshake.
        maintenance.useHttps(HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), true)
        maintenance.start()
        // load(null, null) starts an empty store; setCertificateEntry throws on a store that was
        // never loaded.
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("m", cert.certificate()) }
        val file = File.createTempFile("trust", ".p12").apply { outputStream().use { store.store(it, "pw".toCharArray()) } }
        // These properties only reach a trust manager built after they are set, so they are set
        // before the activity makes its client.
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "pw")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        ProxySelector.setDefault(object : ProxySelector() {
            // Every other host gets NO_PROXY, so requests to the base test server skip the tunnel.
            override fun select(uri: URI) = listOf(if (uri.host != "maintenance.example") Proxy.NO_PROXY
                else Proxy(Proxy.Type.HTTP, InetSocketAddress(maintenance.hostName, maintenance.port)))
            override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) {}
        })
        // Each check opens its own client, so each request first asks for a tunnel.
        maintenance.enqueue(tunnel)
        // The first real request reads this code reply; the second reads the window fields that
        // the notice shows.
        maintenance.enqueue(MockResponse().setBody("""{"code":"2000"}"""))
        maintenance.enqueue(tunnel)
        maintenance.enqueue(MockResponse().setBody(
            """{"isupdate":"yes","times":"08:00","date":"2026-12-20","entimes":"10:00","endate":"2026-12-21"}"""))
    }

    @After
    fun restore() {
        // The selector is JVM-wide, so leaving it would send later tests' maintenance.example
        // calls to a server already shut down.
        ProxySelector.setDefault(savedSelector)
        listOf("trustStore", "trustStorePassword", "trustStoreType").forEach { System.clearProperty("javax.net.ssl.$it") }
        maintenance.shutdown()
    }

    @Test
    fun startDuringMaintenanceShowsTheNotice() {
        // Not a first start and logged in, so StartActivity runs the maintenance check.
        SpUtils.putBoolean(PrefKeys.START_IS_FIRST, false)
        SpUtils.putBoolean(PrefKeys.IS_LOGIN, true)
        val start = launch<StartActivity>().get()
        val notice = shadowOf(start).nextStartedActivity
        assertEquals(DownTimeActvity::class.java.name, notice.component?.className)
        // The four recorded requests are two CONNECTs and two real calls; the last is the
        // maintain_page address lookup.
        assertEquals("/api/fetch_all_app_address?appName=maintain_page&env=prod",
            (1..4).map { maintenance.takeRequest() }.last().path)
        // Built from the started intent so the window values in its extras reach the notice.
        val shown = Robolectric.buildActivity(DownTimeActvity::class.java, notice).setup().get()
        // The date and time are joined with a space: date "…-20" and times "08:00" become "…-20
        // 08:00".
        assertEquals("2026-12-20 08:00", shown.findViewById<TextView>(R.id.tv_date_times).text.toString())
        assertEquals("2026-12-21 10:00", shown.findViewById<TextView>(R.id.tv_endate_entimes).text.toString())
    }

    @Test
    fun homeOnResumeOpensTheNotice() {
        val home = launch<HomeActivity>().get()
        // The check runs on its own thread and starts the notice from there.
        var reached: String? = null
        // Polls up to 100 times, 50 ms apart, about five seconds in all, because the notice is
        // started from another thread.
        for (i in 0 until 100) {
            reached = nextScreen(home)
            if (reached != null) break
            Thread.sleep(50)
        }
        assertEquals(DownTimeActvity::class.java.name, reached)
    }
}
