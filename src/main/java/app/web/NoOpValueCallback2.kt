/*
 * A callback for evaluateJavascript results that ignores the returned value.
 */
package app.web

import com.tencent.smtt.sdk.ValueCallback

/**
 * 默认忽略
 */
object NoOpValueCallback2 : ValueCallback<String> {
    override fun onReceiveValue(value: String) {

    }
}
