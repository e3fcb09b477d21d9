package com.meltatec.mpmtv

import android.app.Activity
import android.content.Intent
import android.os.Looper
import app.api.ApiClient
import app.util.AppManager
import app.util.SharedPrefs
import app.web.WebJsBridge
import com.tencent.smtt.sdk.WebView
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowWebView
import java.util.concurrent.TimeUnit

/**
 * Runs each test in Robolectric with every ApiClient call, absolute URLs included, sent to a local
 * MockWebServer, Rx work done in line, and the app's static state reset.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var server: MockWebServer

    @Before
    fun setUpServer() {
        SharedPrefs.INSTANCES.clear()
        resetStatic(EventBus::class.java, "defaultInstance")
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        server = MockWebServer()
        server.start()
        ApiClient.baseUrl = server.url("/").toString()
        ApiClient.okHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url().newBuilder()
                .scheme("http").host(server.hostName).port(server.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }.build()
    }

    @After
    fun tearDownServer() {
        AppManager.getInstance().finishAll()
        server.shutdown()
        ApiClient.okHttpClient = null
        ApiClient.loginState = "home"
        ApiClient.downTimeState = 0
        ApiClient.languageChanged = 0
        ApiClient.languageMode = ""
        ApiClient.thirdPartyPackage = ""
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    fun answer(body: String, code: Int = 200) =
        server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    fun request(): RecordedRequest = server.takeRequest(5, TimeUnit.SECONDS)!!

    inline fun <reified A : Activity> launch(intent: Intent? = null): ActivityController<A> {
        val controller = if (intent == null) Robolectric.buildActivity(A::class.java)
        else Robolectric.buildActivity(A::class.java, intent)
        return controller.setup().also { idle() }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The class name of the next activity the given one started, or null. */
    fun nextScreen(activity: Activity): String? =
        shadowOf(activity).nextStartedActivity?.component?.className

    /** Robolectric's record of the system WebView inside an X5 web view (no X5 core here). */
    fun web(x5: WebView): ShadowWebView = shadowOf(x5.view as android.webkit.WebView)

    /** The page bridge registered on an X5 web view. */
    fun bridge(x5: WebView): WebJsBridge = web(x5).getJavascriptInterface("android") as WebJsBridge

    private fun resetStatic(type: Class<*>, name: String) {
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
}
