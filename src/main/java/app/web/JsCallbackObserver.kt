/*
 * Turns the result of an API call into a JavaScript call inside the bridge's WebView. The js cell
 * holds the callee expression. On a 200 result whose map holds both org id and token, the token is
 * saved to SharedPrefs and passed to js. Every other outcome, including both error paths, passes
 * the value held in tomain instead. Each path rewrites the shared js cell with the full call
 * before evaluating it.
 */
package app.web

import app.util.PrefKeys
import app.util.SharedPrefs
import app.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.meltatec.mpmtv.R
import com.meltatec.mpmtv.base.BaseObserver
import com.meltatec.mpmtv.model.BaseModels
import com.meltatec.mpmtv.model.WebModel
import com.meltatec.mpmtv.utlis.NetworkUtils
import com.tencent.smtt.sdk.WebView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref

class JsCallbackObserver(
        private val js: Ref.ObjectRef<String>,
        private val tomain: Ref.ObjectRef<String>,
        disposables: CompositeDisposable,
        private val jsCall: WebJsBridge,
        model: WebModel
) : BaseObserver<BaseModels<Any>>(disposables) {

    /**
     * Only warns when the device is offline. The request still runs, and d is not added to
     * disposables here.
     */
    override fun onSubscribe(d: Disposable) {

        if (!NetworkUtils.isConnected())
            ToastUtils.showToast(R.string.please_open_the_network)
    }

    override fun onSuccess(result: BaseModels<Any>) {
        // Gson deserializes a JSON object that is typed as Any into a LinkedTreeMap, so this check
        // picks out object payloads.
        if (200 == result.code&&result.datas is LinkedTreeMap<*, *>) {
            val entryListData = result.datas as LinkedTreeMap<String, String>
            val org_id = entryListData[PrefKeys.ORG_ID]
            val token = entryListData[PrefKeys.TOKEN]

            // Both keys must be present. A map holding only one of them takes the tomain branch.
            if (org_id!=null&&token!=null) {
                SharedPrefs.getInstance().putString(PrefKeys.TOKEN, token)

                js.element=js.element+"("+jsStringLiteral(token)+")"
                val view: WebView = jsCall.webView
                view.evaluateJavascript(js.element, NoOpValueCallback14)
            }else {
                ToastUtils.showToast(R.string.error_token_orgid_null)
                js.element=js.element+"("+jsStringLiteral(tomain.element)+")"
                val view: WebView = jsCall.webView
                view.evaluateJavascript(js.element,  NoOpValueCallback13)
            }

        } else {
            ToastUtils.showMessage(result.datas.toString())
            js.element=js.element+"("+jsStringLiteral(tomain.element)+")"
            val view: WebView = jsCall.webView
            view.evaluateJavascript(js.element,  NoOpValueCallback15)
        }
    }

    override fun onError(data: String) {
        ToastUtils.showMessage(data)
        js.element=js.element+"("+jsStringLiteral(tomain.element)+")"
        val view: WebView = jsCall.webView
        view.evaluateJavascript(js.element,  NoOpValueCallback12)
    }

    /**
     * The base error handling runs first, and then the page is still sent to tomain.
     */
    override fun onError(reason: BaseObserver.ExceptionReason) {
        super.onError(reason)
        js.element=js.element+"("+jsStringLiteral(tomain.element)+")"
        val view: WebView = jsCall.webView
        view.evaluateJavascript(js.element,  NoOpValueCallback16)
    }

    /**
     * Gson produces a quoted and escaped JSON string, which is also a valid JS string literal. For
     * example, abc becomes "abc", so a js value of cb becomes cb("abc").
     */
    private fun jsStringLiteral(value: String): String = Gson().toJson(value)
}
