/*
 * Checks LoginActivity against a mock server. Each launch through login() first answers the
 * country code list. The tests then fill the user and password fields, click views, and read back
 * the requests, stored preferences, toasts and the next started activity. A personal login sends a
 * standardlogin check and then an oauth token request, while enterprise mode builds the username
 * from the enterprise code. Other tests cover code and error messages, the view toggles, agreement
 * links, the language screen that restarts login, and the double back press that exits.
 */
package com.meltatec.mpmtv

import android.app.Activity
import android.text.InputType
import android.text.Spanned
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.util.LocaleUtils
import app.util.PrefKeys
import app.util.SpUtils
import com.meltatec.mpmtv.activity.LoginActivity
import com.meltatec.mpmtv.activity.MobileNumberSelectionActivity
import com.meltatec.mpmtv.activity.MoreLanguageActivity
import com.meltatec.mpmtv.activity.SelectOrganizationActivity
import com.meltatec.mpmtv.activity.WebViewActivity
import java.security.Permission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** LoginActivity: country codes, login via the server, controls, links, language, back. */
class LoginTest : AppTestBase() {
    /**
     * The country list is queued before launch, and the assertion checks that the first recorded
     * request is the countryCode/list call.
     */
    private fun login(): LoginActivity {
        answer("""{"code":"200","resultData":{"list":[{"countryCode":"86","countryName":"China","phoneLength":11},
            {"countryCode":"60","countryName":"Malaysia","phoneLength":10}]}}""")
        return launch<LoginActivity>().get().also { assertTrue(request().path!!.endsWith("countryCode/list")) }
    }
    /**
     * Typed as TextView so the same helper serves edit fields and labels.
     */
    private fun Activity.v(id: Int) = findViewById<TextView>(id)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun Activity.fill(user: String, password: String = "pw1234") { v(R.id.iv_user).text = user; v(R.id.et_password).text = password }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Takes the next started activity and asserts its target class before returning it.
     */
    private fun next(a: Activity, type: Class<*>) = shadowOf(a).nextStartedActivity.also { assertEquals(type.name, it.component!!.className) }
    /**
     * Returns the webUrl extra of the next WebViewActivity; !! fails the test if the extra is
     * missing.
     */
    private fun nextUrl(a: Activity) = next(a, WebViewActivity::class.java).getStringExtra("webUrl")!!

    @Test
    fun countryListFillsListsAndPickerSetsCodeAndLength() {
        val a = login()
        // The lists keep the server's order, so index 1 is Malaysia with code 60 and length 10.
        assertEquals(listOf("86", "60"), a.countryCodes)
        assertEquals(listOf("China", "Malaysia"), a.countryNames)
        assertEquals(listOf(11, 10), a.countryPhoneLengths)
        a.click(R.id.select_phone_number)
        val picker = Robolectric.buildActivity(MobileNumberSelectionActivity::class.java, next(a, MobileNumberSelectionActivity::class.java)).setup().get()
        // Picking row 1 makes the next login screen show +60. An 11-digit number then fails the
        // 10-digit length with a toast and sends no login request, so only the two country list
        // requests are recorded.
        shadowOf(picker.findViewById<ListView>(R.id.lv_country_code)).performItemClick(1)
        val b = login()
        assertEquals("+60", b.v(R.id.select_phone_number).text.toString())
        b.fill("12345678901")
        b.click(R.id.stb_login)
        assertEquals(b.getString(R.string.string_photo_number_login), toast())
        assertEquals(2, server.requestCount)
    }

