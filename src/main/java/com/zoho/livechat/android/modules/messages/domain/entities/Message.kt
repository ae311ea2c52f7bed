package com.zoho.livechat.android.modules.messages.domain.entities

import android.text.SpannableStringBuilder

import com.zoho.livechat.android.parser.SmileyParser
import com.zoho.livechat.android.utils.MarkDownUtil

/**
 * Builds the text shown for a message in the edit or reply preview, with markdown removed and
 * emoji spans added at the given text size.
 */
internal fun Message.getTextForEditRepliedMessageView(textSize: Float): SpannableStringBuilder {
    // Falls back from content to comment, attachment file name, then display card description
    val text = content.ifNullOrEmpty { comment.ifNull { attachment?.fileName.ifNull { meta?.displayCard?.description } } }
    val commentTextSpannableBuilder = SpannableStringBuilder(MarkDownUtil.removeMarkdownForNotification(text))
    // Smiley spans are added only when the message's markdowns list Emojis; a null list counts as
    // absent.
    if (markdowns?.contains(Message.Markdown.Emojis) == true)
        SmileyParser.getInstance().addSmileySpansAsSpannableStringBuilder(commentTextSpannableBuilder, textSize)
    return commentTextSpannableBuilder
}
