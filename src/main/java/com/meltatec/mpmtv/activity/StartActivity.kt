/*
 * Launch screen that decides where the app goes next. initData records the environment and
 * version, clearing the cache when the stored version changed. It then routes to the guide on
 * first launch, to login when not logged in, or to checkTokenAndNavigate. That method runs a
 * maintenance check and then validates the stored access token. A token with under 6 hours left,
 * or an "invalid_token" error, triggers refreshToken, which uses the refresh token first and on
 * "invalid_grant" retries once with saved password credentials. Success opens MainActivity,
 * HomeActivity or SelectOrganizationActivity depending on login type and cached URL, and network
 * failures show a retry panel.
 */
package com.meltatec.mpmtv.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.meltatec.mpmtv.MainActivity
import com.meltatec.mpmtv.R
import com.meltatec.mpmtv.base.BaseActivity
import com.meltatec.mpmtv.base.BaseObserver
import com.meltatec.mpmtv.model.ChackTokenModel
import com.meltatec.mpmtv.model.LoginModel
import com.meltatec.mpmtv.utlis.NetworkUtils
import com.meltatec.mpmtv.view.StateButton
import app.api.ApiClient
import app.api.RxHelper
import app.shared.core.notification.NotificationHelper
import app.util.ActivityUtils
import app.util.AppManager
import app.util.CacheUtils
import app.util.JsonUtils
import app.util.LanguageUtils
import app.util.PrefKeys
import app.util.SpUtils
import app.util.TimeZoneUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.Random

class StartActivity : BaseActivity() {

    private val loginModel = LoginModel()
    /**
     * When true, refreshToken sends a password grant built from saved credentials instead of the
     * refresh token; it is set after an "invalid_grant" failure and never reset.
     */
    var usePasswordLogin = false
    /**
     * Marks that the password-grant attempt has been sent, so its failure goes straight to login
     * rather than retrying again.
     */
    var passwordLoginInProgress = false
    /**
     * Read from START_IS_FIRST in initViews, defaulting to true; true sends the user to
     * GuideActivity.
     */
    var firstLaunch = true
    /**
     * Sent as the lang query parameter of the web URL: "system", "en" or "zh_CN".
     */
    var languageSetting = ""
    /**
     * Language passed with every API call, always resolved to "zh_CN" or "en" in onResume.
     */
    var languageCode = ""
    /**
     * Handed to the maintenance check and forwarded to DownTimeActvity when down time is flagged.
     */
    private val extras = Bundle()

    override fun initViews() {
        firstLaunch = SpUtils.getBoolean(PrefKeys.START_IS_FIRST, true)
    }

