/*
 * Shows the "other side is typing" row of the message list. Each of the two factories inflates a
 * layout and hands its three dot views to the private constructor; only createWithText also passes
 * a text view. render runs the shared base render, may put the message content into that text
 * view, and then starts a staggered, endless fade on every dot.
 */
package com.zoho.livechat.android.ui.adapters.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import com.zoho.livechat.android.databinding.SiqItemTypingStyle0Binding
import com.zoho.livechat.android.databinding.SiqItemTypingStyle1Binding
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener

/**
 * The other side is typing: three pulsing dots (SiqItemTypingStyle0), or the dots with a line of
 * text (SiqItemTypingStyle1) for the message shown while a bot chat waits for an operator.
 */
internal class MessageTypingViewHolder private constructor(
    root: View,
    private val dots: List<View>,
    private val typingText: TextView?,
    itemClickListener: MessagesItemClickListener?
) : MessagesBaseViewHolder(root, itemClickListener) {

    /**
     * Typing rows offer no long-press actions.
     */
    override fun canLongPress(): Boolean = false

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        // The content replaces the layout's text only when it is non-blank and the message is not
        // flagged as typing (isTyping false or null); otherwise the layout's own text stays. For
        // createDots holders typingText is null, so nothing happens.
        message.content?.takeIf { it.isNotBlank() && message.isTyping != true }?.let { typingText?.text = it }
        dots.forEachIndexed { index, dot ->
            dot.startAnimation(AlphaAnimation(1f, 0.2f).apply {
                duration = 600
                // The start is staggered by index: dot 0 at 0 ms, dot 1 at 200 ms and dot 2 at 400
                // ms. With 600 ms fades that reverse forever, the dots pulse one after another.
                startOffset = index * 200L
                repeatMode = Animation.REVERSE
                repeatCount = Animation.INFINITE
            })
        }
    }

    companion object {
        fun createDots(parent: ViewGroup, itemClickListener: MessagesItemClickListener?): MessageTypingViewHolder {
            val binding = SiqItemTypingStyle0Binding.inflate(LayoutInflater.from(parent.context), parent, false)
            return MessageTypingViewHolder(binding.root, listOf(binding.siqTypingCircle1, binding.siqTypingCircle2, binding.siqTypingCircle3), null, itemClickListener)
        }

        fun createWithText(parent: ViewGroup, itemClickListener: MessagesItemClickListener?): MessageTypingViewHolder {
            val binding = SiqItemTypingStyle1Binding.inflate(LayoutInflater.from(parent.context), parent, false)
            return MessageTypingViewHolder(binding.root, listOf(binding.siqTypingCircle1, binding.siqTypingCircle2, binding.siqTypingCircle3), binding.siqTypingText, itemClickListener)
        }
    }
}
