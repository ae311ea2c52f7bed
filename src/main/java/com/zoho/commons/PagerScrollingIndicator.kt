/*
 * Draws one dot per page of a paged list, each in a 12dp cell, with the current page's dot dark
 * and the rest light. attachToRecyclerView reads the page count once and tracks the current page
 * through a scroll listener; later adapter changes show only after attaching again.
 */
package com.zoho.commons

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of dots under a paged list, one per page, the current page's dot filled. It follows the
 * list given to [attachToRecyclerView].
 */
class PagerScrollingIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    private val density = context.resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var dotCount: Int = 0
        private set

    var currentPosition: Int = 0
        private set

    /** Shows one dot per item of [recyclerView]'s adapter and moves the filled dot as the list scrolls. */
    fun attachToRecyclerView(recyclerView: RecyclerView) {
        dotCount = recyclerView.adapter?.itemCount ?: 0
        currentPosition = 0
        // This removes every scroll listener on the list, not only one added by an earlier attach.
        recyclerView.clearOnScrollListeners()
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only a page that is fully in view moves the dot, so it keeps its old place
                // mid-swipe; without a LinearLayoutManager it never moves.
                val position = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: RecyclerView.NO_POSITION
                if (position != RecyclerView.NO_POSITION && position != currentPosition) {
                    currentPosition = position
                    invalidate()
                }
            }
        })
        // Zero or one page hides the row.
        visibility = if (dotCount > 1) VISIBLE else GONE
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The measure specs are ignored: five dots at density 2 give 120 by 24 pixels.
        setMeasuredDimension((dotCount * 12 * density).toInt(), (12 * density).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (i in 0 until dotCount) {
            paint.color = if (i == currentPosition) Color.DKGRAY else Color.LTGRAY
            // Dot i is centred at (12i + 6)dp, so dot 2 sits at 30dp, with a 3dp radius.
            canvas.drawCircle((i * 12 + 6) * density, 6 * density, 3 * density, paint)
        }
    }
}
