package com.zoho.livechat.android.api

import com.zoho.livechat.android.modules.common.data.remote.remoteCall
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Accepts the bot's offer to hand the chat to an operator of the department: the chat waits for an
 * operator and the screen is told ("refreshchat" with "StartWaitingTimer").
 */
class ChatTransfer(
    private val visitorid: String?,
    private val deptid: String?,
    private val chid: String?,
    private val callback: ApiResponseCallback?
) {
    fun request() = ConversationCalls.launch(callback, chid) {
        val chat = ConversationCalls.findChat(chid, visitorid) ?: return@launch null
        val response = remoteCall {
            ConversationCalls.service.transfer(
                LiveChatUtil.getAppID(), ConversationCalls.serviceChatId(chat, chid), mapOf("department_id" to deptid)
            )
        }
        if (response.isSuccess) {
            ConversationCalls.store(chat, response.data)
            ConversationCalls.refreshChat(chat) { putExtra("StartWaitingTimer", true) }
        }
        response
    }
}
