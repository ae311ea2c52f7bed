package com.zoho.livechat.android.ui.adapters.viewholder

import android.animation.ValueAnimator
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ktx.formattedTime

/**
 * The common part of every message row: it keeps the bound message, works out whether the message
 * is shown on the left (operator and bot) or the right (the visitor), aligns the row's content to
 * that side and reports a long press on the row to the listener.
 *
 * The content that is aligned is the view group given to [setInnerViewGroup]. When that group is the
 * row itself (a flat ConstraintLayout), its children are aligned instead.
 */
internal open class MessagesBaseViewHolder(
    itemView: View,
    protected val itemClickListener: MessagesItemClickListener?
) : RecyclerView.ViewHolder(itemView) {

    private var currentMessage: Message? = null

    /** The message bound last, or null before the first [render]. */
    val message: Message?
        get() = currentMessage

    /** The chat the row was rendered for. */
    protected var chat: SalesIQChat? = null
        private set

    /** True when the message is shown on the left, that is when it is not the visitor's own. */
    var isLeft: Boolean = true
        protected set

    private var innerViewGroup: ViewGroup? = null

    private var highlightAnimator: ValueAnimator? = null

    init {
        itemView.setOnLongClickListener { onLongPress() }
    }

    fun setMessage(message: Message) {
        currentMessage = message
    }

    /** The view group that holds the message's content and is aligned to the message's side. */
    fun setInnerViewGroup(viewGroup: ViewGroup) {
        innerViewGroup = viewGroup
        if (viewGroup !== itemView) {
            viewGroup.setOnLongClickListener { onLongPress() }
        }
    }

    /** The view that shows the message's text, when the row has one (by default the row's siq_message_text). */
    open fun getTextMessageView(): TextView? = itemView.findViewById(R.id.siq_message_text)

    /** Rows that offer no actions (info lines, typing) return false. */
    protected open fun canLongPress(): Boolean = true

    open fun render(chat: SalesIQChat?, message: Message) {
        this.chat = chat
        setMessage(message)
        isLeft = isLeftMessage(message)
        alignContent()
    }

    /** Reports a long press on the bound message; true when it was handed to the listener. */
    protected fun onLongPress(): Boolean {
        val boundMessage = currentMessage ?: return false
        if (!canLongPress() || itemClickListener == null) return false
        itemClickListener.onMessageLongClick(boundMessage)
        return true
    }

    /** Flashes the row's background so the message at [position] stands out for a moment. */
    fun highlightBackground(position: Int) {
        if (position != bindingAdapterPosition && bindingAdapterPosition != RecyclerView.NO_POSITION) return
        highlightAnimator?.cancel()
        val color = ContextCompat.getColor(itemView.context, R.color.siq_adapter_highlight)
        val alpha = android.graphics.Color.alpha(color)
        highlightAnimator = ValueAnimator.ofInt(alpha, 0).apply {
            duration = HIGHLIGHT_DURATION
            addUpdateListener {
                val value = it.animatedValue as Int
                itemView.setBackgroundColor((color and 0x00FFFFFF) or (value shl 24))
            }
            start()
        }
    }

    /** Aligns the content group (or, for a flat row, its children) to the message's side. */
    protected fun alignContent() {
        val group = innerViewGroup ?: return
        if (group === itemView && group is ConstraintLayout) {
            for (index in 0 until group.childCount) {
                alignInParent(group.getChildAt(index))
            }
        } else {
            alignInParent(group)
        }
    }

    private fun alignInParent(view: View) {
        val margin = DP_8
        when (val params = view.layoutParams) {
            is ConstraintLayout.LayoutParams -> {
                if (params.startToStart == ConstraintLayout.LayoutParams.UNSET && params.endToEnd == ConstraintLayout.LayoutParams.UNSET) return
                if (isLeft) {
                    params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    params.endToEnd = ConstraintLayout.LayoutParams.UNSET
                } else {
                    params.startToStart = ConstraintLayout.LayoutParams.UNSET
                    params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }
                params.marginStart = margin
                params.marginEnd = margin
                view.layoutParams = params
            }
            is FrameLayout.LayoutParams -> {
                params.gravity = (if (isLeft) Gravity.START else Gravity.END) or Gravity.CENTER_VERTICAL
                params.marginStart = margin
                params.marginEnd = margin
                view.layoutParams = params
            }
            is LinearLayout.LayoutParams -> {
                params.gravity = if (isLeft) Gravity.START else Gravity.END
                params.marginStart = margin
                params.marginEnd = margin
                view.layoutParams = params
            }
        }
    }

    /** Gives [view] a rounded bubble in the colour of the message's side. */
    protected fun applyBubbleBackground(view: View) {
        view.background = GradientDrawable().apply {
            cornerRadius = get_10DpInPixelsFloat()
            setColor(ContextCompat.getColor(view.context, if (isLeft) R.color.siq_adapter_bubble_left else R.color.siq_adapter_bubble_right))
        }
    }

    protected fun textColor(): Int =
        ContextCompat.getColor(itemView.context, if (isLeft) R.color.siq_adapter_text_left else R.color.siq_adapter_text_right)

    protected fun timeColor(): Int =
        ContextCompat.getColor(itemView.context, if (isLeft) R.color.siq_adapter_time_left else R.color.siq_adapter_time_right)

    /** The time shown under a message. */
    protected fun timeText(message: Message): String =
        message.formattedClientTime ?: (if (message.serverTime > 0) message.serverTime else message.clientTime).formattedTime()

    /**
     * Shows the sending state of the visitor's message in [statusIcon]; a failed message's icon
     * reports the tap to the listener. Rows on the left have no status.
     */
    protected fun bindStatusIcon(statusIcon: ImageView, message: Message) {
        if (isLeft) {
            statusIcon.visibility = View.GONE
            statusIcon.setOnClickListener(null)
            return
        }
        statusIcon.visibility = View.VISIBLE
        statusIcon.setImageResource(
            when (message.status) {
                Message.Status.Sending -> R.drawable.siq_adapter_status_sending
                Message.Status.Sent -> R.drawable.siq_adapter_status_sent
                Message.Status.Failure -> R.drawable.siq_adapter_status_failed
            }
        )
        if (message.status == Message.Status.Failure) {
            statusIcon.contentDescription = statusIcon.context.getString(R.string.siq_adapter_status_failed)
            statusIcon.setOnClickListener { onFailedMessageClick() }
        } else {
            statusIcon.contentDescription = null
            statusIcon.setOnClickListener(null)
            statusIcon.isClickable = false
        }
    }

    /** A failed reopen question asks to reopen again; any other failed message offers its actions. */
    protected fun onFailedMessageClick() {
        val boundMessage = currentMessage ?: return
        if (boundMessage.status != Message.Status.Failure) return
        if (boundMessage.messageType == Message.Type.ReopenQuestion) {
            itemClickListener?.onReopenClick(boundMessage.chatId, boundMessage.content.orEmpty(), boundMessage.id)
        } else {
            itemClickListener?.onMessageFailedIconClick(boundMessage, bindingAdapterPosition)
        }
    }

    /** A tap on a failed message's bubble sends it again. */
    protected fun onFailedBubbleClick(): Boolean {
        val boundMessage = currentMessage ?: return false
        if (boundMessage.status != Message.Status.Failure) return false
        if (boundMessage.messageType == Message.Type.ReopenQuestion) {
            onFailedMessageClick()
        } else {
            itemClickListener?.onRetry(boundMessage)
        }
        return true
    }

    /** The widest a bubble may be: three quarters of the chat window, or of the screen before it is measured. */
    protected fun maxBubbleWidth(): Int {
        val windowWidth = MessagesAdapter.chatWindowWidth.takeIf { it > 0 } ?: Resources.getSystem().displayMetrics.widthPixels
        return (windowWidth * 0.75f).toInt()
    }

    companion object {
        private const val HIGHLIGHT_DURATION = 1500L

        private val DP_8: Int
            get() = (8 * Resources.getSystem().displayMetrics.density).toInt()

        /** Ten density-independent pixels in pixels, the corner radius of the message cards. */
        @JvmStatic
        fun get_10DpInPixelsFloat(): Float = 10 * Resources.getSystem().displayMetrics.density

        /** A message is shown on the left unless the visitor sent it. */
        @JvmStatic
        internal fun isLeftMessage(message: Message): Boolean =
            message.isBot || message.sender == null || message.sender != LiveChatUtil.getAnnonID()
    }
}
