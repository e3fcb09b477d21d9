/*
 * Shows the "webUrl" extra in an X5WebView, full screen.
 */
package com.meltatec.mpmtv.activity

import com.meltatec.mpmtv.R
import com.meltatec.mpmtv.base.BaseActivity
import com.meltatec.mpmtv.view.X5WebView

/**
 * The TV cloud screen: the "webUrl" extra, full screen.
 */
class TVWebViewActivity : BaseActivity() {

    init {
        // Runs during construction, before any lifecycle callback.
        setFullScreen(true)
    }

    override fun getLayoutId(): Int = R.layout.activity_tv_web_view

    override fun initViews() {
    }

    override fun initData() {
        // A missing extra loads an empty URL.
        findViewById<X5WebView>(R.id.webView).loadUrl(intent.getStringExtra("webUrl") ?: "")
    }
}
