/*
 * Screen for resetting a forgotten password with an SMS code. Tapping the send button cleans and
 * validates the typed phone number, stores it in phone and requests a code; a successful reply
 * starts a countdown that keeps the button disabled. Tapping the submit button checks the code and
 * new password fields, then modifyPassword sends the stored phone, the code and the password to
 * the forgotpwd endpoint. Both requests pass a language derived from the morelang preference, and
 * a successful reset posts MessageEvent(200) on EventBus and closes the screen.
 */
package com.meltatec.mpmtv.activity

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.meltatec.mpmtv.R
import com.meltatec.mpmtv.base.BaseActivity
import com.meltatec.mpmtv.base.BaseObserver
import com.meltatec.mpmtv.model.BaseModels

import app.api.ApiClient
import app.api.RxHelper
import app.event.MessageEvent
import app.util.InputTextWatcher
import app.util.LanguageUtils
import app.util.ValidateUtils
import app.util.SpUtils
import app.util.StringUtils
import app.util.ToastUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import kotlinx.android.synthetic.main.activity_reset_or_change_password.*

import org.greenrobot.eventbus.EventBus

import java.util.concurrent.TimeUnit

class ResetPasswordActivity : BaseActivity(), View.OnClickListener {
    private var passwordVisible = false

    /**
     * Set once the password rule error is displayed, so repeated invalid submits neither rebuild
     * it nor toast again; a valid submit clears it.
     */
    private var normHintShown = false
    /**
     * Phone number captured when an SMS code was requested; modifyPassword sends this value, not
     * whatever the field holds at submit time.
     */
    private var phone = ""

    override fun initViews() {}

    override fun getLayoutId(): Int = R.layout.activity_reset_or_change_password

