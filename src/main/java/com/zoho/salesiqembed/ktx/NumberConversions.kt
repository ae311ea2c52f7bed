package com.zoho.salesiqembed.ktx

/** The function form of [String.toLongOrZero]: the number in the text, or 0. */
internal fun toLongOrZero(value: String?): Long = value.toLongOrZero()

/** The whole number in the text, or 0, as the Java-style callers write it: toIntOrZero(text). */
internal fun toIntOrZero(value: String?): Int = value?.trim()?.toIntOrNull() ?: 0