    @Test
    fun loginSavesTokensAndOpensPersonalOrEnterpriseScreen() {
        val a = login()
        a.fill("13800000000")
        // The first answer passes the standardlogin check and the second is the token, so their
        // order must match the two requests.
        answer("""{"code":200}""")
        answer("""{"access_token":"AT","refresh_token":"RT","login_name":"n","login_type":"local","user_id":"u1"}""")
        a.click(R.id.stb_login)
        // The username is form-encoded, so each colon becomes %3A. For example,
        // local:13800000000:86 is sent as local%3A13800000000%3A86.
        assertTrue(request().run { path == "/valid/standardlogin" && body.readUtf8().contains("username=local%3A13800000000%3A86") })
        assertEquals("/oauth/token", request().path)
        assertEquals("AT RT", SpUtils.getString(PrefKeys.ACCESS_TOKEN) + " " + SpUtils.getString(PrefKeys.REFRESH_TOKEN))
        // A local login opens SelectOrganizationActivity. The enterprise login below opens
        // MainActivity and stores the code under FIRM_USER_CODE.
        next(a, SelectOrganizationActivity::class.java)

        val b = login()
        b.click(R.id.tv_account_switch)
        b.v(R.id.et_login_enterprise_code).text = "C1"
        b.fill("boss")
        answer("""{"code":200}""")
        answer("""{"access_token":"AT2","login_type":"enterprise"}""")
        b.click(R.id.stb_login)
        // In enterprise mode the username is enterprise:C1:boss, with no country code.
        assertTrue(request().body.readUtf8().contains("username=enterprise%3AC1%3Aboss"))
        request()
        assertEquals("AT2", SpUtils.getString(PrefKeys.ACCESS_TOKEN))
        assertEquals("C1", SpUtils.getString(PrefKeys.FIRM_USER_CODE))
        next(b, MainActivity::class.java)
    }

    @Test
    fun loginCodesAndErrorsShowTheirMessagesOrPages() {
        val a = login()
        a.fill("13800000000")
        // Numeric codes come in the first response. Named errors come as the error field of an
        // HTTP 400 answer after a passing check, so each of those queues two answers.
        val answers = listOf("""{"code":1}""" to R.string.login_user_password_error,
            """{"code":3}""" to R.string.software_is_disabled, """{"code":4}""" to R.string.software_has_expired,
            "company_not_found" to R.string.enterprise_code_error, "company_expired" to R.string.software_has_expired,
            "company_unavailable" to R.string.software_is_disabled, "invalid_grant" to R.string.login_user_password_error)
        for ((body, message) in answers) {
            if (body.startsWith("{")) answer(body) else { answer("""{"code":200}"""); answer("""{"error":"$body"}""", 400) }
            a.click(R.id.stb_login)
            assertEquals(body, a.getString(message), toast())
        }
        // After the error codes, the error label is visible.
        assertTrue(a.v(R.id.tv_error).isShown)
        // Code 11 opens the bind-phone page with the user center URL and the id. Code 12 opens the
        // first-login page with the mobile number.
        answer("""{"code":11,"object":{"usercenterUrl":"UC","id":"7"}}""")
        a.click(R.id.stb_login)
        assertTrue(nextUrl(a).startsWith("https://account.example/bindPhone.html?belongto=UC&userId=7&source=mpmMobile"))
        answer("""{"code":12,"object":{"usercenterUrl":"UC","mobile":"138"}}""")
        a.click(R.id.stb_login)
        assertTrue(nextUrl(a).startsWith("https://account.example/firstLogin.html?belongto=UC&phone=138&source=mpmMobile"))
    }

