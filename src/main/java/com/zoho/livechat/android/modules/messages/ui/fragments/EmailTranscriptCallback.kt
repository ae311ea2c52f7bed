/*
 * API response callback that does nothing on success or completion and, on error, has the chat
 * fragment show an error dialog built from the chat ID and error code.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.api.ApiResponseCallback

class EmailTranscriptCallback(
    private val chatFragment: ChatFragment
) : ApiResponseCallback {
    override fun onSuccess() {}

    override fun onError(
        chatId: String?,
        errorCode: Int,
        errorMessage: String?
    ) {
        chatFragment.showErrorDialog(chatId, errorCode)
    }

    override fun onComplete() {}
}
