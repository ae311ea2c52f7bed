/*
 * Builds a text bubble in code at construction time. It is a vertical LinearLayout placed below
 * the layout's connector view, holding an optional quote section above a content section filled
 * from one of two merge layouts. Three companion factories pick the outer layout and the
 * withStatus and withReply flags. Views found in init are kept in fields, so render only binds
 * data: the text with its fallbacks, time, status, the hidden edited marker and, when there is
 * one, the quote. Taps go to the inline form or to failed-message handling; long presses on text,
 * content and quote go to onLongPress.
 */
package com.zoho.livechat.android.ui.adapters.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zoho.livechat.android.R
import com.zoho.livechat.android.databinding.SiqItemMessageTextBinding
import com.zoho.livechat.android.databinding.SiqItemMessageTextMergeLayoutBinding
import com.zoho.livechat.android.databinding.SiqItemMessageTextWithReplyBinding
import com.zoho.livechat.android.databinding.SiqItemMessageTextWithStatusBinding
import com.zoho.livechat.android.databinding.SiqItemMessageTextWithStatusMergeLayoutBinding
import com.zoho.livechat.android.databinding.SiqItemRepliedMessageBinding
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.getTextForEditRepliedMessageView
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * A text message in a bubble: without status (messages on the left, SiqItemMessageText), with its
 * sending status (the visitor's, SiqItemMessageTextWithStatus), or with the quote of the message it
 * replies to (SiqItemMessageTextWithReply). The bubble is built inside the row below its connector
 * view, from the merge layouts of the text and of the quote.
 */
internal class MessageTextViewHolder private constructor(
    root: ConstraintLayout,
    connectorView: View,
    withStatus: Boolean,
    withReply: Boolean,
    itemClickListener: MessagesItemClickListener?
) : MessagesBaseViewHolder(root, itemClickListener) {

    /**
     * generateViewId gives the bubble an id that ConstraintLayout can position. Padding is 10 dp
     * at the sides and 6 dp at top and bottom.
     */
    private val bubble = LinearLayout(root.context).apply {
        id = View.generateViewId()
        orientation = LinearLayout.VERTICAL
        val horizontal = dp(10)
        val vertical = dp(6)
        setPadding(horizontal, vertical, horizontal, vertical)
    }
    /**
     * Null unless the holder was built with withReply. repliedBinding and quoteLayout are set or
     * cleared together.
     */
    private val repliedBinding: SiqItemRepliedMessageBinding?
    private val quoteLayout: ConstraintLayout?
    private val textView: TextView
    private val timeView: TextView
    /**
     * Null in the plain variant, whose merge layout has no status icon or edited view; render
     * skips them with ?.let.
     */
    private val statusIcon: ImageView?
    private val editedView: TextView?

    init {
        // The bubble hangs below connectorView, constrained only to the parent's start edge, with
        // 3 dp above and below.
        root.addView(bubble, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topToBottom = connectorView.id
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            topMargin = dp(3)
            bottomMargin = dp(3)
        })
        val inflater = LayoutInflater.from(root.context)
        if (withReply) {
            quoteLayout = ConstraintLayout(root.context).apply { id = View.generateViewId() }
            bubble.addView(quoteLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = dp(4)
            })
            repliedBinding = SiqItemRepliedMessageBinding.inflate(inflater, quoteLayout)
            quoteLayout.setOnClickListener { message?.let { itemClickListener?.onRepliedBackgroundClick(it) } }
            quoteLayout.setOnLongClickListener { onLongPress() }
        } else {
            quoteLayout = null
            repliedBinding = null
        }
        val contentLayout = ConstraintLayout(root.context).apply { id = View.generateViewId() }
        bubble.addView(contentLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // A reply holder uses the status layout even if withStatus were false, so withReply alone
        // still yields a status icon and an edited view.
        if (withStatus || withReply) {
            // A merge layout's binding inflates straight into contentLayout, so its children
            // become contentLayout's own children.
            val textBinding = SiqItemMessageTextWithStatusMergeLayoutBinding.inflate(inflater, contentLayout)
            textView = textBinding.siqMessageText
            timeView = textBinding.siqMessageTimeTextView
            statusIcon = textBinding.siqMessageStatusIcon
            editedView = textBinding.siqMessageEdited
        } else {
            val textBinding = SiqItemMessageTextMergeLayoutBinding.inflate(inflater, contentLayout)
            textView = textBinding.siqMessageText
            timeView = textBinding.siqMessageTimeTextView
            statusIcon = null
            editedView = null
        }
        // The bubble, not the root, is handed to setInnerViewGroup.
        setInnerViewGroup(bubble)
        contentLayout.setOnLongClickListener { onLongPress() }
        textView.setOnLongClickListener { onLongPress() }
        // contentLayout needs its own click listener: its long-click listener makes it consume
        // touches, so a tap on it would not reach the bubble.
        bubble.setOnClickListener { onBubbleClick() }
        contentLayout.setOnClickListener { onBubbleClick() }
    }

    override fun getTextMessageView(): TextView = textView

    /** A tap on the inline form message opens the pre-chat form; on a failed message it retries. */
    private fun onBubbleClick() {
        // An inline form message opens the form whatever its status. Any other type goes to
        // onFailedBubbleClick.
        if (message?.messageType == Message.Type.InlineForm) itemClickListener?.onInlineForm() else onFailedBubbleClick()
    }

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        applyBubbleBackground(bubble)
        // maxWidth is recomputed on every bind, because the maximum comes from maxBubbleWidth each
        // time.
        textView.maxWidth = maxBubbleWidth()
        // Source order: a string resource id, then content, comment and the display card's
        // description. runCatching turns a resource id that cannot be resolved into null, so the
        // next source is used.
        val text = message.stringResourceId?.let { runCatching { itemView.context.getString(it) }.getOrNull() }
            ?: message.content ?: message.comment ?: message.meta?.displayCard?.description
        MessagesAdapter.setFormattedTextToTextView(textView, text, message, isLeft)
        timeView.text = timeText(message)
        timeView.setTextColor(timeColor())
        statusIcon?.let { bindStatusIcon(it, message) }
        // The edited marker is always hidden, but it still takes the time colour of the current
        // side.
        editedView?.let {
            it.visibility = View.GONE
            it.setTextColor(timeColor())
        }
        repliedBinding?.let { bindQuote(it, message.replyTo) }
    }

    private fun bindQuote(binding: SiqItemRepliedMessageBinding, replyTo: Message?) {
        val context = itemView.context
        // The quote's background colour depends on the side, so it is set again on every bind.
        binding.repliedMessageBackground.setBackgroundColor(
            ContextCompat.getColor(context, if (isLeft) R.color.siq_adapter_quote_background_left else R.color.siq_adapter_quote_background_right)
        )
        binding.textViewRepliedMessageSenderName.setTextColor(textColor())
        binding.textViewRepliedMessage.setTextColor(textColor())
        binding.textViewRepliedMessage.maxWidth = maxBubbleWidth()
        // A missing quoted message clears all quote views, so a recycled row does not keep an
        // earlier quote.
        if (replyTo == null) {
            binding.textViewRepliedMessageSenderName.text = null
            binding.textViewRepliedMessage.text = null
            binding.imageRepliedAttachmentType.visibility = View.GONE
            return
        }
        // "You" is shown only when sender is non-null and equals the anonymous id; the null check
        // keeps a null sender from matching a null id.
        binding.textViewRepliedMessageSenderName.text =
            if (replyTo.sender != null && replyTo.sender == LiveChatUtil.getAnnonID()) context.getString(R.string.siq_adapter_you)
            else replyTo.displayName?.toString() ?: replyTo.senderName.orEmpty()
        binding.textViewRepliedMessage.text = replyTo.getTextForEditRepliedMessageView(binding.textViewRepliedMessage.textSize)
        // Images and videos share the image icon. Types without a mapping hide the icon.
        val attachmentIcon = when (replyTo.messageType) {
            Message.Type.Image, Message.Type.Video -> R.drawable.siq_adapter_image_placeholder
            Message.Type.Audio -> R.drawable.siq_adapter_play
            Message.Type.File -> R.drawable.siq_adapter_file
            else -> null
        }
        if (attachmentIcon != null) {
            binding.imageRepliedAttachmentType.setImageResource(attachmentIcon)
            binding.imageRepliedAttachmentType.visibility = View.VISIBLE
        } else {
            binding.imageRepliedAttachmentType.visibility = View.GONE
        }
    }

    private fun dp(value: Int): Int = (value * itemView.resources.displayMetrics.density).toInt()

    companion object {
        /** A message on the left: text and time. */
        fun createPlain(parent: ViewGroup, itemClickListener: MessagesItemClickListener?): MessageTextViewHolder {
            val binding = SiqItemMessageTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return MessageTextViewHolder(binding.root, binding.connectorView, withStatus = false, withReply = false, itemClickListener)
        }

        /** The visitor's message: text, time and sending status. */
        fun createWithStatus(parent: ViewGroup, itemClickListener: MessagesItemClickListener?): MessageTextViewHolder {
            val binding = SiqItemMessageTextWithStatusBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            binding.siqSystemGeneratedIndicationIcon.visibility = View.GONE
            return MessageTextViewHolder(binding.root, binding.connectorView, withStatus = true, withReply = false, itemClickListener)
        }

        /** A message that replies to another, with the quote above its text. */
        fun createWithReply(parent: ViewGroup, itemClickListener: MessagesItemClickListener?): MessageTextViewHolder {
            val binding = SiqItemMessageTextWithReplyBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            binding.siqSystemGeneratedIndicationIcon.visibility = View.GONE
            return MessageTextViewHolder(binding.root, binding.connectorView, withStatus = true, withReply = true, itemClickListener)
        }
    }
}
