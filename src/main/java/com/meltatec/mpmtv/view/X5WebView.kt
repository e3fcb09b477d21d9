package com.meltatec.mpmtv.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import app.web.WebJsBridge
import app.web.WifiLocationBridge
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

/**
 * The web view every screen uses: JavaScript and DOM storage on, and the two page bridges
 * registered on it, so a page reaches the app as `window.android.postMessage(json)` and
 * `window.wifiLocation.*`.
 */
class X5WebView : WebView {

    /** Marks a host of this view; it asks nothing of the host. */
    interface WebViewCallback

    private var callBack: WebViewCallback? = null
    private var tvTitle: TextView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        addJavascriptInterface(WebJsBridge(this), "android")
        addJavascriptInterface(WifiLocationBridge(context), "wifiLocation")
        webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A page without a title reports its address; that is not shown.
                if (title != null && view?.url?.contains(title) != true) {
                    tvTitle?.text = title
                }
            }
        }
    }

    fun setCallBack(callBack: WebViewCallback) {
        this.callBack = callBack
    }

    /** The page title is shown in [tvTitle] from now on. */
    fun setTvTitle(tvTitle: TextView) {
        this.tvTitle = tvTitle
    }
}
