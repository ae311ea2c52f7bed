/*
 * Builds the row in code as a padded FrameLayout holding a centred, link-coloured label. A tap
 * passes the row's adapter position to the onClick given at creation.
 */
package com.zoho.livechat.android.ui.adapters.viewholder

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R

/**
 * The row that stands for messages not yet loaded (a null entry of the adapter's list); a tap asks
 * for the messages beyond the given neighbour message.
 */
internal class MessageLoadMoreViewHolder private constructor(
    root: FrameLayout,
    private val onClick: (position: Int) -> Unit
) : RecyclerView.ViewHolder(root) {

    init {
        // The position is read at tap time, so it reflects rows inserted above since the bind.
        // NO_POSITION, which the row reports when it has no current adapter position, is dropped
        // rather than passed on.
        root.setOnClickListener { bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let(onClick) }
    }

    companion object {
        fun create(parent: ViewGroup, onClick: (position: Int) -> Unit): MessageLoadMoreViewHolder {
            val context = parent.context
            val padding = (10 * context.resources.displayMetrics.density).toInt()
            val root = FrameLayout(context).apply {
                // Full width and wrapped height; the padding of 10 dp is 30 px at density 3.
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(padding, padding, padding, padding)
                addView(TextView(context).apply {
                    setText(R.string.siq_adapter_load_more)
                    setTextColor(ContextCompat.getColor(context, R.color.siq_adapter_link))
                }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            }
            return MessageLoadMoreViewHolder(root, onClick)
        }
    }
}
