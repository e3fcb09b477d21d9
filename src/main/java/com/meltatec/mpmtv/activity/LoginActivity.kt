/*
 * Runs the login screen: the user enters a phone number or account name, a password and, in
 * enterprise mode, a company code, and the screen turns these into a prefixed username. Login has
 * two steps. checkLoginStatus posts the credentials to standardLogin, and only a result code of
 * 200 leads to login(), which requests an OAuth password-grant token. On success, login flags,
 * credentials and tokens are written through SpUtils, and a web URL carrying the tokens is handed
 * to MainActivity or SelectOrganizationActivity. Click handlers, onResume and two sticky EventBus
 * subscribers set the shared fields loginType, loginName, password, locale, language and areaCode,
 * and both requests read them. The country list fetched in initData feeds the country picker and
 * the phone-length check.
 */
package com.meltatec.mpmtv.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.meltatec.mpmtv.MainActivity
import com.meltatec.mpmtv.R
import com.meltatec.mpmtv.base.BaseActivity
import com.meltatec.mpmtv.base.BaseObserver
import com.meltatec.mpmtv.model.BaseModels
import com.meltatec.mpmtv.model.CountryCodeModel
import com.meltatec.mpmtv.model.IsLoginModel
import com.meltatec.mpmtv.model.LoginModel
import com.meltatec.mpmtv.model.WebModel
import com.meltatec.mpmtv.model.WeiXinTokenModel
import com.meltatec.mpmtv.networks.HashMapNull
import com.meltatec.mpmtv.utlis.NetworkUtils
import com.meltatec.mpmtv.view.StateButton

import app.event.MessageEvent
import app.api.ApiClient
import app.api.RxHelper
import app.util.AppManager
import app.util.ActivityUtils
import app.util.InputTextWatcher
import app.util.JsonUtils
import app.util.LanguageUtils
import app.util.PrefKeys
import app.util.SpUtils
import app.util.StatusBarUtils
import app.util.StringUtils
import app.util.ToastUtils
import app.util.ValidateUtils

import io.reactivex.Observable
import io.reactivex.functions.Function

import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

import kotlin.system.exitProcess

