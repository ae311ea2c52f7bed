package com.zoho.livechat.android.api

import com.zoho.livechat.android.modules.common.data.remote.remoteCall
import com.zoho.livechat.android.utils.LiveChatUtil

/** Shows the operator what the visitor is typing in the chat (the text may be empty: the visitor cleared it). */
class PredictMessageStatus(
    private val visitorid: String?,
    private val text: String?,
    private val sid: String?,
    private val chid: String?
) {
    fun request() = ConversationCalls.launch(null, chid) {
        val chat = ConversationCalls.findChat(chid, visitorid) ?: return@launch null
        remoteCall {
            ConversationCalls.service.typingPreview(
                LiveChatUtil.getAppID(), ConversationCalls.serviceChatId(chat, chid), mapOf("text" to text.orEmpty(), "sid" to sid)
            )
        }
    }
}
