/*
 * A callback for evaluateJavascript that ignores whatever result comes back.
 */
package app.web

import com.tencent.smtt.sdk.ValueCallback

/**
 * 默认忽略
 */
object NoOpValueCallback7 : ValueCallback<String> {
    override fun onReceiveValue(value: String) {

    }
}
