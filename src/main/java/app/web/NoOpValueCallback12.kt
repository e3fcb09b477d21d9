/*
 * Passed to evaluateJavascript on error, and it discards the script's result.
 */
package app.web

import com.tencent.smtt.sdk.ValueCallback

/**
 * 默认忽略
 */
object NoOpValueCallback12 : ValueCallback<String> {
    override fun onReceiveValue(value: String) {

    }
}
