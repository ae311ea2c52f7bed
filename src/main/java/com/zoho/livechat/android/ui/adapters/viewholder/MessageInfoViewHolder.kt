/*
 * Renders a centred info line and, for two meta actions, appends a tappable link label to it. init
 * anchors the message, line and date views to both parent edges and sets colours and padding once.
 * render builds the text from content or comment, picks the label and callback from meta.action,
 * and spans only the appended label. The date group is shown or hidden for each message.
 */
package com.zoho.livechat.android.ui.adapters.viewholder

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zoho.livechat.android.R
import com.zoho.livechat.android.databinding.SiqItemMsgInfoBinding
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener

/**
 * A centred info line (for example "the chat has ended"), with the date line when the message says
 * the date is shown. An info line whose meta action is [ACTION_EMAIL_TRANSCRIPT] or [ACTION_REOPEN]
 * ends with a link that reports onEmailTranscriptClick or onReopenClick.
 */
internal class MessageInfoViewHolder private constructor(
    private val binding: SiqItemMsgInfoBinding,
    itemClickListener: MessagesItemClickListener?
) : MessagesBaseViewHolder(binding.root, itemClickListener) {

    init {
        // Constraining each view to both parent edges centres it horizontally in the row.
        listOf(binding.siqInfoMsg, binding.siqTimeMiddleLayoutLineView, binding.siqTimeMiddleLayoutTextview).forEach { view ->
            (view.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                it.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                view.layoutParams = it
            }
        }
        binding.siqInfoMsg.gravity = Gravity.CENTER
        binding.siqInfoMsg.setTextColor(ContextCompat.getColor(binding.root.context, R.color.siq_adapter_info_text))
        binding.siqTimeMiddleLayoutTextview.setTextColor(ContextCompat.getColor(binding.root.context, R.color.siq_adapter_info_text))
        // Vertical padding is half the horizontal: 8 dp at the sides and 4 dp at top and bottom,
        // which is 24 and 12 px at density 3.
        val padding = (8 * binding.root.resources.displayMetrics.density).toInt()
        binding.root.setPadding(padding, padding / 2, padding, padding / 2)
    }

    override fun canLongPress(): Boolean = false

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        val context = itemView.context
        // Content wins over comment. With both null the text starts empty, and the link is then
        // added without a leading space.
        val text = SpannableStringBuilder(message.content ?: message.comment.orEmpty())
        // Each label is paired with a lambda that captures this render's message and chat, so a
        // click reports the values bound when the text was built.
        val link = when (message.meta?.action) {
            ACTION_EMAIL_TRANSCRIPT -> context.getString(R.string.siq_adapter_email_transcript) to { itemClickListener?.onEmailTranscriptClick() }
            ACTION_REOPEN -> context.getString(R.string.siq_adapter_reopen) to {
                // The question prefers the chat's question, then the message content, then an
                // empty string.
                itemClickListener?.onReopenClick(message.chatId, chat?.question ?: message.content.orEmpty(), message.id)
            }
            else -> null
        }
        if (link != null) {
            if (text.isNotEmpty()) text.append(' ')
            // start marks where the label begins. For the content "Chat ended" (10 characters)
            // plus a space, start is 11, and the span runs from 11 to 11 plus the label's length.
            val start = text.length
            text.append(link.first)
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    link.second()
                }
            }, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // A ClickableSpan receives taps only when the view has LinkMovementMethod; it is set
            // here only when there is a link.
            binding.siqInfoMsg.movementMethod = LinkMovementMethod.getInstance()
            binding.siqInfoMsg.setLinkTextColor(ContextCompat.getColor(context, R.color.siq_adapter_link))
        }
        binding.siqInfoMsg.text = text
        binding.timeGroup.visibility = if (message.isDateVisible) View.VISIBLE else View.GONE
        binding.siqTimeMiddleLayoutTextview.text = timeText(message)
    }

    companion object {
        /** The meta action of an info line that offers the transcript by email. */
        const val ACTION_EMAIL_TRANSCRIPT = "email_transcript"

        /** The meta action of an info line that offers to reopen the chat. */
        const val ACTION_REOPEN = "reopen"

        fun create(parent: ViewGroup, itemClickListener: MessagesItemClickListener?): MessageInfoViewHolder =
            MessageInfoViewHolder(SiqItemMsgInfoBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemClickListener)
    }
}
