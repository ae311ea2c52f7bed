package com.zoho.livechat.android.api

import com.zoho.livechat.android.modules.common.data.remote.remoteCall
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.runBlocking

/**
 * Joins the proactive chat an operator started (local chat chid, acknowledgement key convID) with
 * the visitor's reply: the chat becomes connected and the screen is told ("refreshchat").
 */
class JoinProActiveChat(
    private val question: String?,
    private val proactiveTime: String?,
    private val chid: String?,
    private val convID: String?
) : Thread() {
    override fun run() = runBlocking {
        ConversationCalls.run(null, chid) {
            val chat = ConversationCalls.findChat(chid, convID) ?: return@run null
            val response = remoteCall {
                ConversationCalls.service.joinProactive(
                    LiveChatUtil.getAppID(), ConversationCalls.serviceChatId(chat, chid),
                    mapOf("question" to question, "client_message_id" to convID, "proactive_time" to proactiveTime)
                )
            }
            if (response.isSuccess) {
                ConversationCalls.storeWithMessage(chat, response.data)
                ConversationCalls.refreshChat(chat)
            }
            response
        }
    }
}
