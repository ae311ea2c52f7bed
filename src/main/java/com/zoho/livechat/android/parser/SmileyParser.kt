package com.zoho.livechat.android.parser

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan

/**
 * Draws text emoticons such as ":)" or "<3" as their emoji characters. An emoticon counts only as a
 * word of its own, so "http://" or "a:b" are left as they are.
 */
class SmileyParser private constructor() {

    /** True when the text holds at least one emoticon. */
    fun containsSmileys(text: CharSequence?): Boolean = text != null && pattern.containsMatchIn(text)

    /**
     * The text with its emoticons replaced by emoji; with a [textSize] (in pixels) the emoji are
     * drawn at that size. A null text gives an empty one.
     */
    @JvmOverloads
    fun addSmileySpans(text: CharSequence?, textSize: Float? = null): CharSequence =
        addSmileySpansAsSpannableStringBuilder(SpannableStringBuilder(text ?: ""), textSize)

    /** Replaces the emoticons in [builder] itself, and returns it. */
    fun addSmileySpansAsSpannableStringBuilder(builder: SpannableStringBuilder, textSize: Float?): SpannableStringBuilder {
        // From the end, so that the earlier matches keep their positions.
        pattern.findAll(builder.toString()).toList().asReversed().forEach { match ->
            val emoji = smileys[match.value] ?: return@forEach
            builder.replace(match.range.first, match.range.last + 1, emoji)
            if (textSize != null && textSize > 0) {
                builder.setSpan(
                    AbsoluteSizeSpan(textSize.toInt()),
                    match.range.first,
                    match.range.first + emoji.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        return builder
    }

    companion object {
        private val smileys: Map<String, String> = linkedMapOf(
            ":-)" to "\uD83D\uDE42",
            ":)" to "\uD83D\uDE42",
            ":-(" to "\uD83D\uDE41",
            ":(" to "\uD83D\uDE41",
            ":-D" to "\uD83D\uDE00",
            ":D" to "\uD83D\uDE00",
            ";-)" to "\uD83D\uDE09",
            ";)" to "\uD83D\uDE09",
            ":-P" to "\uD83D\uDE1B",
            ":P" to "\uD83D\uDE1B",
            ":-p" to "\uD83D\uDE1B",
            ":p" to "\uD83D\uDE1B",
            ":-O" to "\uD83D\uDE2E",
            ":O" to "\uD83D\uDE2E",
            ":-o" to "\uD83D\uDE2E",
            ":o" to "\uD83D\uDE2E",
            ":'(" to "\uD83D\uDE22",
            ":-*" to "\uD83D\uDE18",
            ":*" to "\uD83D\uDE18",
            ":-|" to "\uD83D\uDE10",
            ":|" to "\uD83D\uDE10",
            ":-/" to "\uD83D\uDE15",
            ":/" to "\uD83D\uDE15",
            "B-)" to "\uD83D\uDE0E",
            "<3" to "\u2764\uFE0F",
            "</3" to "\uD83D\uDC94"
        )

        // Longest first, so ":-)" is not read as ":-" followed by ")". Each emoticon must stand
        // between whitespace (or the ends of the text), though a closing punctuation mark may
        // follow it.
        private val pattern: Regex = Regex(
            smileys.keys.sortedByDescending { it.length }.joinToString(
                separator = "|",
                prefix = "(?<!\\S)(?:",
                postfix = ")(?=$|\\s|[.,!?])"
            ) { Regex.escape(it) }
        )

        private val sharedInstance by lazy { SmileyParser() }

        @JvmStatic
        fun getInstance(): SmileyParser = sharedInstance
    }
}
