/*
 * A callback for evaluateJavascript results that discards the returned value.
 */
package app.web

import com.tencent.smtt.sdk.ValueCallback

/**
 * 默认忽略
 */
object NoOpValueCallback6 : ValueCallback<String> {
    override fun onReceiveValue(value: String) {

    }
}
