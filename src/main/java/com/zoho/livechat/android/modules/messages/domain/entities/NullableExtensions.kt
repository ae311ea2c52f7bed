package com.zoho.livechat.android.modules.messages.domain.entities

/**
 * This text, or the fallback when it is null or empty.
 */
internal inline fun String?.ifNullOrEmpty(defaultValue: () -> String?): String? =
    if (isNullOrEmpty()) defaultValue() else this

/**
 * This value, or the fallback when it is null.
 */
internal inline fun <T> T?.ifNull(defaultValue: () -> T?): T? = this ?: defaultValue()
