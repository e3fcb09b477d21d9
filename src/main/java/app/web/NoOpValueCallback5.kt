/*
 * A callback for evaluateJavascript that ignores the script's returned value.
 */
package app.web

import com.tencent.smtt.sdk.ValueCallback

/**
 * 默认忽略
 */
object NoOpValueCallback5 : ValueCallback<String> {
    override fun onReceiveValue(value: String) {

    }
}
