/*
 * Passed to evaluateJavascript after a token is stored, and it discards the result.
 */
package app.web

import com.tencent.smtt.sdk.ValueCallback

/**
 * 默认忽略
 */
object NoOpValueCallback14 : ValueCallback<String> {
    override fun onReceiveValue(value: String) {

    }
}
