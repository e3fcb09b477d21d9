package app.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Holds the Retrofit ApiService and the session values the screens and the web bridge share.
 * baseUrl and okHttpClient are settings: changing either rebuilds apiService on its next use.
 */
object ApiClient {

    @JvmStatic
    var baseUrl: String = "https://auth.app.example/"
        set(value) {
            field = value
            service = null
        }

    /** null = a default OkHttpClient. */
    @JvmStatic
    var okHttpClient: OkHttpClient? = null
        set(value) {
            field = value
            service = null
        }

    private var service: ApiService? = null

    private val defaultClient: OkHttpClient by lazy { OkHttpClient() }

    val apiService: ApiService
        @Synchronized get() = service ?: Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient ?: defaultClient)
                // Scalars first: the Observable<String> endpoints get the raw body.
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService::class.java)
                .also { service = it }

    @JvmStatic
    fun getInstance(): ApiClient = this

    @JvmField var navRightTitle: String = ""
    /** "home" until a page asks for a new login ("login"). */
    @JvmField var loginState: String = "home"
    @JvmField var uploadImgUrl: String = ""
    @JvmField var pendingCallback: String = ""
    @JvmField var lastViewFlag: Int = 0
    @JvmField var lastViewJs: String = ""
    @JvmField var imgCountValue: String = ""
    @JvmField var thirdPartyPackage: String = ""
    @JvmField var faceFlag: Boolean = false
    @JvmField var faceCallback: String = ""
    @JvmField var languageChanged: Int = 0
    /** "zh", "en" or "system"; "" when unchanged. */
    @JvmField var languageMode: String = ""
    /** "dev", "test" or "prod". */
    @JvmField var env: String = ""
    /** 1 while the servers are down for maintenance. */
    @JvmField var downTimeState: Int = 0
    @JvmField var countryCodeStatus: Int = 0
    @JvmField var currentTab: String = ""
}
