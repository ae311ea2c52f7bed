/*
 * Passes the result of a reopen request back to the chat fragment and its view model. Completion
 * clears the view model's in-progress flag and starts the chat callback, using the conversation id
 * or else the reopen question's acknowledgement key. Success loads the stored chat and forwards it
 * as a success result. Errors go to reopenError and an error dialog.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import androidx.lifecycle.lifecycleScope
import com.zoho.livechat.android.api.ApiResponseCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Callback handler for reopen chat operations.
 *
 * Handles the response from reopen chat API calls and processes any errors that occur
 * during the reopen operation.
 */
class ReopenCallback(private val fragment: ChatFragment, private val reopenQuestion: Message) : ApiResponseCallback {

    override fun onComplete() {
        fragment.chatViewModel.isChatOpeningApiInProgress = false
        fragment.chatViewModel.invokeStartChatCallbackAsync(fragment.salesIQChat?.convID ?: reopenQuestion.acknowledgementKey.orEmpty())
    }

    override fun onSuccess() {
        fragment.lifecycleScope.launch {
            val visitorChat = withContext(Dispatchers.IO) {
                // The chat lookup runs on the IO dispatcher. If no chat is found, visitorChat
                // stays null and no callback is sent.
                LiveChatUtil.getChatWithAnyId(fragment.salesIQChat?.convID)?.let { LiveChatUtil.getVisitorChatObject(it) }
            }
            visitorChat?.let {
                ConversationsHelper.invokeStartChatCallback(fragment.salesIQChat?.convID!!, SalesIQResult.success(it))
            }
        }
    }

    override fun onError(chatId: String?, errorCode: Int, errorMessage: String?) {
        // reopenError runs only when a conversation id is present, but the error dialog below is
        // shown in every case.
        fragment.salesIQChat?.convID?.let {
            fragment.lifecycleScope.launch {
                reopenError(fragment, errorCode, errorMessage)
            }
        }
        fragment.showErrorDialog(chatId, errorCode)
    }
}
