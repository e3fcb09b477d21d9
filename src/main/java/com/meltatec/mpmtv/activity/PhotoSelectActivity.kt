package com.meltatec.mpmtv.activity

import android.net.Uri
import app.api.ApiClient
import app.api.RxHelper
import app.util.JsonUtils
import app.util.LanguageUtils
import app.util.SpUtils
import com.meltatec.mpmtv.base.BaseObserver
import com.meltatec.mpmtv.model.BaseModels
import com.meltatec.mpmtv.model.WebModel
import com.meltatec.mpmtv.networks.HashMapNull
import com.meltatec.mpmtv.view.X5WebView
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.net.URLConnection

/**
 * The upload step after photos are picked (EasyPhotos picks them): not a screen of its own, the
 * page's host calls it through [photoselect].
 */
class PhotoSelectActivity {

    /**
     * Uploads each file, in order, to ApiClient.uploadImgUrl with the saved orgId, memberId and
     * appCode, then answers the page's callback with a JSON array of what the server gave for each.
     */
    fun uploadImages(activity: WebViewActivity, paths: ArrayList<String>, webView: X5WebView, webModel: WebModel) {
        val lang = language(activity)
        val params = HashMapNull()
        params["orgId"] = SpUtils.getString("orgId")
        params["memberId"] = SpUtils.getString("memberId")
        params["appCode"] = SpUtils.getString("appCode")
        Observable.fromIterable(paths)
            .concatMap { path ->
                val file = File(if (path.startsWith("file:")) Uri.parse(path).path ?: "" else path)
                val type = MediaType.parse(URLConnection.guessContentTypeFromName(file.name) ?: "image/jpeg")
                val part = MultipartBody.Part.createFormData("file", file.name, RequestBody.create(type, file))
                ApiClient.getInstance().apiService.upLoadImg(lang, ApiClient.uploadImgUrl, part, params)
            }
            .compose(RxHelper.applySchedulers(activity))
            .subscribe(object : BaseObserver<BaseModels<*>?>() {
                private val answers = ArrayList<Any?>()

                override fun onSuccess(t: BaseModels<*>?) {
                    answers.add(t?.datas)
                }

                override fun onComplete() {
                    val js = webModel.callback + "(" + JsonUtils.toJson(answers, false) + ")"
                    webView.evaluateJavascript(js) { }
                }
            })
    }

    /** The "lang" header, as the other screens choose it from the saved language. */
    private fun language(activity: WebViewActivity): String = when (SpUtils.getString("morelang")) {
        "english" -> "en"
        "chinese" -> "zh_CN"
        else -> if (LanguageUtils.getSystemLanguage(activity).contains("zh")) "zh_CN" else "en"
    }

    companion object {
        @JvmField
        val photoselect = PhotoSelectActivity()
    }
}
