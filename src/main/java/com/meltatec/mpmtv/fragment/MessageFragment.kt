package com.meltatec.mpmtv.fragment

import androidx.appcompat.app.AppCompatActivity
import app.util.PrefKeys

/**
 * The Message tab: the page saved under PrefKeys.WAP_MESSAGE.
 */
class MessageFragment : WebTabFragment() {

    override val pageKey: String
        get() = PrefKeys.WAP_MESSAGE

    fun newInstance(context: AppCompatActivity): MessageFragment {
        return MessageFragment()
    }

    /** Runs [js], a script handed on by another page or by the app, in this tab's page. */
    fun updateMessage(js: String) {
        webView?.evaluateJavascript(js, null)
    }
}