    @SuppressLint("CheckResult")
    override fun initData() {
        ApiClient.env = if ("https://auth.app.example/".contains("dev")) {
            "dev"
        } else if ("https://auth.app.example/".contains("test")) {
            "test"
        } else {
            "prod"
        }
        SpUtils.putString(PrefKeys.DOWN_TIME_ENV, ApiClient.env)
        // An empty or different stored version name (e.g. "1.0.12") clears the cache once; saving
        // "1.0.13" right after means later starts skip it.
        if ("1.0.13" != SpUtils.getString(PrefKeys.NOW_VERSION_NAME) || SpUtils.getString(PrefKeys.NOW_VERSION_NAME) == "") {
            CacheUtils.clearCache(this)
        }
        SpUtils.putString(PrefKeys.NOW_VERSION_NAME, "1.0.13")
        // Below Android 6.0 (API 23) a non-cancelable warning is shown first, and routing and the
        // retry listener are set up only after the button is tapped.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(resources.getString(R.string.string_Low_version))
            builder.setCancelable(false)
            builder.setPositiveButton(resources.getString(R.string.string_I_know)) { _, _ ->
                if (firstLaunch) {
                    val intent = Intent(this, GuideActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    if (SpUtils.getBoolean(PrefKeys.IS_LOGIN, false)) {
                        checkTokenAndNavigate()
                    } else {
                        val intent = Intent(this, LoginActivity::class.java)
                        startActivity(intent)
                        finish()
                    }

                }
                findViewById<StateButton>(R.id.stb_retry).setOnClickListener {
                    if (NetworkUtils.isNetworkAvailable()) {
                        //可用
                        findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.GONE
                        checkTokenAndNavigate()
                    }
                }

            }
            builder.create().show()
        } else {
            // The guide and login branches finish this activity at once; the token path keeps it
            // open with the progress bar until a request result arrives.
            if (firstLaunch) {
                val intent = Intent(this, GuideActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                if (SpUtils.getBoolean(PrefKeys.IS_LOGIN, false)) {
                    checkTokenAndNavigate()
                } else {
                    val intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
            // Retry acts only when the network is available, hiding the panel and rerunning the
            // whole check; while offline, a tap does nothing.
            findViewById<StateButton>(R.id.stb_retry).setOnClickListener {
                if (NetworkUtils.isNetworkAvailable()) {
                    //可用
                    findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.GONE
                    checkTokenAndNavigate()
                }
            }
        }
    }

    fun checkTokenAndNavigate() {
        // Background and progress bar stay visible while the check runs, and onDestroy hides the
        // bar again.
        window.decorView.background = resources.getDrawable(R.mipmap.back)
        findViewById<ProgressBar>(R.id.startProgressBar).visibility = View.VISIBLE
        HomeActivity.MaintenanceHelper.runMaintenanceCheck(extras)
        // downTimeState is read right after the maintenance check; a value of 1 opens
        // DownTimeActvity with extras and is reset to 0 first, so a later check does not see a
        // stale flag.
        if (ApiClient.downTimeState == 1) {
            ApiClient.downTimeState = 0
            ActivityUtils.launchActivity(this@StartActivity, DownTimeActvity::class.java, extras)
            AppManager.getInstance().finishAll()
        } else {
            // Wrapping the stored token in Observable.just defers the check call until
            // subscription, and passing disposables to BaseObserver ties the request to this
            // activity.
            Observable.just(SpUtils.getString(PrefKeys.ACCESS_TOKEN))
                    .concatMap { o -> ApiClient.getInstance().apiService.getCheckToken(languageCode, o) }.compose(RxHelper.applySchedulers(this@StartActivity))
                    .subscribe(object : BaseObserver<ChackTokenModel>(disposables) {
                        override fun onSubscribe(d: Disposable) {
                            // The offline panel is shown as soon as the request is subscribed if
                            // there is no network, before any error comes back.
                            if (!NetworkUtils.isNetworkAvailable()) {
                                findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.VISIBLE
                            }
                        }

                        override fun onSuccess(chackTokenModel: ChackTokenModel) {
                            // The token's exp is turned into a date, and the hours between it and
                            // now are compared with 6; a value of 4 calls refreshToken, while 10
                            // keeps the token and continues.
                            val time = TimeZoneUtils.toDate(chackTokenModel.exp)
                            val hours = TimeZoneUtils.hoursBetween(time, TimeZoneUtils.now())
                            if (hours < 6) {
                                refreshToken()
                            } else {
                                // A type-2 notification carrying the stored user id is posted
                                // under a random id.
                                val builder = NotificationHelper.Config()
                                val id = Random().nextInt()
                                builder.type = 2
                                builder.content = SpUtils.getString(PrefKeys.USER_ID)
                                builder.autoCancel = true
                                NotificationHelper.getInstance().show(applicationContext, id, builder)
                                // Non-local logins go to MainActivity. Local logins go to
                                // HomeActivity when a cached URL value exists, and otherwise to
                                // organization selection with the stored WEB_URL.
                                if (SpUtils.getString(PrefKeys.LOGIN_TYPE) != "local") {
                                    ActivityUtils.launchActivity(this@StartActivity, MainActivity::class.java)
                                } else {
                                    if (!TextUtils.isEmpty(SpUtils.getString(PrefKeys.SAVE_URL_CACHE_VALUE))) {
                                        ActivityUtils.launchActivity(this@StartActivity, HomeActivity::class.java)
                                    } else {
                                        val bundle = Bundle()
                                        bundle.putString("webUrl", SpUtils.getString(PrefKeys.WEB_URL))
                                        ActivityUtils.launchActivity(this@StartActivity, SelectOrganizationActivity::class.java, bundle)
                                    }
                                }
                                finish()
                            }
                        }

                        override fun onError(errorMsg: String) {
                            // The error text must be JSON with an "error" field; "invalid_token"
                            // leads to a refresh, and any other value opens login without
                            // finishing this screen.
                            val json = JsonUtils.parseJsonObject(errorMsg)
                            val error = json.getString("error")
                            when (error) {
                                "invalid_token" //token过期
                                -> refreshToken()
                                else -> ActivityUtils.launchActivity(this@StartActivity, LoginActivity::class.java)
                            }
                        }

                        //网络异常时显示重新加载
                        override fun onError(reason: BaseObserver.ExceptionReason) {
                            // Network failures leave the user here; stb_retry reruns
                            // checkTokenAndNavigate from the start.
                            super.onError(reason)
                            findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.VISIBLE
                        }
                    })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
        findViewById<ProgressBar>(R.id.startProgressBar).visibility = View.GONE
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Back closes the launch screen directly instead of passing the key on.
                finish()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Resolved on every resume, so a language changed elsewhere is used by the next request.
        // An empty or "system" value follows the device: any system language containing "zh" (e.g.
        // "zh_TW") gives "zh_CN", others (e.g. "fr") give "en". Unknown stored values leave both
        // fields as they were.
        when (SpUtils.getString("morelang")) {
            "" -> {
                languageSetting = "system"
                val systemLanguage = LanguageUtils.getSystemLanguage(this)
                languageCode = if (systemLanguage.contains("zh")) {
                    "zh_CN"
                } else {
                    "en"
                }
            }
            "english" -> {
                languageSetting = "en"
                languageCode = "en"
            }
            "chinese" -> {
                languageSetting = "zh_CN"
                languageCode = "zh_CN"
            }
            "system" -> {
                languageSetting = "system"
                val systemLanguage = LanguageUtils.getSystemLanguage(this)
                languageCode = if (systemLanguage.contains("zh")) {
                    "zh_CN"
                } else {
                    "en"
                }
            }
        }

    }


    /**
     * Requests new tokens from the OAuth endpoint, either with the refresh token or, after a
     * rejected refresh token, with saved credentials.
     */
    public fun refreshToken() {
        Observable.just(RefreshTokenParams())
                .concatMap { refreshTokenParams ->
                    if (usePasswordLogin) {
                        passwordLoginInProgress = true
                        refreshTokenParams.put("grant_type", "password")
                        // Local users send "local:<name>" with the local password. Others send
                        // "enterprise:<code>:<name>" with the firm password, e.g. code "A1" and
                        // name "bob" give "enterprise:A1:bob".
                        if (SpUtils.getString(PrefKeys.LOGIN_TYPE) == "local") {
                            refreshTokenParams.put("password", SpUtils.getString(PrefKeys.USER_PASSWORD))
                            refreshTokenParams.put("username", "local:" + SpUtils.getString(PrefKeys.USER_NAME))
                        } else {
                            refreshTokenParams.put("password", SpUtils.getString(PrefKeys.FIRM_USER_PASSWORD))
                            refreshTokenParams.put("username", "enterprise:" + SpUtils.getString(PrefKeys.FIRM_USER_CODE) + ":" + SpUtils.getString(PrefKeys.FIRM_USER_NAME))
                        }
                    } else {
                        // Default path: exchange the stored refresh token.
                        refreshTokenParams.put("grant_type", "refresh_token")
                        refreshTokenParams.put("refresh_token", SpUtils.getString(PrefKeys.REFRESH_TOKEN))
                    }
                    ApiClient.getInstance().apiService.getOAuthAccessToken(languageCode, refreshTokenParams)
                }.compose(RxHelper.applySchedulers(this@StartActivity))
                .subscribe(object : BaseObserver<LoginModel>(disposables) {
                    override fun onSuccess(loginModel: LoginModel) {
                        val builder = NotificationHelper.Config()
                        val id = Random().nextInt()
                        builder.type = 2
                        builder.content = loginModel.user_id
                        builder.autoCancel = true
                        NotificationHelper.getInstance().show(applicationContext, id, builder)
                        // The web URL carries the new tokens and user fields as query parameters.
                        // The name is URI-encoded and appended only when non-empty, so an empty
                        // name yields "&name=&user_id=...". lang uses languageSetting, so "system"
                        // can be sent as is.
                        val urlBuild = SpannableStringBuilder()
                        urlBuild.append("https://screen.app.example/#//#/home")
                        urlBuild.append("?access_token=")
                        urlBuild.append(loginModel.access_token)
                        urlBuild.append("&refresh_token=")
                        urlBuild.append(loginModel.refresh_token)
                        urlBuild.append("&login_name=")
                        urlBuild.append(loginModel.login_name)
                        urlBuild.append("&login_type=")
                        urlBuild.append(loginModel.login_type)
                        urlBuild.append("&name=")
                        if (!TextUtils.isEmpty(loginModel.name)) {
                            urlBuild.append(Uri.encode(loginModel.name))
                        }
                        urlBuild.append("&user_id=")
                        urlBuild.append(loginModel.user_id)
                        urlBuild.append("&app_id=")
                        urlBuild.append("YOUR_APP_ID")
                        urlBuild.append("&hideHeader=1")
                        urlBuild.append("&lang=$languageSetting")
                        // Non-local users also get company_code and the URL is saved as WEB_URL.
                        // Local users with a cached value get the URL and access token saved for
                        // HomeActivity. Otherwise the home route is swapped for chooseOrg/none
                        // before opening organization selection.
                        if (loginModel.login_type != "local") {
                            urlBuild.append("&company_code=")
                            urlBuild.append(loginModel.company_code)
                            SpUtils.putString(PrefKeys.WEB_URL, urlBuild.toString())
                            ActivityUtils.launchActivity(this@StartActivity, MainActivity::class.java)
                        } else {
                            if (!TextUtils.isEmpty(SpUtils.getString(PrefKeys.SAVE_URL_CACHE_VALUE))) {
                                SpUtils.putString(PrefKeys.SAVE_URL_CACHE, urlBuild.toString())
                                SpUtils.putString(PrefKeys.ACCESS_TOKEN, loginModel.access_token)
                                ActivityUtils.launchActivity(this@StartActivity, HomeActivity::class.java)
                            } else {
                                val bundle = Bundle()
                                var webUrl = urlBuild.toString()
                                webUrl = webUrl.replace("https://screen.app.example/#//#/home", "https://screen.app.example/#//#/chooseOrg/none")
                                bundle.putString("webUrl", webUrl)
                                SpUtils.putString(PrefKeys.WEB_URL, webUrl)
                                ActivityUtils.launchActivity(this@StartActivity, SelectOrganizationActivity::class.java, bundle)
                            }

                        }
                        // Every success branch finishes this activity after launching the next
                        // screen.
                        finish()
                    }

                    override fun onError(errorMsg: String) {
                        // The password attempt's failure always ends at login. For a refresh
                        // failure, "invalid_grant" switches to password mode and calls again, and
                        // that call sets passwordLoginInProgress, so at most one retry happens.
                        // Errors other than "invalid_grant" go to login.
                        if (passwordLoginInProgress) {
                            passwordLoginInProgress = false
                            ActivityUtils.launchActivity(this@StartActivity, LoginActivity::class.java)
                        } else {
                            val error = JsonUtils.parseJsonObject(errorMsg)
                                    .getString("error")
                            when (error) {
                                "invalid_grant" //refresh_token过期
                                -> {
                                    usePasswordLogin = true
                                    refreshToken()
                                }
                                else -> ActivityUtils.launchActivity(this@StartActivity, LoginActivity::class.java)
                            }
                        }
                    }

                    //网络异常时显示重新加载
                    override fun onError(reason: BaseObserver.ExceptionReason) {
                        super.onError(reason)
                        // Retry here reruns checkTokenAndNavigate, which checks the token again
                        // rather than resuming the refresh.
                        findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.VISIBLE
                    }
                })
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_start
    }

}
