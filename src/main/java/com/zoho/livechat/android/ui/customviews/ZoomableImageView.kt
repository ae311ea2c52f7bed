package com.zoho.livechat.android.ui.customviews

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that zooms with a pinch (1x to [MAX_SCALE]x) and pans while zoomed; a double tap
 * zooms back out. While zoomed it keeps the touches from its parent (a pager), so a swipe pans the
 * image instead of turning the page. A single tap is a click. [restrictZoom] turns zooming off.
 */
class ZoomableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {
    private var zoomRestricted = false
    private var lastX = 0f
    private var lastY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomTo(scaleX * detector.scaleFactor)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = performClick()

        override fun onDoubleTap(e: MotionEvent): Boolean {
            zoomTo(1f)
            return true
        }
    })

    /** true: the image stays at its fitted size (pinches do nothing, any zoom is undone). */
    fun restrictZoom(restrict: Boolean) {
        zoomRestricted = restrict
        if (restrict) zoomTo(1f)
    }

    private fun zoomTo(scale: Float) {
        val clamped = scale.coerceIn(1f, MAX_SCALE)
        scaleX = clamped
        scaleY = clamped
        panBy(0f, 0f)
    }

    /** Moves the zoomed image, never beyond its edges; at 1x it stays centred. */
    private fun panBy(dx: Float, dy: Float) {
        val maxX = width * (scaleX - 1f) / 2f
        val maxY = height * (scaleY - 1f) / 2f
        translationX = (translationX + dx).coerceIn(-maxX, maxX)
        translationY = (translationY + dy).coerceIn(-maxY, maxY)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        if (zoomRestricted) return true
        scaleDetector.onTouchEvent(event)
        // Raw coordinates: the view's own ones move with its translation.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                if (!scaleDetector.isInProgress && scaleX > 1f) panBy(event.rawX - lastX, event.rawY - lastY)
                lastX = event.rawX
                lastY = event.rawY
            }
        }
        parent?.requestDisallowInterceptTouchEvent(scaleX > 1f || event.pointerCount > 1)
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    companion object {
        const val MAX_SCALE = 4f
    }
}
