/*
 * Drives ResetPasswordActivity while a LoginActivity is open under it. Covers phone number checks,
 * the SMS code request and its countdown timed by an RxJava TestScheduler, and form checks that
 * send nothing. Ends with the reset POST, after which the screen finishes and the login's user
 * field, saved user name and remember flag are cleared.
 */
package com.meltatec.mpmtv

import android.app.Activity
import android.widget.TextView
import app.util.PrefKeys
import app.util.SpUtils
import com.meltatec.mpmtv.activity.LoginActivity
import com.meltatec.mpmtv.activity.ResetPasswordActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Reset password: SMS code and countdown, the form's rules, the reset and its MessageEvent(200) to login. */
class ResetPasswordTest : AppTestBase() {
    private fun Activity.v(id: Int) = findViewById<TextView>(id)
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun smsCodeCountdownRulesAndResetClearLogin() {
        val clock = TestScheduler()
        // With the computation scheduler replaced, the countdown moves only when the test calls
        // triggerActions or advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // This reply goes to a request made before the SMS request, which the bare request() call
        // below discards.
        answer("{}")
        val login = launch<LoginActivity>().get()
        login.v(R.id.iv_user).text = "13800000000"
        SpUtils.putString(PrefKeys.USER_NAME, "n")
        SpUtils.putBoolean(PrefKeys.IS_USER_PASSWORD_CHECK, true)

        val r = launch<ResetPasswordActivity>().get()
        val send = r.v(R.id.stb_send_sms)
        // Seven digits are refused locally, with a toast and no request.
        r.v(R.id.et_phone).text = "1234567"
        send.performClick()
        assertEquals("请输入正确手机号", toast())
        // Spaces are stripped, so the request carries phone=13800000000.
        r.v(R.id.et_phone).text = "138 0000 0000"
        answer("""{"code":200,"message":"sent"}""")
        send.performClick()
        request()
        assertEquals("/usercenter/authenticate/phonecode?phone=13800000000", request().path)
        clock.triggerActions()
        // Right after the request the button shows 60 and is disabled.
        assertEquals("60 false", "${send.text} ${send.isEnabled}")
        // After 58 more seconds the button shows its label again and is enabled.
        clock.advanceTimeBy(58, TimeUnit.SECONDS)
        assertEquals("${r.getString(R.string.login_send_sms_code)} true", "${send.text} ${send.isEnabled}")

        r.v(R.id.stb_login).performClick()
        assertEquals(r.getString(R.string.login_please_sms_code), toast())
        r.v(R.id.et_sms_code).text = "1234"
        r.v(R.id.et_set_new_password).text = "abcdef"
        r.v(R.id.stb_login).performClick()
        // "abcdef" fails the new-password rule; "abc123", with letters and digits, passes below.
        assertEquals(r.getString(R.string.login_toast_new_password), toast())
        // Still two requests: the refused form attempts sent nothing.
        assertEquals(2, server.requestCount)

        r.v(R.id.et_set_new_password).text = "abc123"
        answer("""{"code":200}""")
        r.v(R.id.stb_login).performClick()
        val reset = request()
        assertEquals("/usercenter/authenticate/forgotPassword", reset.path)
        // The form fields are compared as a set because their order in the body is not fixed.
        assertEquals(setOf("phone=13800000000", "phoneCode=1234", "newPwd=abc123"), reset.body.readUtf8().split("&").toSet())
        idle()
        assertTrue(r.isFinishing)
        // The concatenation is empty only if both the login's user field and USER_NAME are empty.
        assertEquals("", login.v(R.id.iv_user).text.toString() + SpUtils.getString(PrefKeys.USER_NAME))
        assertTrue(!SpUtils.getBoolean(PrefKeys.IS_USER_PASSWORD_CHECK, true))
    }
}