class LoginActivity : BaseActivity(), View.OnClickListener {
    /**
     * Current show/hide state of the password field, flipped by iv_password_yes.
     * accountPasswordVisible and enterprisePasswordVisible keep a copy per mode, so
     * tv_account_switch can restore the right state when the mode changes.
     */
    private var passwordVisible = false
    /**
     * Time of the previous back press in milliseconds. It starts at 0, so the first press is
     * always far outside the 2000 ms window in onKeyDown and only shows the toast.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Filled from the "weiXinTokenModel" extra in onNewIntent. fetchWeiXinUserInfo dereferences it
     * with !!, so that request needs a non-null value or it throws when the observable runs.
     */
    private var weiXinToken: WeiXinTokenModel? = null
    /**
     * lateinit: startTencentLogin and setTencentToken read it, and reading a lateinit property
     * before it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var tencent: Tencent
    /**
     * Created in initViews. It is passed both to tencent.login and to
     * Tencent.onActivityResultData, so the SDK result comes back through handleJsonResult.
     */
    private lateinit var loginListener: IUiListener
    private var accountPasswordVisible = false
    private var enterprisePasswordVisible = false
    /**
     * 0 means phone-number mode and 1 means account-name mode, toggled by tv_chang_login. It picks
     * the leading icon set in the user-field watcher and the username format built in onClick.
     */
    var loginType = 0
    /**
     * Prefixed username sent to both login requests. Phone mode gives "local:<number>:<area code>"
     * (e.g. "local:0123456789:60"), account mode gives "local:user1", and enterprise mode gives
     * "enterprise:E01:user1".
     */
    var loginName: String = ""
    var password: String = ""
    /**
     * Value of the lang parameter in the web page URLs. onResume sets it to "system", "en" or
     * "zh_CN". While it is still empty, the forget-password and enterprise-add URLs fall back to
     * lang=zh_CN.
     */
    var language: String = ""
    /**
     * First argument to standardLogin and getOAuthAccessToken. onResume sets it to "zh_CN" or "en"
     * from the saved language choice.
     */
    var locale: String = ""
    /**
     * Set only in onLoginMainThread, from the part of model.username before the first ':' (e.g.
     * "60:0123" gives "60"). It is appended to the bind-phone and first-login URLs and is
     * otherwise empty.
     */
    var areaCode = ""
    /**
     * This one instance is passed to runMaintenanceCheck and then to DownTimeActvity, so whatever
     * the check stores in it reaches that screen.
     */
    val bundle = Bundle()
    /**
     * These three lists run in parallel and are filled in the same loop of getCountryCode, so
     * index i in each describes the same country. Entries are appended on every successful fetch;
     * they are not cleared first.
     */
    val countryCodes: ArrayList<String?> = ArrayList()
    val countryNames: ArrayList<String?> = ArrayList()
    /**
     * Maximum phone-number length per country. The stb_login check indexes it with the saved
     * PrefKeys.MOBILE_CODE_COUNTRY position.
     */
    val countryPhoneLengths: ArrayList<Int> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_login3
    }

    /**
     * The listener's JSON result first passes through setTencentToken and then calls
     * startTencentLogin. That call only logs in again when the SDK session is not valid.
     */
    override fun initViews() {
        loginListener = object : TencentLoginListener(){
            override fun handleJsonResult(jsonObject: JSONObject) {
                setTencentToken(jsonObject)
                startTencentLogin()
            }

        }
    }

    /**
     * Setup order: status bar, EventBus registration, click and text listeners, agreement text,
     * logo for the chosen language, SIM-based country default, optional automatic login, and
     * finally the country-code fetch.
     */
    override fun initData() {

        StatusBarUtils.setColor(this, R.color.status_text)
        StatusBarUtils.setLightMode(this, true, false)

        // EventBus注册
        EventBus.getDefault().register(this)

        // 登录
        findViewById<StateButton>(R.id.stb_login).setOnClickListener(this)
        // 密码显示关闭
        findViewById<ImageView>(R.id.iv_password_yes).setOnClickListener(this)
        // 忘记密码
        findViewById<TextView>(R.id.tv_forget_password).setOnClickListener(this)
        //手机号清除
        findViewById<ImageView>(R.id.iv_remove_phone).setOnClickListener(this)
        //用户企业添加
        findViewById<TextView>(R.id.tv_enterprise_add).setOnClickListener(this)
        // Switches between the personal and enterprise account modes. See the tv_account_switch
        // branch in onClick.
        findViewById<TextView>(R.id.tv_account_switch).setOnClickListener(this)

        //改变按钮颜色效果
        val etLoginCode = findViewById<AppCompatEditText>(R.id.iv_user)
        // afterTextChanged picks the leading icon: the active icon when the field has text and the
        // default icon when it is empty, with phone icons when loginType is 0 and account icons
        // otherwise. onTextChanged re-evaluates the login button.
        etLoginCode.addTextChangedListener(object : InputTextWatcher(etLoginCode, 3,  findViewById<ImageView>(R.id.iv_remove_phone)) {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                if (loginType == 0) {
                    if (!(findViewById<AppCompatEditText>(R.id.iv_user).text.toString() == "") && findViewById<AppCompatEditText>(R.id.iv_user).getText() != null) {
                        val dra = resources.getDrawable(R.drawable.ic_phonenumber_ac)
                        dra.setBounds(0, 0, dra.minimumWidth, dra.minimumHeight)
                        findViewById<ImageView>(R.id.et_start_pic).setImageDrawable(dra)
                    } else {
                        val dra = resources.getDrawable(R.drawable.ic_phonenumber_de)
                        dra.setBounds(0, 0, dra.minimumWidth, dra.minimumHeight)
                        findViewById<ImageView>(R.id.et_start_pic).setImageDrawable(dra)
                    }
                } else {
                    if (!(findViewById<AppCompatEditText>(R.id.iv_user).text.toString() == "") && findViewById<AppCompatEditText>(R.id.iv_user).getText() != null) {
                        val dra = resources.getDrawable(R.drawable.ic_logn_account_selected)
                        dra.setBounds(0, 0, dra.minimumWidth, dra.minimumHeight)
                        findViewById<ImageView>(R.id.et_start_pic).setImageDrawable(dra)
                    } else {
                        val dra = resources.getDrawable(R.drawable.ic_logn_account_default)
                        dra.setBounds(0, 0, dra.minimumWidth, dra.minimumHeight)
                        findViewById<ImageView>(R.id.et_start_pic).setImageDrawable(dra)
                    }
                }
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The login button is enabled with colorPrimaryDark only when both the user field
                // and the password field are non-empty. Otherwise it is greyed with b5ddff and
                // disabled. The password watcher repeats this test, so an edit to either field
                // updates the button.
                if (!(findViewById<AppCompatEditText>(R.id.iv_user).text.toString() == "") && !(findViewById<AppCompatEditText>(R.id.et_password).text.toString() == "")) {
                    findViewById<StateButton>(R.id.stb_login).setNormalBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    findViewById<StateButton>(R.id.stb_login).setPressedBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    findViewById<StateButton>(R.id.stb_login).isEnabled = true
                } else {
                    findViewById<StateButton>(R.id.stb_login).setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                    findViewById<StateButton>(R.id.stb_login).setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                    findViewById<StateButton>(R.id.stb_login).isEnabled = false
                }
            }
        })
        val etPassword = findViewById<AppCompatEditText>(R.id.et_password)
        // Mirrors the user-field enable test, so that clearing the password alone also disables
        // the button.
        etPassword.addTextChangedListener(object : InputTextWatcher(etPassword, 1) {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!(findViewById<AppCompatEditText>(R.id.iv_user).text.toString() == "") && !(findViewById<AppCompatEditText>(R.id.et_password).text.toString() == "")) {
                    findViewById<StateButton>(R.id.stb_login).setNormalBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    findViewById<StateButton>(R.id.stb_login).setPressedBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    findViewById<StateButton>(R.id.stb_login).isEnabled = true
                } else {
                    findViewById<StateButton>(R.id.stb_login).setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                    findViewById<StateButton>(R.id.stb_login).setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                    findViewById<StateButton>(R.id.stb_login).isEnabled = false
                }
            }
        })
        val etEnterpriseCode = findViewById<AppCompatEditText>(R.id.et_login_enterprise_code)
        // No overrides here: the enterprise code does not take part in the button-enable test and
        // is checked only in the stb_login branch.
        etEnterpriseCode.addTextChangedListener(object : InputTextWatcher(etEnterpriseCode, 2) {})

        //服务隐私协议
        findViewById<TextView>(R.id.tv_login_agree).text = agreement()
        // LinkMovementMethod is what routes taps on the text to the ClickableSpans built by
        // agreement(). Without it the spans would not react.
        findViewById<TextView>(R.id.tv_login_agree).movementMethod = LinkMovementMethod.getInstance()

        //文字版本选择
        findViewById<TextView>(R.id.more_language).setOnClickListener(this)

        //选择登录方式 手机号或者账号登录
        findViewById<TextView>(R.id.tv_chang_login).setOnClickListener(this)

        //选择国家
        findViewById<ImageView>(R.id.select_pic).setOnClickListener(this@LoginActivity)
        findViewById<TextView>(R.id.select_phone_number).setOnClickListener(this@LoginActivity)

        // An empty value and "system" both follow the device language: any language string
        // containing "zh" shows logo_slogan, anything else shows im_logoslogan. Other stored
        // values leave the logo set by the layout.
        when (SpUtils.getString("morelang")) {
            "" -> {
                val loc = LanguageUtils.getSystemLanguage(this)
                when (loc.contains("zh")) {
                    true -> {
                        findViewById<ImageView>(R.id.iv_logo).setImageResource(R.drawable.logo_slogan)
                    }
                    false -> {
                        findViewById<ImageView>(R.id.iv_logo).setImageResource(R.drawable.im_logoslogan)
                    }
                }
            }
            "english" -> {
                findViewById<ImageView>(R.id.iv_logo).setImageResource(R.drawable.im_logoslogan)
            }
            "chinese" -> {
                findViewById<ImageView>(R.id.iv_logo).setImageResource(R.drawable.logo_slogan)
            }
            "system" -> {
                val loc = LanguageUtils.getSystemLanguage(this)
                when (loc.contains("zh")) {
                    true -> {
                        findViewById<ImageView>(R.id.iv_logo).setImageResource(R.drawable.logo_slogan)
                    }
                    false -> {
                        findViewById<ImageView>(R.id.iv_logo).setImageResource(R.drawable.im_logoslogan)
                    }
                }
            }

        }

        // A SIM registered in MY stores "+60" as the number prefix and shows the sixzone string.
        // onResume later re-reads the now-saved "+60" into the same view.
        if (getSimCountryIso2(this) == "MY") {
            SpUtils.putString(PrefKeys.MOBILE_NUMBER_SELECTION,"+60")
            findViewById<TextView>(R.id.select_phone_number).text = resources.getString(R.string.sixzone)
        }

        // Automatic login path. The maintenance check runs first. If it leaves downTimeState at 1,
        // the flag is reset, the downtime screen opens and the app exits. Otherwise login() runs
        // with the stored credentials.
        if (ApiClient.loginState == "login"){
            HomeActivity.MaintenanceHelper.runMaintenanceCheck(bundle)
            if (ApiClient.downTimeState == 1) {
                ApiClient.downTimeState = 0
                ActivityUtils.startActivity(this, DownTimeActvity::class.java, bundle)
                AppManager.instance.exitApp()
            }else{

                login()
            }
        }

        // 请求国家代码
        getCountryCode()
    }

    /**
     * Fetches the country list only when a network is available and shows a toast otherwise.
     * ApiClient.countryCodeStatus is 2 while the request is pending and goes back to 0 when it
     * succeeds or fails.
     */
    fun getCountryCode() {
        if (NetworkUtils.isConnected()){

            ApiClient.countryCodeStatus = 2
            // Wrapping the call in Observable.just plus concatMap lets it go through
            // RxHelper.bindToLifecycle, so the request is disposed together with this activity.
            Observable.just(HashMapNull())
                .concatMap ( Function<HashMapNull, Observable<String>> { requestParam ->
                    ApiClient.getInstance().apiService.fetchUrl("https://push.example/countryCode/list")
                })
                .compose(RxHelper.bindToLifecycle(this))
                .subscribe(object : BaseObserver<String>(disposables) {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(s: String) {
                            ApiClient.countryCodeStatus = 0
                            try {
                                // The top-level "code" is compared as the string "200". resultData
                                // is read as text and parsed again, and its "list" field is parsed
                                // as a JSON array of CountryCodeModel.
                                if ("200"== JsonUtils.parseJsonObject(s).getString("code")){
                                    val gson = Gson()
                                    val listString = JsonUtils.parseJsonObject(s).getString("resultData")
                                    val jsonArray = JsonParser().parse(JsonUtils.parseJsonObject(listString).getString("list"))
                                        .asJsonArray
                                    for (jsonElement in jsonArray) {
                                        val country = gson.fromJson(jsonElement, CountryCodeModel::class.java)
                                        countryCodes.add(country.countryCode)
                                        countryNames.add(country.countryName)
                                        countryPhoneLengths.add(country.phoneLength)}
                                }else{
                                    // A response whose code is not 200 shows the raw code value as
                                    // the toast text.
                                    ToastUtils.showToast((JsonUtils.parseJsonObject(s).getString("code")))
                                }
                            } catch (e: JSONException) {
                                // On a JSONException the parse stops and the lists keep whatever
                                // was added before the exception.
                                e.printStackTrace()
                            }
                    }
                    override fun onFailure(errorMsg: String) {
                        ApiClient.countryCodeStatus = 0
                        ToastUtils.showToast(errorMsg)
                    }
                })
        }else{
            ToastUtils.showToast(resources.getString(R.string.string_country_code))
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only these two request codes are forwarded to the Tencent SDK, which delivers its result
        // to loginListener. All results still reach super.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Plain-text and masked display are switched through the transformation method. The
            // new state is also copied into the per-mode flag, chosen by whether the enterprise
            // code field is currently shown.
            R.id.iv_password_yes -> {
                if (!passwordVisible) {
                    passwordVisible = true
                    findViewById<ImageView>(R.id.iv_password_yes).isSelected =passwordVisible
                    findViewById<AppCompatEditText>(R.id.et_password).transformationMethod = HideReturnsTransformationMethod.getInstance()

                    if (findViewById<AppCompatEditText>(R.id.et_login_enterprise_code).isShown()){
                        enterprisePasswordVisible = passwordVisible
                    }else{
                        accountPasswordVisible = passwordVisible

                    }
                } else {
                    passwordVisible = false
                    findViewById<ImageView>(R.id.iv_password_yes).isSelected = passwordVisible
                    findViewById<AppCompatEditText>(R.id.et_password).transformationMethod = PasswordTransformationMethod.getInstance()
                    if (findViewById<AppCompatEditText>(R.id.et_login_enterprise_code).isShown()){
                        enterprisePasswordVisible = passwordVisible
                    }else{
                        accountPasswordVisible = passwordVisible
                    }
                }
                // Puts the cursor back at the end of the text after the display change, so typing
                // continues after the last character.
                findViewById<AppCompatEditText>(R.id.et_password).setSelection(findViewById<AppCompatEditText>(R.id.et_password).text.toString().length)

            }
            R.id.iv_remove_phone -> {
                // Clears the user field and hides the clear icon. The text watchers then reset the
                // leading icon and disable the login button.
                findViewById<AppCompatEditText>(R.id.iv_user).setText("")
                findViewById<ImageView>(R.id.iv_remove_phone).visibility = View.GONE
            }
            // Opens the country picker with the code and name lists; the phone lengths are not
            // passed. onResume re-reads PrefKeys.MOBILE_NUMBER_SELECTION into select_phone_number,
            // so a prefix stored there shows when this screen returns.
            R.id.select_pic, R.id.select_phone_number -> {
                val bundle = Bundle()
                val intent  = Intent(this, MobileNumberSelectionActivity::class.java)
                bundle.putStringArrayList("countryCodeSum",countryCodes)
                bundle.putStringArrayList("countryNameSum",countryNames)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            R.id.stb_login -> {
                loginName = findViewById<AppCompatEditText>(R.id.iv_user).text.toString()
                password = findViewById<AppCompatEditText>(R.id.et_password).text.toString()
                // Empty input shows the inline tv_error text and sends no request.
                if (StringUtils.isEmpty(loginName) || StringUtils.isEmpty(password)) {
                    findViewById<TextView>(R.id.tv_error).visibility=  View.VISIBLE
                } else {
                    // Any all-digit name, including one typed in account mode, is checked against
                    // the length limit of the saved country index, which defaults to 0. Example: a
                    // limit of 11 and a 12-digit entry show the toast and stop. The check is
                    // skipped while the list is empty.
                    if (ValidateUtils.isDigitsOnly(loginName)){
                        if(countryPhoneLengths.size > 0){
                            if (loginName.length > (countryPhoneLengths[SpUtils.getInt(PrefKeys.MOBILE_CODE_COUNTRY, 0)])) {
                                ToastUtils.showToast(resources.getString(R.string.string_photo_number_login))
                                return
                            }
                        }

                    }
                    // Enterprise mode: loginName is rewritten before the code is checked. With
                    // code "E01" and name "user1" it becomes "enterprise:E01:user1". An empty code
                    // only shows the toast and sends nothing.
                    if (findViewById<AppCompatEditText>(R.id.et_login_enterprise_code).isShown()){
                        val enterpriseCode = findViewById<AppCompatEditText>(R.id.et_login_enterprise_code).text.toString()
                        loginName = "enterprise:$enterpriseCode:$loginName"
                        if (!StringUtils.isEmpty(enterpriseCode)) {
                            checkLoginStatus()
                        }else{
                            ToastUtils.showToast("请输入企业代码")
                        }
                    }else{
                        // Phone mode drops the first character of the shown prefix, so "+60" with
                        // number "0123" gives "local:0123:60". An empty prefix falls back to 86.
                        // Account mode gives just "local:<name>".
                        loginName = if(loginType == 0){
                            if (!(findViewById<TextView>(R.id.select_phone_number).text == null) && !(findViewById<TextView>(R.id.select_phone_number).text == "")){
                                "local:$loginName:${findViewById<TextView>(R.id.select_phone_number).text.subSequence(1, findViewById<TextView>(R.id.select_phone_number).text.length).toString()}"
                            }else{
                                "local:$loginName:86"
                            }
                        } else{
                            "local:$loginName"
                        }
                        checkLoginStatus()
                    }
                }

            }
            // Changing the login method clears both fields, then swaps the input type, hint,
            // leading icon and the visibility of the country picker. loginType is flipped last, so
            // the branch is chosen by the old mode.
            R.id.tv_chang_login -> {
                findViewById<AppCompatEditText>(R.id.iv_user).setText("")
                findViewById<AppCompatEditText>(R.id.et_password).setText("")
                if (loginType == 1) {
                    findViewById<AppCompatEditText>(R.id.iv_user).inputType = InputType.TYPE_CLASS_NUMBER
                    findViewById<TextView>(R.id.tv_chang_login).text = resources.getString(R.string.login_user_title)
                    findViewById<TextView>(R.id.select_phone_number).visibility = View.VISIBLE
                    findViewById<View>(R.id.view_change).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.select_pic).visibility = View.VISIBLE
                    val dra =resources.getDrawable(R.drawable.ic_phonenumber_de)
                    dra.setBounds(0, 0, dra.minimumWidth, dra.minimumHeight)
                    findViewById<ImageView>(R.id.et_start_pic).setImageDrawable(dra)
                    findViewById<AppCompatEditText>(R.id.iv_user).hint = resources.getString(R.string.login_username_mobilephone)
                    loginType = 0
                } else {
                    findViewById<AppCompatEditText>(R.id.iv_user).inputType = InputType.TYPE_CLASS_TEXT
                    findViewById<TextView>(R.id.tv_chang_login).text = resources.getString(R.string.login_chang_way)
                    findViewById<TextView>(R.id.select_phone_number).visibility = View.GONE
                    findViewById<View>(R.id.view_change).visibility = View.GONE
                    findViewById<ImageView>(R.id.select_pic).visibility = View.GONE
                    val dra =resources.getDrawable(R.drawable.ic_logn_account_default)
                    dra.setBounds(0, 0, dra.minimumWidth, dra.minimumHeight)
                    findViewById<ImageView>(R.id.et_start_pic).setImageDrawable(dra)
                    findViewById<AppCompatEditText>(R.id.iv_user).hint = resources.getString(R.string.login_username_phone)

                    loginType = 1
                }
            }
            R.id.tv_forget_password ->{

                val bundle = Bundle()
                // A language still empty before onResume runs falls back to lang=zh_CN in the page
                // URL.
                var webUrl = if (language.isNotEmpty()){
                    "https://account.example/forgetPassword.html?belongto=2&source=mpmMobile&hideHeader=1&lang=" + language

                }else{
                    "https://account.example/forgetPassword.html?belongto=2&source=mpmMobile&hideHeader=1&lang=zh_CN"

                }
                bundle.putString("webUrl", webUrl)

                ActivityUtils.startActivity(this@LoginActivity,WebViewActivity::class.java, bundle)
            }
            R.id.tv_enterprise_add ->{
                val bundle = Bundle()
                // Same language fallback as the forget-password link, applied to the verify-phone
                // page.
                var webUrl = if (language.isNotEmpty()){
                    "https://account.example/verifyPhone.html?source=mpmMobile&hideHeader=1&lang=" + language

                }else{
                    "https://account.example/verifyPhone.html?source=mpmMobile&hideHeader=1&lang=zh_CN"

                }
                bundle.putString("webUrl", webUrl)
                ActivityUtils.startActivity(this@LoginActivity,WebViewActivity::class.java, bundle)
            }
            R.id.tv_account_switch ->{
                // Toggles the enterprise code field and view5. Both fields are cleared only when
                // no name is saved for the target mode (USER_NAME or FIRM_USER_NAME). The
                // forget-password and enterprise-add links are shown only in personal mode, and
                // the target mode's password display state is restored.
                if (findViewById<AppCompatEditText>(R.id.et_login_enterprise_code).isShown()){
                    findViewById<AppCompatEditText>(R.id.et_login_enterprise_code).visibility = View.GONE
                    findViewById<View>(R.id.view5).visibility= View.GONE
                    if (StringUtils.isEmpty(SpUtils.getString(PrefKeys.USER_NAME))){
                        findViewById<AppCompatEditText>(R.id.iv_user).setText("")
                        findViewById<AppCompatEditText>(R.id.et_password).setText("")
                    }
                    findViewById<TextView>(R.id.tv_account_switch).text = (resources.getString(R.string.user_firm_account_switch))
                    findViewById<TextView>(R.id.tv_forget_password).visibility= View.VISIBLE
                    findViewById<TextView>(R.id.tv_enterprise_add).visibility= View.VISIBLE

                    if (accountPasswordVisible){
                        findViewById<ImageView>(R.id.iv_password_yes).isSelected = true
                        findViewById<AppCompatEditText>(R.id.et_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
                    }else{
                        findViewById<ImageView>(R.id.iv_password_yes).isSelected = false
                        findViewById<AppCompatEditText>(R.id.et_password).transformationMethod = PasswordTransformationMethod.getInstance()
                    }

                }else{
                    findViewById<AppCompatEditText>(R.id.et_login_enterprise_code).visibility = View.VISIBLE
                    findViewById<View>(R.id.view5).visibility= View.VISIBLE
                    if (StringUtils.isEmpty(SpUtils.getString(PrefKeys.FIRM_USER_NAME))){
                        findViewById<AppCompatEditText>(R.id.iv_user).setText("")
                        findViewById<AppCompatEditText>(R.id.et_password).setText("")
                    }
                    findViewById<TextView>(R.id.tv_account_switch).text = (resources.getString(R.string.user_account_switch))
                    findViewById<TextView>(R.id.tv_forget_password).visibility= View.GONE
                    findViewById<TextView>(R.id.tv_enterprise_add).visibility= View.GONE
                    if (enterprisePasswordVisible){
                        findViewById<ImageView>(R.id.iv_password_yes).isSelected = true
                        findViewById<AppCompatEditText>(R.id.et_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
                    }else{
                        findViewById<ImageView>(R.id.iv_password_yes).isSelected = false
                        findViewById<AppCompatEditText>(R.id.et_password).transformationMethod = PasswordTransformationMethod.getInstance()
                    }

                }
            }
            R.id.more_language ->{
                ActivityUtils.startActivity(this, MoreLanguageActivity::class.java)
            }
        }
    }
    /**
     * Unregistering is guarded by isRegistered, so a second call or a failed registration does not
     * make EventBus throw here.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 注销 EventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Sticky, so an event posted before this screen registers is delivered when it registers, on
     * the main thread. Code 200 clears both fields, the stored personal name and password, and the
     * personal password-check flag.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventMainThread(messageEvent: MessageEvent) {
        if (messageEvent.code == 200){
            findViewById<AppCompatEditText>(R.id.iv_user).setText("")
            findViewById<AppCompatEditText>(R.id.et_password).setText("")
            SpUtils.putBoolean(PrefKeys.IS_USER_PASSWORD_CHECK,false)
            SpUtils.putString(PrefKeys.USER_NAME,"")
            SpUtils.putString(PrefKeys.USER_PASSWORD,"")
        }
    }

    /**
     * Back handling. A second press within 2000 ms closes all activities and ends the process.
     * Example: presses at 10000 and 11500 (1500 apart) exit. A press at 12500 instead (2500 apart)
     * shows the toast again and restarts the window. The event is consumed either way.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val currentTime = System.currentTimeMillis() // 当前时间
            if (currentTime - lastBackPressTime <= 2000) {
                // 退出应用
                AppManager.instance.exitApp()
                exitProcess(0)
            }
            // 提示再按一次
            val message = String.format(
                StringUtils.getString(R.string.press_again_to_exit),
                StringUtils.getString(R.string.app_name)
            )
            ToastUtils.showToast(message)
            lastBackPressTime = currentTime
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    /**
     * Sticky subscriber for a login pushed from a web page. An empty companyCode builds
     * "local:<username>", otherwise "enterprise:<code>:<username>". The password and areaCode are
     * copied, then the normal checkLoginStatus flow runs.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onLoginMainThread(webModel: WebModel) {
        var model =webModel.params
        loginName = if(TextUtils.isEmpty(model.companyCode)) {
           "local:" + model.username
        }else{
            "enterprise:" + model.companyCode+ ":" +model.username
        }
        password = model.password
        areaCode = model.username.substringBefore(":")
        checkLoginStatus()
    }

    /**
     * Replaces the stored intent so later getIntent calls see the new one, then reads the token
     * extra and starts the user-info request.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        this.intent = intent
        weiXinToken = intent?.getParcelableExtra("weiXinTokenModel")
        // Fetch user info
        fetchWeiXinUserInfo()
    }

    override fun onResume() {
        super.onResume()

        // Shows the saved number prefix, defaulting to "+86". This also picks up a value stored
        // while another screen was on top.
        findViewById<TextView>(R.id.select_phone_number).text = SpUtils.getString(PrefKeys.MOBILE_NUMBER_SELECTION,"+86")

        // Maps the saved language choice: "" and "system" give language "system" with locale zh_CN
        // or en from the device language, "english" gives en/en, and "chinese" gives zh_CN/zh_CN.
        // Other values keep the previous values.
        when (SpUtils.getString("morelang")) {
            "" -> {
                language = "system"
                var loc = LanguageUtils.getSystemLanguage(this)
                when (loc.contains("zh")) {
                    true -> locale = "zh_CN"
                    false ->locale = "en"
                }
            }
            "english" -> {
                language = "en"
                locale = "en"
            }
            "chinese" -> {
                language = "zh_CN"
                locale = "zh_CN"
            }
            "system" -> {
                language = "system"
                var loc = LanguageUtils.getSystemLanguage(this)
                when (loc.contains("zh")) {
                    true ->
                        locale = "zh_CN"

                    false ->
                        locale = "en"

                }

            }
        }

    }

    /**
     * 政策
     */
    fun agreement():SpannableString {
        // Builds the agreement text with two clickable ranges, one for the service agreement and
        // one for the privacy policy. The range offsets are fixed per language further down.
        val spanStr = SpannableString(resources.getString(R.string.login_agree))
        // Opens the bundled service agreement page in WebViewActivity, in Chinese or English,
        // following the same language choice as the logo.
        val serviceAgreement: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                when (SpUtils.getString("morelang")) {
                    "" -> {
                        val loc = LanguageUtils.getSystemLanguage(this@LoginActivity)
                        when (loc.contains("zh")) {
                            true -> bundle.putString("webUrl", "file:///android_asset/ServiceAgreement.html")
                            false -> bundle.putString("webUrl", "file:///android_asset/ServiceAgreement_EN.html")

                        }
                    }
                    "english" -> bundle.putString("webUrl", "file:///android_asset/ServiceAgreement_EN.html")
                    "chinese" -> bundle.putString("webUrl", "file:///android_asset/ServiceAgreement.html")
                    "system" -> {
                        val loc = LanguageUtils.getSystemLanguage(this@LoginActivity)
                        when (loc.contains("zh")) {
                            true -> bundle.putString("webUrl", "file:///android_asset/ServiceAgreement.html")
                            false -> bundle.putString("webUrl", "file:///android_asset/ServiceAgreement_EN.html")
                        }
                    }
                }
                ActivityUtils.startActivity(this@LoginActivity, WebViewActivity::class.java, bundle)
            }

            // Colours the link text with zb3d80fc and removes the default underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.zb3d80fc)
                ds.isUnderlineText = false // 去除超链接的下划线
            }
        }
        // Same language choice as the service agreement span, opening the bundled privacy policy
        // page.
        val privacyPolicy: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                when (SpUtils.getString("morelang")) {
                    "" -> {
                        val loc = LanguageUtils.getSystemLanguage(this@LoginActivity)
                        when (loc.contains("zh")) {
                            true -> bundle.putString("webUrl", "file:///android_asset/PrivacyPolicy.html")
                            false -> bundle.putString("webUrl", "file:///android_asset/PrivacyPolicy_EN.html")

                        }
                    }
                    "english" -> {
                        bundle.putString(
                            "webUrl",
                            "file:///android_asset/PrivacyPolicy_EN.html"
                        )
                    }
                    "chinese" -> bundle.putString("webUrl", "file:///android_asset/PrivacyPolicy.html")
                    "system" -> {
                        val loc = LanguageUtils.getSystemLanguage(this@LoginActivity)
                        when (loc.contains("zh")) {
                            true ->
                                bundle.putString(
                                    "webUrl",
                                    "file:///android_asset/PrivacyPolicy.html"
                                )
                            false ->
                                bundle.putString(
                                    "webUrl",
                                    "file:///android_asset/PrivacyPolicy_EN.html"
                                )

                        }
                    }
                }
                ActivityUtils.startActivity(this@LoginActivity, WebViewActivity::class.java, bundle)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.zb3d80fc)
                ds.isUnderlineText = false // 去除超链接的下划线
            }
        }
        // Character offsets into the login_agree text. For Chinese the service agreement covers
        // 7..13 and the privacy policy runs from 14 to the end. For English they are 8..27 and 30
        // to the end.
        var startZreo = 7 //登录协议起始
        var stopZreo = 13 //登录协议结束
        var startOne = 14 //跟心条例起始
        var viewText = resources.getString(R.string.login_agree)
        when (SpUtils.getString("morelang")) {
            "" -> {
                val loc = LanguageUtils.getSystemLanguage(this)
                when (loc.contains("zh")) {
                    true -> {
                        startOne =14
                        startZreo =7
                        stopZreo = 13
                    }
                    false ->{
                        startOne =30
                        startZreo =8
                        stopZreo = 27
                    }
                }
            }
            "english" -> {
                startOne =30
                startZreo =8
                stopZreo = 27
            }

            "chinese" -> {
                startOne =14
                startZreo =7
                stopZreo = 13
            }
            "system" -> {
                val loc = LanguageUtils.getSystemLanguage(this)
                when (loc.contains("zh")) {
                  true -> {
                      startOne =14
                      startZreo =7
                      stopZreo = 13
                  }
                  false ->{
                      startOne =30
                      startZreo =8
                      stopZreo = 27
                  }
                }
            }
        }

        // The chosen offsets are used when the text is longer than stopZreo, e.g. an English text
        // of 40 characters with stopZreo 27. Otherwise the Chinese offsets apply, which need at
        // least 14 characters or setSpan throws IndexOutOfBoundsException.
        if (viewText.length > stopZreo){
                    spanStr.setSpan(serviceAgreement, startZreo, stopZreo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spanStr.setSpan(privacyPolicy, startOne, spanStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }else {
                    spanStr.setSpan(serviceAgreement, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spanStr.setSpan(privacyPolicy, 14, spanStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
       return spanStr
    }

    /**
     * Base Tencent callback: onComplete casts the result to JSONObject and applies !!, so a null
     * result throws. Errors and cancellations do nothing. Subclasses override handleJsonResult.
     */
    open inner class TencentLoginListener : IUiListener {
        override fun onComplete(o: Any?) {
            handleJsonResult((o as JSONObject?)!!)
        }
        override fun onError(e: UiError) {}
        override fun onCancel() {}
        open fun handleJsonResult(jsonObject: JSONObject) {}
    }

    fun startTencentLogin() {
        // Starts the SDK login with scope "all" only when the current session is not valid.
        if (!tencent.isSessionValid) tencent.login(this, "all", loginListener)
    }

    fun fetchWeiXinUserInfo() {
        // GET to the WeChat userinfo endpoint with access_token and openid taken from weiXinToken.
        // The response body is passed to handleUserInfo, and failures produce no message.
        Observable.just(HashMapNull())
            .concatMap( Function<HashMapNull, Observable<String>> { requestParam ->
                requestParam.put("access_token", weiXinToken!!.access_token)
                requestParam.put("openid", weiXinToken!!.openid)
                ApiClient.getInstance().apiService.get("https://api.weixin.qq.com/sns/userinfo", requestParam)
            })
            .compose(RxHelper.bindToLifecycle(this))
            .subscribe(object : BaseObserver<String>(disposables) {
                override fun onSuccess(s: String) {
                    handleUserInfo(s)
                }

                override fun onFailure(errorMsg: String) {}

                private fun handleUserInfo(jsonString: String) {
                }
            })
    }

    /**
     * 登录前提条件判断
     */
    fun checkLoginStatus() {
        // The maintenance check runs before every credential check. In the downtime case the flag
        // is reset, the app's activities are closed and DownTimeActvity is started with the shared
        // bundle, and no login request is sent.
        HomeActivity.MaintenanceHelper.runMaintenanceCheck(bundle)
        if(ApiClient.downTimeState==1){
            ApiClient.downTimeState=0
            AppManager.instance.exitApp()
            ActivityUtils.startActivity(this, DownTimeActvity::class.java, bundle)
        }else{
            // Sends the prefixed username and password. Result codes: 200 continues to login(), 0
            // does nothing, 1 and 2 show a wrong-credentials toast, 3 and 4 report a disabled or
            // expired product, and 11 and 12 open web pages. Any other code does nothing.
            Observable.just(HashMapNull())
                .concatMap( Function<HashMapNull, Observable<BaseModels<IsLoginModel>>> { requestParam ->
                    requestParam.put("password", password)
                    requestParam.put("username", loginName)
                    ApiClient.getInstance().apiService.standardLogin(locale, requestParam)
                })
                .compose(RxHelper.bindToLifecycle(this))
                .subscribe(object : BaseObserver<BaseModels<IsLoginModel>>(disposables) {
                    override fun onSuccess(isLoginModel: BaseModels<IsLoginModel>) {
                        when (isLoginModel.code) {
                            200 -> {
                                // 登录成功，获取登录信息
                                login()
                            }
                            0 -> {}
                            // Skips the toast when the inline tv_error text is already visible, so
                            // the same error is not reported twice.
                            1, 2 -> if (!findViewById<TextView>(R.id.tv_error).isShown()) {
                                ToastUtils.showToast(resources.getString(R.string.login_user_password_error))
                            }
                            3 -> ToastUtils.showToast(R.string.software_is_disabled)
                            4 -> ToastUtils.showToast(R.string.software_has_expired)
                            11 -> {
                                // Bind-phone page: passes the user-center value, user id, language
                                // and areaCode. areaCode is empty unless onLoginMainThread set it.
                                val bindPhoneUrl = SpannableStringBuilder("https://account.example/bindPhone.html")
                                    .append("?belongto=").append(isLoginModel.datas?.usercenterUrl)
                                    .append("&userId=").append(isLoginModel.datas?.id)
                                    .append("&source=mpmMobile")
                                    .append("&lang=$language")
                                    .append("&areaCode=$areaCode")
                                val weiXinBundle = Bundle()
                                weiXinBundle.putString("webUrl", bindPhoneUrl.toString())
                                ActivityUtils.startActivity(this@LoginActivity, WebViewActivity::class.java, weiXinBundle)
                            }
                            12 -> {
                                // First-login page: the same parameters as the bind-phone page,
                                // with the mobile number in place of the user id.
                                val firstLoginUrl = SpannableStringBuilder("https://account.example/firstLogin.html")
                                    .append("?belongto=").append(isLoginModel.datas?.usercenterUrl)
                                    .append("&phone=").append(isLoginModel.datas?.mobile)
                                    .append("&source=mpmMobile")
                                    .append("&lang=$language")
                                    .append("&areaCode=$areaCode")
                                val weiXinBundle = Bundle()
                                weiXinBundle.putString("webUrl", firstLoginUrl.toString())
                                ActivityUtils.startActivity(this@LoginActivity, WebViewActivity::class.java, weiXinBundle)
                            }
                        }

                    }

                    override fun onFailure(errorMsg: String) {
                        ToastUtils.showToast(errorMsg)
                    }
                }) }
    }

    /**
     * 登录
     */
    fun login() {

        // Automatic login: when a name is stored under "name", it and "passw" replace the current
        // credentials. Clearing loginState means this substitution happens at most once per
        // automatic login.
        if (ApiClient.loginState =="login"){
            if (SpUtils.getString("name") !=""){
                loginName=SpUtils.getString("name")
                password=SpUtils.getString("passw")
                ApiClient.loginState =""

            }
        }
        var username =""
        // Takes everything after the first six characters ("local:"), so "local:user1" gives
        // "user1" and "local:0123:60" gives "0123:60". Enterprise names leave it empty. The value
        // is sent as "admin".
        if (loginName.contains("local:")){
            username= loginName.substring(6)
        }
        // Shown here and hidden again in onComplete or onFailure.
        findViewById<ProgressBar>(R.id.loginProgressBar).visibility = View.VISIBLE
        Observable.just(HashMapNull())
            .concatMap( Function<HashMapNull, Observable<LoginModel>> { requestParam ->
                requestParam.put("grant_type", "password")
                requestParam.put("password", password)
                requestParam.put("username", loginName)
                requestParam.put("admin", username)
                ApiClient.getInstance().apiService.getOAuthAccessToken(locale, requestParam)
            })
            .compose(RxHelper.bindToLifecycle(this))
            .subscribe(object : BaseObserver<LoginModel>(disposables) {
                // Marks the user as logged in. The password-check flag set depends on whether the
                // enterprise field is visible. Credentials go under the personal or firm keys
                // according to the login_type the server returned, and the user id, login type and
                // both tokens are stored as well.
                override fun onSuccess(loginModel: LoginModel) {
                    // 登录状态
                    SpUtils.putBoolean(PrefKeys.IS_LOGIN,true)

                    if (findViewById<AppCompatEditText>(R.id.et_login_enterprise_code).isShown()){
                        SpUtils.putBoolean(PrefKeys.IS_FIRM_USER_PASSWORD_CHECK,true)

                    }else{
                        SpUtils.putBoolean(PrefKeys.IS_USER_PASSWORD_CHECK,true)

                    }
                    if (loginModel.login_type == "local"){
                        SpUtils.putString(PrefKeys.USER_NAME,loginModel.login_name)
                        SpUtils.putString(PrefKeys.USER_PASSWORD,password)
                    }else if (loginModel.login_type == "enterprise"){
                        SpUtils.putString(PrefKeys.FIRM_USER_NAME,loginModel.login_name)
                        SpUtils.putString(PrefKeys.FIRM_USER_CODE,findViewById<AppCompatEditText>(R.id.et_login_enterprise_code).text.toString())
                        SpUtils.putString(PrefKeys.FIRM_USER_PASSWORD,password)

                    }
                    // 保存用户 ID
                    SpUtils.putString(PrefKeys.USER_ID, loginModel.user_id)
                    // 保存用户类型
                    SpUtils.putString(PrefKeys.LOGIN_TYPE, loginModel.login_type)
                    // 保存 AccessToken 和 RefreshToken
                    SpUtils.putString(PrefKeys.ACCESS_TOKEN, loginModel.access_token)
                    SpUtils.putString(PrefKeys.REFRESH_TOKEN, loginModel.refresh_token)
                    // Build web url for login success
                    val webUrl = SpannableStringBuilder()
                    webUrl.append("https://screen.example/#//#/chooseOrg/none")
                      webUrl.append("?access_token=").append(loginModel.access_token)
                        .append("&refresh_token=").append(loginModel.refresh_token)
                        .append("&login_name=").append(loginModel.login_name)
                        .append("&login_type=").append(loginModel.login_type)
                        .append("&name=")
                    if(!TextUtils.isEmpty(loginModel.name)){
                        webUrl.append(Uri.encode(loginModel.name))
                    }

                        webUrl.append("&user_id=").append(loginModel.user_id)
                        .append("&app_id=YOUR_APP_ID")
                        .append("&hideHeader=1")
                        .append("&lang=$language")
                    // Non-local logins add company_code, store the URL and go straight to
                    // MainActivity. Local logins store the URL and pass it to
                    // SelectOrganizationActivity. Both paths close this screen.
                    if (loginModel.login_type != "local") {
                        webUrl.append("&company_code=").append(loginModel.company_code)
                        SpUtils.putString(PrefKeys.WEB_URL, webUrl.toString())
                        // Start main activity
                        launchActivity(this@LoginActivity, MainActivity::class.java)
                        this@LoginActivity.finish()
                    } else {
                        val bundle = Bundle()
                        bundle.putString("webUrl", webUrl.toString())
                        SpUtils.putString(PrefKeys.WEB_URL, webUrl.toString())
                        ActivityUtils.startActivity(this@LoginActivity, SelectOrganizationActivity::class.java, bundle)
                        this@LoginActivity.finish()
                    }


                }

                // Hides the progress bar once the stream completes after a successful response.
                override fun onComplete() {

                    findViewById<ProgressBar>(R.id.loginProgressBar).visibility = View.GONE
                }

                // Clears both password-check flags, then reads the "error" field of the failure
                // body. Wrong credentials show a toast plus tv_error (only if tv_error is not
                // already visible), and company errors show their own messages. Error values not
                // listed show nothing.
                override fun onFailure(errorMsg: String) {

                    // 停止加载动画

                    findViewById<ProgressBar>(R.id.loginProgressBar).visibility = View.GONE
                    SpUtils.putBoolean(PrefKeys.IS_USER_PASSWORD_CHECK,false)
                    SpUtils.putBoolean(PrefKeys.IS_FIRM_USER_PASSWORD_CHECK,false)
                    when (JsonUtils.parseJsonObject(errorMsg).getString("error")) {
                        "invalid_grant", "user_not_found" -> if (!findViewById<TextView>(R.id.tv_error).isShown()) {
                            ToastUtils.showToast(R.string.login_user_password_error)
                            findViewById<TextView>(R.id.tv_error).visibility=  View.VISIBLE
                        }
                        "company_not_found" -> ToastUtils.showToast(R.string.enterprise_code_error)
                        "company_expired" -> ToastUtils.showToast(R.string.software_has_expired)
                        "company_unavailable" -> ToastUtils.showToast(R.string.software_is_disabled)
                    }
                }
            })

    }
    /**
     * 根据国家显示标
     */
    fun getSimCountryIso2(context: Context): String {
        // simCountryIso is the lower-case ISO code of the SIM, e.g. "my", which becomes "MY".
        // Without a SIM it is typically empty, and the result is then an empty string.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simCountryIso = telephonyManager.simCountryIso
        return simCountryIso.toUpperCase()
    }


    /**
     * 保存腾讯的token
     */
    fun setTencentToken(jsonObject: JSONObject) {
        // getString throws a JSONException for a missing key, and the catch swallows it. Any empty
        // value returns early. openid must also be non-empty, though only the token and expiry are
        // passed to setAccessToken.
        try {
            val accessToken = jsonObject.getString("access_token")
            val expiresIn = jsonObject.getString("expires_in")
            val openId = jsonObject.getString("openid")
            if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(expiresIn) || TextUtils.isEmpty(
                    openId
                )
            ) return
            tencent.setAccessToken(accessToken, expiresIn)
        } catch (e: Exception) {
        }

    }



}
