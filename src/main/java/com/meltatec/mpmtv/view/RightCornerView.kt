package com.meltatec.mpmtv.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The right-corner menu button of a title bar (three dots), drawn dark, or light on a coloured
 * bar ([state] "changeRightCorner"). Its host decides what a tap does.
 */
class RightCornerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    companion object {
        /** "changeRightCorner" draws the dots light; anything else dark. Shared by every view. */
        @JvmStatic
        var state: String = ""
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    init {
        isClickable = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = if (state == "changeRightCorner") Color.WHITE else Color.DKGRAY
        val size = minOf(width, height).toFloat()
        val radius = size / 20f
        val gap = size / 6f
        val cx = width / 2f
        val cy = height / 2f
        for (i in -1..1) {
            canvas.drawCircle(cx + i * gap, cy, radius, paint)
        }
    }
}
