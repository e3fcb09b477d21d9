package com.meltatec.mpmtv.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * A button whose background has a normal and a pressed colour.
 */
class StateButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {

    private var normalColor: Int? = null
    private var pressedColor: Int? = null

    fun setNormalBackgroundColor(color: Int) {
        normalColor = color
        updateBackground()
    }

    fun setPressedBackgroundColor(color: Int) {
        pressedColor = color
        updateBackground()
    }

    private fun updateBackground() {
        val normal = normalColor ?: return
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(pressedColor ?: normal))
        drawable.addState(intArrayOf(), ColorDrawable(normal))
        background = drawable
    }
}
