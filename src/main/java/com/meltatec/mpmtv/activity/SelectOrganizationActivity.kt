/*
 * Shows the web page whose URL arrives in the "webUrl" intent extra, with a title bar driven by
 * that page. initData hooks the X5WebView to the title view and loads the URL. It then sets up a
 * back control that steps through web history before falling back to the login screen. It replaces
 * the web view's client to keep the title current, to show an offline panel when a page starts
 * without network, and to switch the panel image on an HTTP 404. The hardware Back key ignores web
 * history and always opens the login screen, and the retry button reloads the current page.
 */
package com.meltatec.mpmtv.activity

import android.content.Intent
import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.meltatec.mpmtv.R
import com.meltatec.mpmtv.base.BaseActivity
import com.meltatec.mpmtv.utlis.NetworkUtils
import com.meltatec.mpmtv.view.CrowView
import com.meltatec.mpmtv.view.StateButton
import com.meltatec.mpmtv.view.X5WebView
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebViewClient
import app.util.ActivityUtils
import app.util.StatusBarUtils

class SelectOrganizationActivity : BaseActivity(), X5WebView.WebViewCallback {

    /**
     * URL this screen was opened with; it is kept only so it can be loaded once in initData.
     */
    private var webUrl : String = ""

    override fun initData() {

        findViewById<X5WebView>(R.id.webView).setCallBack(this)
        findViewById<X5WebView>(R.id.webView).setTvTitle(findViewById<TextView>(R.id.tv_title))
        findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        // Both the extras and the "webUrl" key must be present, or the !! operators throw;
        // StartActivity provides the key in the bundle it passes to launchActivity.
        webUrl = intent.extras!!.getString("webUrl")!!
        findViewById<X5WebView>(R.id.webView).loadUrl(webUrl)
        StatusBarUtils.setColor(this, R.color.status_text)
        StatusBarUtils.setLightMode(this, true, false)
        // The on-screen back control goes back one page while the web view has history, and opens
        // LoginActivity only from the first page.
        findViewById<CrowView>(R.id.iv_back).setOnItemSelectListener {
            if (findViewById<X5WebView>(R.id.webView).canGoBack())
                findViewById<X5WebView>(R.id.webView).goBack()
            else{
                ActivityUtils.launchActivity(this@SelectOrganizationActivity, LoginActivity::class.java)
            }
        }
        // Setting a new client here replaces any client the web view had, so the title, offline
        // and 404 handling below are the ones in effect.
        findViewById<com.tencent.smtt.sdk.WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: com.tencent.smtt.sdk.WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The title is copied only when it doesn't contain the page URL, so a title that
                // embeds the address is kept out of the bar; a null view throws at the !!.
                if (!view!!.title.contains(view.url)) {
                    findViewById<TextView>(R.id.tv_title).text = view.title
                }
            }

            override fun onPageStarted(view: com.tencent.smtt.sdk.WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Connectivity is checked again at the start of every page, so loading a page once
                // the network is back hides the offline panel.
                if (NetworkUtils.isNetworkAvailable()) {
                    //可用
                    findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.GONE
                } else {
                    //不可用
                    findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_state).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_nonet, 0, 0)
                }
            }

            override fun onReceivedError(view: com.tencent.smtt.sdk.WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                println("errorCode = $errorCode")
            }

            override fun onReceivedHttpError(view: com.tencent.smtt.sdk.WebView?, request: WebResourceRequest?, error: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, error)
                // A 404 only swaps the tv_state image to the 404 picture; this method does not
                // change the panel's visibility.
                if (error!!.statusCode == 404) {
                    findViewById<TextView>(R.id.tv_state).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_404, 0, 0)
                }
            }
        }

        // Retry reloads whatever page the web view currently holds, not necessarily the starting
        // URL.
        findViewById<StateButton>(R.id.stb_retry).setOnClickListener {
            findViewById<X5WebView>(R.id.webView).reload()
        }
    }

    /**
     * Back from the keyboard or remote opens LoginActivity and consumes the event, unlike the
     * on-screen back control, which walks web history first.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                ActivityUtils.launchActivity(this, LoginActivity::class.java)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initViews() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_organization
    }
}
