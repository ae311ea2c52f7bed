package com.zoho.livechat.android.ui.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A determinate circular progress (of an upload or download): a faint full ring and an arc over it
 * from the top, clockwise, for [progress] out of [max].
 */
class CircularProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    var max: Int = 100
        set(value) {
            field = value.coerceAtLeast(1)
            invalidate()
        }

    var progress: Int = 0
        set(value) {
            field = value.coerceIn(0, max)
            invalidate()
        }

    /** The arc's colour; the ring under it is the same colour, faint. */
    var progressColor: Int = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    private val strokeWidth = 3f * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = strokeWidth / 2f
        bounds.set(paddingLeft + inset, paddingTop + inset, width - paddingRight - inset, height - paddingBottom - inset)
        paint.strokeWidth = strokeWidth
        paint.color = progressColor
        paint.alpha = 60
        canvas.drawOval(bounds, paint)
        paint.alpha = 255
        canvas.drawArc(bounds, -90f, 360f * progress / max, false, paint)
    }
}
