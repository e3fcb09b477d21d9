/*
 * Passed to evaluateJavascript for a non-200 result, and it discards the result.
 */
package app.web

import com.tencent.smtt.sdk.ValueCallback

/**
 * 默认忽略
 */
object NoOpValueCallback15 : ValueCallback<String> {
    override fun onReceiveValue(value: String) {

    }
}
