package com.zoho.livechat.android.api

import com.zoho.livechat.android.modules.common.data.remote.remoteCall
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Leaves the waiting chat (visitorid: its conversation id) as missed: isTimedOut when the waiting
 * time ran out, false when the visitor ended it. It is stored as missed and the screen is told ("endchat").
 */
class MissedVisitor(private val visitorid: String?, private val isTimedOut: Boolean) {
    fun request() = ConversationCalls.launch(null, visitorid) {
        val chat = ConversationCalls.findChat(visitorid) ?: return@launch null
        val response = remoteCall {
            ConversationCalls.service.missed(
                LiveChatUtil.getAppID(), ConversationCalls.serviceChatId(chat, chat.chid), mapOf("timed_out" to isTimedOut)
            )
        }
        if (response.isSuccess) {
            ConversationCalls.store(chat, response.data)
            ConversationCalls.storeEndedInfoLine(chat, !isTimedOut)
            ConversationCalls.refreshChat(chat) { putExtra("endchat", true) }
        }
        response
    }
}