    @Test
    fun modesEnterpriseSwitchPasswordClearAndEmptyFields() {
        val a = login()
        val user = a.v(R.id.iv_user)
        // Reads the resource the leading icon was created from.
        val image = { shadowOf(a.findViewById<ImageView>(R.id.et_start_pic).drawable).createdFromResId }
        // Each click toggles between username mode (text input, username hint, account icon) and
        // mobile mode (number input, mobile hint, phone icon).
        a.click(R.id.tv_chang_login)
        assertEquals(listOf(InputType.TYPE_CLASS_TEXT, a.getString(R.string.login_username_phone), R.drawable.ic_logn_account_default),
            listOf(user.inputType, user.hint, image()))
        a.click(R.id.tv_chang_login)
        assertEquals(listOf(InputType.TYPE_CLASS_NUMBER, a.getString(R.string.login_username_mobilephone), R.drawable.ic_phonenumber_de),
            listOf(user.inputType, user.hint, image()))
        // Enterprise mode shows the code field and hides forgot-password, and a second click hides
        // the code field again.
        a.click(R.id.tv_account_switch)
        assertTrue(a.v(R.id.et_login_enterprise_code).isShown && !a.v(R.id.tv_forget_password).isShown)
        a.click(R.id.tv_account_switch)
        assertTrue(!a.v(R.id.et_login_enterprise_code).isShown)
        // Each click toggles the password between shown and hidden.
        a.click(R.id.iv_password_yes)
        assertTrue(a.v(R.id.et_password).transformationMethod is HideReturnsTransformationMethod)
        a.click(R.id.iv_password_yes)
        assertTrue(a.v(R.id.et_password).transformationMethod is PasswordTransformationMethod)
        user.text = "138"
        a.click(R.id.iv_remove_phone)
        assertTrue(user.text.isEmpty() && !a.findViewById<View>(R.id.iv_remove_phone).isShown)
        // Login with an empty user field shows the error label and sends nothing beyond the
        // country list request.
        a.click(R.id.stb_login)
        assertTrue(a.v(R.id.tv_error).isShown)
        assertEquals(1, server.requestCount)
    }

    @Test
    fun agreementLinksAndWebPagesOpen() {
        val a = login()
        val agree = a.v(R.id.tv_login_agree).text as Spanned
        // Clicks each clickable span in text order and pairs its text with the URL it opens.
        val pages = agree.getSpans(0, agree.length, ClickableSpan::class.java).sortedBy { agree.getSpanStart(it) }.map {
            it.onClick(a.v(R.id.tv_login_agree))
            agree.substring(agree.getSpanStart(it), agree.getSpanEnd(it)) to nextUrl(a)
        }
        // In English both links open the _EN asset pages, and the account pages carry lang=system.
        assertEquals(listOf("“Service Agreement”" to "file:///android_asset/ServiceAgreement_EN.html",
            "“Privacy Policy”" to "file:///android_asset/PrivacyPolicy_EN.html"), pages)
        a.click(R.id.tv_forget_password)
        assertEquals("https://account.example/forgetPassword.html?belongto=2&source=mpmMobile&hideHeader=1&lang=system", nextUrl(a))
        a.click(R.id.tv_enterprise_add)
        assertEquals("https://account.example/verifyPhone.html?source=mpmMobile&hideHeader=1&lang=system", nextUrl(a))
    }

    @Test
    fun languageChoiceRestartsLoginInIt() {
        val a = login()
        a.click(R.id.more_language)
        val languages = Robolectric.buildActivity(MoreLanguageActivity::class.java, next(a, MoreLanguageActivity::class.java)).setup().get()
        // Choosing Chinese stores morelang chinese and language 2, then restarts LoginActivity.
        // The test builds that activity from the restart intent after queueing an empty country
        // answer.
        languages.click(R.id.tv_language_chinese)
        assertEquals("chinese 2", SpUtils.getString("morelang") + " " + LocaleUtils.getSavedLanguage(languages))
        val restart = next(languages, LoginActivity::class.java)
        answer("{}")
        val b = Robolectric.buildActivity(LoginActivity::class.java, restart).setup().get()
        // The restarted screen shows the Chinese label and reports locale zh_CN.
        assertEquals("账号登录", b.v(R.id.tv_chang_login).text.toString())
        assertEquals("zh_CN", b.locale)
    }

    @Test
    fun backTwiceExits() {
        val a = login()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first back press is consumed and only shows the toast.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals("Press again to exit MPM", toast())
        var exitStatus: Int? = null
        System.setSecurityManager(object : SecurityManager() { // exitProcess would end the test JVM
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) { exitStatus = status; throw SecurityException() }
        })
        // The second press calls exit with status 0, which the security manager records and stops
        // with an exception. The manager is removed in finally so no later code meets it.
        try { a.onKeyDown(KeyEvent.KEYCODE_BACK, back) } catch (e: SecurityException) {
        } finally { System.setSecurityManager(null) }
        assertEquals(0, exitStatus)
        // The activity is also finishing.
        assertTrue(a.isFinishing)
    }
}
