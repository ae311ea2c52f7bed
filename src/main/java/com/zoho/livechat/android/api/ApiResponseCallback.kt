package com.zoho.livechat.android.api

/**
 * The outcome of a chat service call made by an api class: [onSuccess] or [onError], then always
 * [onComplete]. Called on the main thread.
 */
interface ApiResponseCallback {
    fun onSuccess()

    /** chatId is the chat the call was for; errorCode the chat service's code (its HTTP status), or -1 without an answer. */
    fun onError(chatId: String?, errorCode: Int, errorMessage: String?)

    fun onComplete()
}
