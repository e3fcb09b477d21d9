package com.meltatec.mpmtv.activity

import android.widget.TextView
import app.util.LocaleUtils
import app.util.SpUtils
import com.meltatec.mpmtv.R
import com.meltatec.mpmtv.base.BaseActivity

/**
 * The language picker: follow the system, Chinese or English. A choice is saved ("morelang" and
 * LocaleUtils' code 0/2/1), applied, and the login screen restarts in it.
 */
class MoreLanguageActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_more_language

    override fun initViews() {
        findViewById<TextView>(R.id.tv_language_system).setOnClickListener { choose("system", 0) }
        findViewById<TextView>(R.id.tv_language_chinese).setOnClickListener { choose("chinese", 2) }
        findViewById<TextView>(R.id.tv_language_english).setOnClickListener { choose("english", 1) }
    }

    override fun initData() {
    }

    private fun choose(moreLang: String, languageCode: Int) {
        SpUtils.putString("morelang", moreLang)
        LocaleUtils.saveLanguage(this, languageCode)
        LocaleUtils.setLocale(this, languageCode)
        LocaleUtils.restartForLanguage(this)
        finish()
    }
}
