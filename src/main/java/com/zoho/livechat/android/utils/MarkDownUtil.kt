package com.zoho.livechat.android.utils

/**
 * Markdown as the chat uses it: *bold*, _italic_, ~strike~, `code` and [text](url).
 */
object MarkDownUtil {

    private val link = Regex("\\[([^\\]\\n]*)]\\(([^)\\s]*)\\)")
    private val code = Regex("`([^`\\n]+)`")
    // A marker opens after the start, whitespace or an opening bracket and closes before the end,
    // whitespace or punctuation, so "a*b*c" or snake_case_names stay as they are.
    private val emphasis = listOf('*', '_', '~').map { marker ->
        val m = "\\$marker"
        Regex("(?<![^\\s(\\[{\"'])$m(?=\\S)([^$m\\n]*?\\S)$m(?![^\\s.,!?:;)\\]}\"'])")
    }

    /**
     * The text with its markdown removed and only the marked words kept: "*Hi* [there](https://x)"
     * gives "Hi there". A null text gives an empty one.
     */
    @JvmStatic
    fun removeMarkdownForNotification(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        var result: String = link.replace(text) { it.groupValues[1] }
        result = code.replace(result) { it.groupValues[1] }
        // Repeated, so nested markers such as *_both_* are removed too.
        var previous: String
        do {
            previous = result
            emphasis.forEach { regex -> result = regex.replace(result) { it.groupValues[1] } }
        } while (result != previous)
        return result
    }
}
