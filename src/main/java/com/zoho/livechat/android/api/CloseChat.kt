package com.zoho.livechat.android.api

import com.zoho.livechat.android.messaging.wms.common.WmsUtil
import com.zoho.livechat.android.modules.common.data.remote.remoteCall
import com.zoho.livechat.android.utils.LiveChatUtil

/** The visitor ends the chat (visitorid: its conversation id): it is stored as ended as after the operator's end (with the rating card). */
class CloseChat {
    fun request(visitorid: String?) = ConversationCalls.launch(null, visitorid) {
        val chat = ConversationCalls.findChat(visitorid) ?: return@launch null
        val response = remoteCall {
            ConversationCalls.service.close(LiveChatUtil.getAppID(), ConversationCalls.serviceChatId(chat, chat.chid), emptyMap())
        }
        if (response.isSuccess) {
            ConversationCalls.store(chat, response.data)
            WmsUtil.chatEnded(chat, true)
        }
        response
    }
}
