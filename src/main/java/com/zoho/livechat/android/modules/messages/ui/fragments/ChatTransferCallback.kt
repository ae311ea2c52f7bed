package com.zoho.livechat.android.modules.messages.ui.fragments

import androidx.lifecycle.lifecycleScope
import com.zoho.livechat.android.api.ApiResponseCallback
import kotlinx.coroutines.launch

/**
 * Callback handler for chat transfer operations.
 *
 * Handles the response from chat transfer API calls and processes any errors that occur
 * during the transfer operation.
 */
class ChatTransferCallback(private val fragment: ChatFragment) : ApiResponseCallback {

    /**
     * Error handling runs in the fragment's lifecycle scope, so it is cancelled if the fragment is
     * destroyed first.
     */
    override fun onError(chatId: String?, errorCode: Int, errorMessage: String?) {
        fragment.lifecycleScope.launch {
            fragment.handleChatTransferError(errorCode, fragment)
        }
    }

    override fun onComplete() {
    }

    override fun onSuccess() {
    }
}
