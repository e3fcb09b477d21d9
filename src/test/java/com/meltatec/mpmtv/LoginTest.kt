package com.meltatec.mpmtv

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import app.util.PrefKeys
import app.util.SpUtils
import com.meltatec.mpmtv.activity.LoginActivity
import com.meltatec.mpmtv.activity.MobileNumberSelectionActivity
import com.meltatec.mpmtv.activity.SelectOrganizationActivity
import com.meltatec.mpmtv.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Login against the server: country codes, standardlogin + oauth/token, their codes and errors. */
class LoginTest : AppTestBase() {
    private val countries = """{"code":"200","resultData":{"list":[
        {"countryCode":"86","countryName":"China","phoneLength":11},
        {"countryCode":"60","countryName":"Malaysia","phoneLength":10}]}}"""

    private fun login(): LoginActivity {
        answer(countries)
        return launch<LoginActivity>().get().also { assertTrue(request().path!!.endsWith("countryCode/list")) }
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<TextView>(id).performClick().also { idle() }
    private fun nextUrl(a: Activity) = shadowOf(a).nextStartedActivity.run {
        assertEquals(WebViewActivity::class.java.name, component!!.className); getStringExtra("webUrl")!!
    }

    @Test
    fun countryListFillsScreenAndPickerSetsCodeAndLength() {
        val a = login()
        assertEquals(listOf("86", "60"), a.countryCodes)
        assertEquals(listOf("China", "Malaysia"), a.countryNames)
        assertEquals(listOf(11, 10), a.countryPhoneLengths)
        a.click(R.id.select_phone_number)
        val pick = shadowOf(a).nextStartedActivity
        assertEquals(MobileNumberSelectionActivity::class.java.name, pick.component!!.className)
        val picker = Robolectric.buildActivity(MobileNumberSelectionActivity::class.java, pick).setup().get()
        shadowOf(picker.findViewById<android.widget.ListView>(R.id.lv_country_code)).performItemClick(1)
        assertTrue(picker.isFinishing)
        val b = login()
        assertEquals("+60", b.findViewById<TextView>(R.id.select_phone_number).text.toString())
        b.type(R.id.iv_user, "12345678901")
        b.type(R.id.et_password, "pw")
        b.click(R.id.stb_login)
        assertEquals(b.getString(R.string.string_photo_number_login), ShadowToast.getTextOfLatestToast())
        assertEquals(2, server.requestCount)
    }

    @Test
    fun loginSavesTokensAndOpensPersonalOrEnterpriseScreen() {
        val a = login()
        a.type(R.id.iv_user, "13800000000")
        a.type(R.id.et_password, "pw1234")
        answer("""{"code":200}""")
        answer("""{"access_token":"AT","refresh_token":"RT","login_name":"n","login_type":"local","user_id":"u1"}""")
        a.click(R.id.stb_login)
        val std = request()
        assertEquals("/valid/standardlogin", std.path)
        assertTrue(std.body.readUtf8().contains("username=local%3A13800000000%3A86"))
        assertEquals("/oauth/token", request().path)
        assertEquals("AT", SpUtils.getString(PrefKeys.ACCESS_TOKEN))
        assertEquals("RT", SpUtils.getString(PrefKeys.REFRESH_TOKEN))
        assertEquals("pw1234", SpUtils.getString(PrefKeys.USER_PASSWORD))
        assertEquals(SelectOrganizationActivity::class.java.name, nextScreen(a))

        val b = login()
        b.click(R.id.tv_account_switch)
        b.type(R.id.et_login_enterprise_code, "C1")
        b.type(R.id.iv_user, "boss")
        b.type(R.id.et_password, "pw1234")
        answer("""{"code":200}""")
        answer("""{"access_token":"AT2","refresh_token":"RT2","login_name":"boss","login_type":"enterprise","user_id":"u2"}""")
        b.click(R.id.stb_login)
        assertTrue(request().body.readUtf8().contains("username=enterprise%3AC1%3Aboss"))
        request()
        assertEquals("AT2", SpUtils.getString(PrefKeys.ACCESS_TOKEN))
        assertEquals("C1", SpUtils.getString(PrefKeys.FIRM_USER_CODE))
        assertEquals(MainActivity::class.java.name, nextScreen(b))
    }

    @Test
    fun loginCodesAndErrorsShowTheirMessagesOrPages() {
        val a = login()
        a.type(R.id.iv_user, "13800000000")
        a.type(R.id.et_password, "pw1234")
        val codes = mapOf(1 to R.string.login_user_password_error, 2 to R.string.login_user_password_error,
            3 to R.string.software_is_disabled, 4 to R.string.software_has_expired)
        for ((code, message) in codes) {
            answer("""{"code":$code}""")
            a.click(R.id.stb_login)
            request()
            assertEquals("code $code", a.getString(message), ShadowToast.getTextOfLatestToast())
        }
        val errors = mapOf("company_not_found" to R.string.enterprise_code_error,
            "company_expired" to R.string.software_has_expired, "company_unavailable" to R.string.software_is_disabled,
            "invalid_grant" to R.string.login_user_password_error)
        for ((error, message) in errors) {
            answer("""{"code":200}""")
            answer("""{"error":"$error"}""", 400)
            a.click(R.id.stb_login)
            request(); request()
            assertEquals(error, a.getString(message), ShadowToast.getTextOfLatestToast())
        }
        assertTrue(a.findViewById<TextView>(R.id.tv_error).isShown)
        assertEquals(null, nextScreen(a))

        answer("""{"code":11,"object":{"usercenterUrl":"UC","id":"7"}}""")
        a.click(R.id.stb_login)
        request()
        assertTrue(nextUrl(a).startsWith("https://account.example/bindPhone.html?belongto=UC&userId=7&source=mpmMobile"))
        answer("""{"code":12,"object":{"usercenterUrl":"UC","mobile":"138"}}""")
        a.click(R.id.stb_login)
        request()
        assertTrue(nextUrl(a).startsWith("https://account.example/firstLogin.html?belongto=UC&phone=138&source=mpmMobile"))
    }
}
