package com.zoho.livechat.android.modules.messages.ui.helpers

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.ui.adapters.viewholder.MessagesBaseViewHolder

/**
 * Swipe to reply: a message row that can be replied to follows the finger in [swipeDirs] for up to
 * a fifth of its width, springs back when let go, and a swipe past the threshold hands the message
 * to [listener]. Rows that cannot be replied to (not yet sent, info lines, typing, load more) do not
 * move. [dragDirs] is passed on as is (0 disables drag and drop).
 */
internal class MessagesRecyclerItemTouchHelper(
    dragDirs: Int,
    swipeDirs: Int,
    private val listener: SwipeListener
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    /** Told of the message whose row was swiped far enough. */
    fun interface SwipeListener {
        fun onMessageSwiped(message: Message)
    }

    private var swipedMessage: Message? = null

    private fun replyableMessage(viewHolder: RecyclerView.ViewHolder): Message? =
        (viewHolder as? MessagesBaseViewHolder)?.message?.takeIf { MessagesAdapter.canReplyTo(it) }

    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (replyableMessage(viewHolder) != null) super.getSwipeDirs(recyclerView, viewHolder) else 0

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    /** A swipe is never completed: the row springs back, so the swiped state is never reached. */
    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = Float.MAX_VALUE

    override fun getSwipeEscapeVelocity(defaultValue: Float): Float = Float.MAX_VALUE

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        replyableMessage(viewHolder)?.let { listener.onMessageSwiped(it) }
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            return
        }
        val limit = viewHolder.itemView.width / 5f
        val shownX = dX.coerceIn(-limit, limit)
        if (isCurrentlyActive) {
            // Remembered while the finger is past the limit; reported once when it lets go there.
            swipedMessage = if (kotlin.math.abs(dX) >= limit) replyableMessage(viewHolder) else null
        } else {
            swipedMessage?.let { listener.onMessageSwiped(it) }
            swipedMessage = null
        }
        super.onChildDraw(c, recyclerView, viewHolder, shownX, dY, actionState, isCurrentlyActive)
    }
}
