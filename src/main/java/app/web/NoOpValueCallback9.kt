/*
 * A callback for evaluateJavascript that discards the script's returned value.
 */
package app.web

import com.tencent.smtt.sdk.ValueCallback

/**
 * 默认忽略
 */
object NoOpValueCallback9 : ValueCallback<String> {
    override fun onReceiveValue(value: String) {

    }
}
