/*
 * Shows one web page in an X5WebView and loads it only once the tab is both created and visible:
 * onActivityCreated sets needsLoad, and setUserVisibleHint then loads the URL stored under
 * PrefKeys.WAP_MY a single time and clears the flag. A WebViewClient shows or hides a no-network
 * panel, swaps the panel image on HTTP 404, cancels pages with certificate errors and tags crash
 * reports on load errors. Long-pressing an image asks for storage permission and then offers to
 * save it. refreshHomePage and loadPage let the host push data or a new URL into the page.
 */
package com.meltatec.mpmtv.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.util.DownloadHelper
import app.util.NotificationUtils
import app.util.PrefKeys
import app.util.SpUtils
import app.util.ToastUtils
import com.meltatec.mpmtv.R
import com.meltatec.mpmtv.activity.HomeActivity
import com.meltatec.mpmtv.utlis.NetworkUtils
import com.meltatec.mpmtv.view.StateButton
import com.meltatec.mpmtv.view.X5WebView
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import org.json.JSONObject

class MineFragment : Fragment() {

    private var needsLoad = false

    /**
     * Needs an existing instance to be called; the context argument is ignored and a plain new
     * fragment is returned.
     */
    fun newInstance(context: AppCompatActivity): MineFragment {
        var fragment = MineFragment()
        return fragment
    }

    fun refreshHomePage() {
        // Null until the view is created; in that case nothing is sent and pendingData is kept for
        // a later call.
        val webView = view?.findViewById<X5WebView>(R.id.webView)

        if (webView != null) {
            // Requires the host to be a HomeActivity, or the cast throws. JSONObject.quote turns
            // the data into a quoted, escaped script literal (a"b becomes "a\"b"), and clearing
            // pendingData afterwards delivers each value only once.
            if ((context as HomeActivity).pendingData != "") {
                webView.evaluateJavascript("javascript:homePageNeedRefresh(${JSONObject.quote((context as HomeActivity).pendingData)})", RefreshWithArgCallback())
                (context as HomeActivity).pendingData = ""
            } else {
                webView.evaluateJavascript("javascript:homePageNeedRefresh()", RefreshCallback())
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        needsLoad = true
        var  webView = requireView().findViewById<X5WebView>(R.id.webView)
        webView.webViewClient = object: WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The panel is hidden only if the network is up when the page finishes; an offline
                // finish leaves it as onPageStarted set it.
                if (NetworkUtils.isConnected()) {
                    var ll_not_network = this@MineFragment.view?.findViewById<LinearLayout>(R.id.ll_not_network)
                    ll_not_network?.visibility = View.GONE
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                if (!NetworkUtils.isConnected()){
                    var ll_not_network = requireView().findViewById<LinearLayout>(R.id.ll_not_network)
                    ll_not_network.visibility = View.VISIBLE
                    // The second argument is the top drawable, so the no-network image sits above
                    // the state text.
                    requireView().findViewById<TextView>(R.id.tv_state).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_nonet, 0, 0);
                }

            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // Only tags crash reports; the panel is left unchanged for this kind of error.
                CrashReport.setUserSceneTag(this@MineFragment.activity, 160484);                        //上报后的Crash会显示该标签
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Only a 404 changes the panel image; other status codes just set the crash tag,
                // and the panel's visibility is not touched here.
                val statusCode = errorResponse!!.statusCode
                CrashReport.setUserSceneTag(this@MineFragment.activity, 160484);                        //上报后的Crash会显示该标签
                if (404 == statusCode) {
                    requireView().findViewById<TextView>(R.id.tv_state).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_404, 0, 0)
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
                // 证书错误时取消加载
                handler!!.cancel()
                CrashReport.setUserSceneTag(this@MineFragment.activity, 160484);                        //上报后的Crash会显示该标签
            }
        }

        this.requireView().findViewById<StateButton>(R.id.stb_retry).setOnClickListener(View.OnClickListener {
            // Reloads whatever page the web view currently holds, rather than re-reading the
            // stored URL.
            this.requireView().findViewById<X5WebView>(R.id.webView).reload()
        })

        webView.setOnLongClickListener(object : View.OnLongClickListener {
            @SuppressLint("CheckResult")
            override fun onLongClick(view: View): Boolean {
                val webView = requireView().findViewById<X5WebView>(R.id.webView);
                // The hit test describes the element under the last touch; for the two image types
                // its extra holds the image URL that the dialog later saves.
                val hitTestResult: WebView.HitTestResult = webView.hitTestResult
                //如果是图片类型或者是带有图片链接的类型
                return if (hitTestResult.type == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // 弹出保存图片的对话框
                    RxPermissions(activity!!).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { permission: Permission ->
                        if (permission.granted) {
                            val builder: AlertDialog.Builder? = AlertDialog.Builder(this@MineFragment.activity)
                            builder?.setTitle("提示")
                            builder?.setMessage("保存图片到本地")
                            builder?.setPositiveButton("确认", DialogInterface.OnClickListener{dialog, which ->
                                var url = hitTestResult.extra
                                // The save runs on a new thread, off the main thread that delivers
                                // the dialog callback.
                                Thread(Runnable {DownloadHelper.saveImage(url)}).start()
                            })
                            builder?.setNegativeButton("取消", CancelClickListener())
                            val dialog: AlertDialog? = builder?.create()
                            dialog?.show()
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            ToastUtils.show("拒绝权限申请")
                        } else {
                            NotificationUtils.handlePermissionDenied(this@MineFragment.activity)
                        }
                    }
                    // Returns true to consume the long press on an image even before the
                    // permission reply arrives; false leaves other elements to default handling.
                    true
                } else {
                    false
                }
            }
        })
        // The tab shown first got its visibility hint before this point: load it now.
        if (userVisibleHint) setUserVisibleHint(true)
    }

    /**
     * Negative-button listener that lets the dialog close with no further action.
     */
    class CancelClickListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface?, which: Int) {
            //取消就不管啦，do nothing
        }
    }

    /**
     * Discards the value returned by homePageNeedRefresh(); RefreshWithArgCallback does the same
     * for the call that passes data.
     */
    class RefreshCallback : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
        }
    }

    class RefreshWithArgCallback : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Uses the fragment_message layout; every view id looked up in this class comes from it.
        val view = inflater.inflate(R.layout.fragment_message, container, false)
        return view
    }

    override fun onResume() {
        super.onResume()

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // A visibility hint that arrives before onActivityCreated (needsLoad still false) is
        // acted on at the end of onActivityCreated.
        if (needsLoad && userVisibleHint) {

            // The URL is the one stored under PrefKeys.WAP_MY.
            requireView().findViewById<X5WebView>(R.id.webView).loadUrl(SpUtils.getString(PrefKeys.WAP_MY))
            // Cleared so later visibility changes do not reload the page.
            needsLoad = false
        }
    }



     fun loadPage(myURL: String) {
        // Without a created view the URL is dropped, not queued.
        val webView = view?.findViewById<X5WebView>(R.id.webView)
        if (webView != null) {
            // The old page is told to reload before the new load starts, so the new load wins.
            webView.loadUrl("javascript:window.location.reload( true )")
            webView.loadUrl(myURL)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }
}
