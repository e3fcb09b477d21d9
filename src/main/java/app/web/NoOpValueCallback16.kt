/*
 * Passed to evaluateJavascript on exception errors, and it discards the result.
 */
package app.web

import com.tencent.smtt.sdk.ValueCallback

/**
 * 默认忽略
 */
object NoOpValueCallback16 : ValueCallback<String> {
    override fun onReceiveValue(value: String) {

    }
}
