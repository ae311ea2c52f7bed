/*
 * Builds the two action-card rows of the message list, the rating request and the log request.
 * Each is inflated from its view binding by a companion create and bound by render after the base
 * holder's render. Both style their button with styleCardButton and turn off long press. In render
 * each sets the button text from the message content, or from a string resource when the content
 * is null or blank. Listeners are set once in init; the feedback ones read the holder's message
 * only when tapped.
 */
package com.zoho.livechat.android.ui.adapters.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zoho.livechat.android.R
import com.zoho.livechat.android.databinding.SiqItemMsgFeedbackBinding
import com.zoho.livechat.android.databinding.SiqItemMsgRequestlogBinding
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener

/** Styles [button] as the link-coloured, padded button of an operator's card on the left. */
private fun MessagesBaseViewHolder.styleCardButton(button: TextView) {
    // Converts 10 dp to pixels, truncating: at density 2.0 this is 20 px on each side, at 1.5 it
    // is 15.
    val padding = (10 * itemView.resources.displayMetrics.density).toInt()
    button.setPadding(padding, padding, padding, padding)
    button.setTextColor(ContextCompat.getColor(itemView.context, R.color.siq_adapter_link))
}

/** The feedback card: the operator asks for a rating; a tap on the card reports onRatingIconClick. */
internal class MessageFeedbackViewHolder private constructor(
    private val binding: SiqItemMsgFeedbackBinding,
    itemClickListener: MessagesItemClickListener?
) : MessagesBaseViewHolder(binding.root, itemClickListener) {

    init {
        setInnerViewGroup(binding.root)
        styleCardButton(binding.siqFeedbackButtonText)
        binding.siqFeedbackButtonText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.siq_adapter_star, 0, 0, 0)
        // Both the button and the whole card report the same rating click. Before the first render
        // message is null, so a tap does nothing.
        binding.siqFeedbackButtonText.setOnClickListener { message?.let { itemClickListener?.onRatingIconClick(it) } }
        binding.siqFeedbackCardView.setOnClickListener { message?.let { itemClickListener?.onRatingIconClick(it) } }
    }

    override fun canLongPress(): Boolean = false

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        applyBubbleBackground(binding.siqFeedbackButtonText)
        // The blank check treats null, empty and whitespace-only content alike, so each of them
        // shows the default label.
        binding.siqFeedbackButtonText.text = message.content?.takeIf { it.isNotBlank() }
            ?: itemView.context.getString(R.string.siq_adapter_feedback_button)
    }

    companion object {
        fun create(parent: ViewGroup, itemClickListener: MessagesItemClickListener?): MessageFeedbackViewHolder =
            MessageFeedbackViewHolder(SiqItemMsgFeedbackBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemClickListener)
    }
}

/** The operator asks for the app's log; a tap on the button reports onRequestLog. */
internal class MessageRequestLogViewHolder private constructor(
    private val binding: SiqItemMsgRequestlogBinding,
    itemClickListener: MessagesItemClickListener?
) : MessagesBaseViewHolder(binding.root, itemClickListener) {

    init {
        setInnerViewGroup(binding.root)
        styleCardButton(binding.siqLogButton)
        // Unlike the feedback card, this click passes no message, so it works even before the
        // first render.
        binding.siqLogButton.setOnClickListener { itemClickListener?.onRequestLog() }
    }

    override fun canLongPress(): Boolean = false

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        applyBubbleBackground(binding.siqLogButton)
        binding.siqLogButton.text = message.content?.takeIf { it.isNotBlank() }
            ?: itemView.context.getString(R.string.siq_adapter_request_log_button)
    }

    companion object {
        fun create(parent: ViewGroup, itemClickListener: MessagesItemClickListener?): MessageRequestLogViewHolder =
            MessageRequestLogViewHolder(SiqItemMsgRequestlogBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemClickListener)
    }
}
