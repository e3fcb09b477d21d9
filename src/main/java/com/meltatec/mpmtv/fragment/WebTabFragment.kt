package com.meltatec.mpmtv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.util.SpUtils
import com.meltatec.mpmtv.R
import com.meltatec.mpmtv.view.StateButton
import com.meltatec.mpmtv.view.X5WebView

/**
 * A home-screen tab that shows one saved page (its URL stored under [pageKey]) in the X5WebView
 * of fragment_message. The page loads the first time the tab is visible, whichever of the
 * visibility hint and the view comes first.
 */
abstract class WebTabFragment : Fragment() {

    /** The preference key of this tab's page URL. */
    protected abstract val pageKey: String

    private var loaded = false

    protected val webView: X5WebView?
        get() = view?.findViewById(R.id.webView)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<StateButton>(R.id.stb_retry).setOnClickListener { webView?.reload() }
        loadIfVisible()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        loadIfVisible()
    }

    private fun loadIfVisible() {
        if (!loaded && userVisibleHint && view != null) {
            loadPage(SpUtils.getString(pageKey))
        }
    }

    /** Loads [url] in this tab; does nothing before the tab's view exists. */
    fun loadPage(url: String) {
        val webView = webView ?: return
        webView.loadUrl(url)
        loaded = true
    }

    /** Reloads the page, or loads the saved one if it was never loaded. */
    fun refresh() {
        if (loaded) {
            webView?.reload()
        } else {
            loadPage(SpUtils.getString(pageKey))
        }
    }
}
