/*
 * Passed to evaluateJavascript when the token or org id is missing, and it discards the result.
 */
package app.web

import com.tencent.smtt.sdk.ValueCallback

/**
 * 默认忽略
 */
object NoOpValueCallback13 : ValueCallback<String> {
    override fun onReceiveValue(value: String) {

    }
}
