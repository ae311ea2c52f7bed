package com.zoho.livechat.android.api

import com.zoho.livechat.android.modules.common.data.remote.remoteCall
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Reopens the ended chat with the visitor's message (the local message questionId): the chat
 * waits for an operator again, and the screen is told ("refreshchat" with "StartWaitingTimer").
 */
class ReOpen(
    private val message: String?,
    private val visitorid: String?,
    private val questionId: String?,
    private val chid: String?,
    private val callback: ApiResponseCallback?
) {
    fun request() = ConversationCalls.launch(callback, chid) {
        val chat = ConversationCalls.findChat(chid, visitorid) ?: return@launch null
        val response = remoteCall {
            ConversationCalls.service.reopen(
                LiveChatUtil.getAppID(), ConversationCalls.serviceChatId(chat, chid),
                mapOf("question" to message, "client_message_id" to questionId)
            )
        }
        if (response.isSuccess) {
            ConversationCalls.storeWithMessage(chat, response.data)
            ConversationCalls.refreshChat(chat) { putExtra("StartWaitingTimer", true) }
        }
        response
    }
}
