/*
 * Checks SmileyParser and MarkDownUtil.removeMarkdownForNotification. SmileyParser swaps text
 * emoticons for emoji characters and can size them inside a builder; removeMarkdownForNotification
 * strips markdown down to plain text. Both are called directly, without starting the library, and
 * Robolectric supplies the Android text classes.
 */
package com.zoho.livechat.android.parser

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import com.zoho.livechat.android.utils.MarkDownUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmileyAndMarkdownTest {
    /**
     * All tests share one singleton instance.
     */
    private val parser = SmileyParser.getInstance()

    @Test
    fun emoticonsBecomeEmoji() {
        assertEquals("Hi \uD83D\uDE42 see you \u2764\uFE0F!", parser.addSmileySpans("Hi :) see you <3!").toString())
        assertEquals("\uD83D\uDE00", parser.addSmileySpans(":-D").toString())
        // Null input gives an empty result rather than throwing.
        assertEquals("", parser.addSmileySpans(null).toString())
    }

    @Test
    fun textThatOnlyLooksLikeEmoticonsStays() {
        // The colons in a URL, in "a:b", and in an emoticon wedged between letters are all left
        // alone.
        val text = "see http://example.com or a:b, x:)y"
        assertEquals(text, parser.addSmileySpans(text).toString())
        assertFalse(parser.containsSmileys(text))
        assertTrue(parser.containsSmileys("ok :P"))
    }

    @Test
    fun builderIsChangedInPlaceAndSized() {
        val builder = SpannableStringBuilder("a ;) b")
        assertSame(builder, parser.addSmileySpansAsSpannableStringBuilder(builder, 30f))
        assertEquals("a \uD83D\uDE09 b", builder.toString())
        val spans = builder.getSpans(0, builder.length, AbsoluteSizeSpan::class.java)
        assertEquals(1, spans.size)
        assertEquals(30, spans[0].size)
        // ";)" sat at index 2. Its emoji is a two-char surrogate pair, so the size span runs from
        // 2 to 4.
        assertEquals(2, builder.getSpanStart(spans[0]))
        assertEquals(4, builder.getSpanEnd(spans[0]))
        assertEquals(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, builder.getSpanFlags(spans[0]))
    }

    @Test
    fun markdownIsRemoved() {
        assertEquals(
            "Hello world, strike code and the site",
            MarkDownUtil.removeMarkdownForNotification("*Hello* _world_, ~strike~ `code` and [the site](https://example.com)")
        )
        assertEquals("both", MarkDownUtil.removeMarkdownForNotification("*_both_*"))
        // Underscores inside a word and asterisks between digits are not markdown, so they stay.
        assertEquals("snake_case_name and 2*3*4", MarkDownUtil.removeMarkdownForNotification("snake_case_name and 2*3*4"))
        assertEquals("", MarkDownUtil.removeMarkdownForNotification(null))
    }
}
