package com.meltatec.mpmtv

import app.util.PrefKeys
import app.util.SpUtils
import com.amap.api.location.AMapLocationClient
import com.meltatec.mpmtv.base.BaseActivity
import com.meltatec.mpmtv.view.X5WebView

/**
 * The enterprise user's main screen: the page saved under PrefKeys.WEB_URL. It owns the location
 * client that the pages' location requests use.
 */
class MainActivity : BaseActivity() {

    lateinit var mLocationClient: AMapLocationClient

    private val webView: X5WebView
        get() = findViewById(R.id.webView)

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initViews() {
        mLocationClient = AMapLocationClient(applicationContext)
    }

    override fun initData() {
        webView.loadUrl(SpUtils.getString(PrefKeys.WEB_URL))
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        mLocationClient.stopLocation()
        super.onDestroy()
    }
}
