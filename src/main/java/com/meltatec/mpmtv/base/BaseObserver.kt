package com.meltatec.mpmtv.base

import app.util.ToastUtils
import com.google.gson.JsonParseException
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.json.JSONException
import retrofit2.HttpException
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.text.ParseException

/**
 * Subscribes a server call: onNext goes to onSuccess; an HTTP error's body goes to onError(String)
 * and then onFailure(String); a transport or parse failure goes to onError(ExceptionReason).
 */
abstract class BaseObserver<T> : Observer<T> {

    /** When given, it holds the subscription (so the screen can dispose it). */
    private val disposables: CompositeDisposable?

    constructor() {
        disposables = null
    }

    constructor(disposables: CompositeDisposable) {
        this.disposables = disposables
    }

    enum class ExceptionReason {
        CONNECT_ERROR, CONNECT_TIMEOUT, BAD_NETWORK, PARSE_ERROR, UNKNOWN_ERROR
    }

    abstract fun onSuccess(t: T)

    override fun onSubscribe(d: Disposable) {
        disposables?.add(d)
    }

    override fun onNext(t: T) {
        onSuccess(t)
    }

    override fun onError(e: Throwable) {
        when (e) {
            is HttpException -> {
                val body = e.response()?.errorBody()?.string() ?: ""
                onError(body)
                onFailure(body)
            }
            is ConnectException, is UnknownHostException -> onError(ExceptionReason.CONNECT_ERROR)
            is InterruptedIOException -> onError(ExceptionReason.CONNECT_TIMEOUT)
            is JsonParseException, is JSONException, is ParseException -> onError(ExceptionReason.PARSE_ERROR)
            is IOException -> onError(ExceptionReason.BAD_NETWORK)
            else -> onError(ExceptionReason.UNKNOWN_ERROR)
        }
    }

    /** The HTTP error body (e.g. {"error": "invalid_grant"}). */
    open fun onError(msg: String) {}

    /** The same HTTP error body, for the screens that handle it under this name. */
    open fun onFailure(msg: String) {}

    open fun onError(reason: ExceptionReason) {
        ToastUtils.show(
                when (reason) {
                    ExceptionReason.CONNECT_ERROR -> "网络连接失败，请检查网络"
                    ExceptionReason.CONNECT_TIMEOUT -> "网络连接超时"
                    ExceptionReason.BAD_NETWORK -> "网络异常"
                    ExceptionReason.PARSE_ERROR -> "数据解析失败"
                    ExceptionReason.UNKNOWN_ERROR -> "未知错误"
                }
        )
    }

    override fun onComplete() {}
}
