package com.zoho.salesiqembed.ktx

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.parser.SmileyParser

/** The markdowns a message with this text carries: Emojis when it holds emoticons, otherwise null. */
internal val String?.markdowns: List<Message.Markdown>?
    get() = if (SmileyParser.getInstance().containsSmileys(this)) listOf(Message.Markdown.Emojis) else null