    override fun initData() {
        findViewById<TextView>(R.id.tv_phone).text = StringUtils.getString(R.string.login_bind_phone_number)

        findViewById<TextView>(R.id.tv_change_password).text = StringUtils.getString(R.string.login_reset_password)


        // Only the first string gets the grey span, ending at its length; the go-login part keeps
        // the view's own color.
        val returnLoginText = SpannableStringBuilder().apply {
            append(StringUtils.getString(R.string.login_account_login))
            append(StringUtils.getString(R.string.login_go_login))
            setSpan(ForegroundColorSpan(ContextCompat.getColor(this@ResetPasswordActivity, R.color.zcccccc)), 0, StringUtils.getString(R.string.login_account_login).length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }

        findViewById<TextView>(R.id.tv_return_login).text = returnLoginText

        findViewById<TextView>(R.id.tv_return_login).setOnClickListener(this)

        val clickableIds = arrayOf(
                R.id.stb_send_sms,
                R.id.stb_login,
                R.id.iv_password_yes,
                R.id.iv_remove_phone,
                R.id.iv_back,
        )


        clickableIds.forEach {
            findViewById<View>(it).setOnClickListener(this)
        }

        findViewById<EditText>(R.id.et_phone).addTextChangedListener(
                object : InputTextWatcher(et_phone, 5, iv_remove_phone) {

                }
        )

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    fun getPhone(): String {
        return this.phone
    }


    fun modifyPassword() {
        val languageParam = SpUtils.getString("morelang")
        // chinese gives zh_CN and english gives en; system or an unset value follows the device
        // language (one containing zh gives zh_CN, otherwise en); any other value gives zh_CN.
        val language = when (languageParam) {
            "chinese" -> "zh_CN"
            "english" -> "en"
            "system", "" -> if (LanguageUtils.getSystemLanguage(this).contains("zh")) "zh_CN" else "en"
            else -> "zh_CN"
        }
        // The SMS code and new password are read inside concatMap, when the chain is subscribed,
        // and both are trimmed here even though onClick checked the untrimmed text.
        Observable.just(ModifyPasswordParams()).concatMap { paramsMap ->
            paramsMap["phone"] = getPhone()

            val phoneCode = findViewById<AppCompatEditText>(R.id.et_sms_code).text.toString().trim()
            paramsMap["phoneCode"] = phoneCode

            val newPassword = findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString().trim()
            paramsMap["newPwd"] = newPassword
            ApiClient.getInstance().apiService.forgotpwd(language, paramsMap)
        }.compose(RxHelper.bindToLifecycle(this)).subscribe(object :
                BaseObserver<BaseModels<Any>>(
                        disposables
                ) {
            override fun onSuccess(data: BaseModels<Any>) {
                // Only code 200 counts as success; any other code shows the server message and
                // keeps the screen open.
                if (data.code == 200) {
                    ToastUtils.showShort("重置成功")
                    EventBus.getDefault().post(MessageEvent(200))
                    finish()

                } else {
                    ToastUtils.showShort(data.message)
                }
            }

            override fun onFailure(message: String) {
                ToastUtils.showShort(message)
            }

        })
    }


    /**
     * Builds the rule text plus a trailing space and puts the error icon as an ImageSpan over one
     * character at the index equal to tv_norm_content's current text length; when the view still
     * shows the plain rule text, that index is the added space, e.g. a 20-character rule puts the
     * icon at index 20, covering the space.
     */
    fun showNormError() {
        // 加载图像资源
        val content = StringUtils.getString(R.string.login_password_norm_content) + " "
        val string = SpannableString(content)
        val drawable: Drawable = ContextCompat.getDrawable(this, R.drawable.ic_error)!!
        // ImageSpan draws nothing without bounds; the intrinsic size keeps the icon at its natural
        // dimensions.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val imageSpan = ImageSpan(drawable)
        string.setSpan(imageSpan, findViewById<TextView>(R.id.tv_norm_content).text.length, findViewById<TextView>(R.id.tv_norm_content).text.length + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_norm_content).setTextColor(ContextCompat.getColor(this@ResetPasswordActivity, R.color.zfc3d3d))

        findViewById<TextView>(R.id.tv_norm_content).text = string
    }

    fun sendSmsCode() {
        val languageParam = SpUtils.getString("morelang")
        val language = when (languageParam) {
            "chinese" -> "zh_CN"
            "english" -> "en"
            "system", "" -> if (LanguageUtils.getSystemLanguage(this).contains("zh")) "zh_CN" else "en"
            else -> "zh_CN"
        }
        // Relies on phone having been set by onClick beforehand. Only code 200 starts the
        // countdown, but the server message is shown in every case.
        ApiClient.getInstance().apiService.getPhoneCode(language, phone)
                .compose(RxHelper.bindToLifecycle(this))
                .subscribe(object : BaseObserver<BaseModels<Any>>(
                        disposables
                ) {
                    override fun onSuccess(data: BaseModels<Any>) {
                        if (data.code == 200) {
                            startCountdown()
                        }
                        ToastUtils.showShort(data.message)
                    }

                    override fun onFailure(message: String) {
                        ToastUtils.showShort(message)
                    }

                })
    }

    /**
     * Turns the elapsed tick count into seconds left: with start 60, tick 0 gives 60 and tick 58
     * gives 2.
     */
    class CountdownMapper(private val start: Long) : Function<Long, Long> {
        fun remaining(value: Long): Long = start - value

        override fun apply(t: Long): Long = remaining(t)
    }


    fun startCountdown() {
        // take(59) emits ticks 0 through 58, so the button shows 60 down to 2, then onComplete
        // re-enables it with its normal label. observeOn moves the ticks from interval's
        // background scheduler to the main thread so the button can be updated, and the
        // subscription joins disposables.
        Observable.interval(0, 1, TimeUnit.SECONDS).take(59)
                .map(CountdownMapper(60)).observeOn(
                        AndroidSchedulers.mainThread()).doOnSubscribe(
                        Consumer<Disposable> { stb_send_sms.isEnabled = false }).subscribe(
                        object : Observer<Long> {

                            override fun onSubscribe(d: Disposable) {
                                disposables.addAll(d)
                            }

                            override fun onNext(t: Long) {
                                stb_send_sms.text = t.toString()
                            }

                            override fun onError(e: Throwable) {

                            }

                            override fun onComplete() {
                                stb_send_sms.isEnabled = true
                                stb_send_sms.text = StringUtils.getString(R.string.login_send_sms_code)
                            }
                        })


    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_remove_phone -> {
                et_phone.setText("")
                iv_remove_phone.visibility = View.GONE
            }
            R.id.iv_password_yes -> {
                // Switches between plain and masked text; the icon's selected state mirrors
                // passwordVisible.
                if (!passwordVisible) {
                    passwordVisible = true
                    iv_password_yes.isSelected = true
                    et_set_new_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    passwordVisible = false
                    iv_password_yes.isSelected = false
                    et_set_new_password.transformationMethod = PasswordTransformationMethod.getInstance()
                }

                // Puts the cursor back at the end of the text after the transformation method
                // changes.
                et_set_new_password.setSelection(et_set_new_password.text.toString().length)
            }
            R.id.iv_back -> {
                finish()
            }
            // Return-to-login closes this screen just like the back icon.
            R.id.tv_return_login -> {
                finish()
            }
            R.id.stb_send_sms -> {
                // The cleaned number is stored in phone even when validation fails; sendSmsCode
                // and later modifyPassword read that field.
                phone = et_phone.text.toString()
                phone = phone.trim()

                phone = ValidateUtils.removeSpaces(phone)

                // 判断为不能为空, 且为合法的手机号码.
                if (!StringUtils.isEmpty(phone) && ValidateUtils.isPhoneNumber(phone)) {
                    sendSmsCode()
                } else {
                    ToastUtils.showShort("请输入正确手机号")
                }
            }
            R.id.stb_login -> {
                val password = et_set_new_password.text.toString()
                // The SMS code is checked first, so an empty code is reported before any password
                // problem.
                val isEmptyVCode = et_sms_code.text.toString().isEmpty()

                if (isEmptyVCode) {
                    ToastUtils.showShort(R.string.login_please_sms_code)
                    return
                }

                if (!StringUtils.isEmpty(password)) {
                    // A valid password restores the rule hint to its grey text and icon, clears
                    // normHintShown and submits.
                    if (ValidateUtils.isValidPassword(password)) {
                        iv_norm.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_norm_content).setTextColor(ContextCompat.getColor(this@ResetPasswordActivity, R.color.zcccccc))
                        findViewById<TextView>(R.id.tv_norm_content).text = StringUtils.getString(R.string.login_password_norm_content)
                        normHintShown = false
                        modifyPassword()
                    } else {
                        // While normHintShown is set, further invalid submits change nothing on
                        // screen.
                        if (!normHintShown) {
                            iv_norm.visibility = View.GONE
                            showNormError()
                            ToastUtils.showShort(R.string.login_toast_new_password)
                            normHintShown = true
                        }
                    }

                } else {
                    ToastUtils.showShort(R.string.login_please_new_password)
                }
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
