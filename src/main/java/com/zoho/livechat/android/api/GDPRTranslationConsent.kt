/*
 * Finds the local chat by its conversation id and posts the language and consent to the chat
 * service off the main thread. Nothing is stored or broadcast from the answer. Without a callback,
 * failures and a missing chat are only logged.
 */
package com.zoho.livechat.android.api

import com.zoho.livechat.android.modules.common.data.remote.remoteCall
import com.zoho.livechat.android.utils.LiveChatUtil

/** The visitor's answer to translating the chat (visitorid: its conversation id) into the language. */
class GDPRTranslationConsent(private val visitorid: String?, private val lang: String?, private val consent: Boolean) {
    fun request() = ConversationCalls.launch(null, visitorid) {
        val chat = ConversationCalls.findChat(visitorid) ?: return@launch null
        remoteCall {
            ConversationCalls.service.translationConsent(
                LiveChatUtil.getAppID(), ConversationCalls.serviceChatId(chat, chat.chid), mapOf("language" to lang, "consent" to consent)
            )
        }
    }
}
