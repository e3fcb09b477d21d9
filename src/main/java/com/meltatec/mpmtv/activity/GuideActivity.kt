package com.meltatec.mpmtv.activity

import android.content.Intent
import android.widget.Button
import app.util.PrefKeys
import app.util.SpUtils
import com.meltatec.mpmtv.R
import com.meltatec.mpmtv.base.BaseActivity

/**
 * The first-run introduction. Its button marks the guide as seen and goes on to the login.
 */
class GuideActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_guide

    override fun initViews() {
        findViewById<Button>(R.id.btn_guide_start).setOnClickListener {
            SpUtils.putBoolean(PrefKeys.START_IS_FIRST, false)
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    override fun initData() {
    }
}
