package com.zoho.livechat.android.api

import com.zoho.livechat.android.modules.common.data.remote.remoteCall
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.runBlocking

/**
 * Emails the chat's transcript to the addresses; the screen hears the result as "refreshchat" with
 * "sentmail" (true or false), and the callback its outcome.
 */
class ChatTranscriptEmailExport(
    private val chid: String?,
    private val visitorid: String?,
    private val emails: ArrayList<String>,
    private val callback: ApiResponseCallback?
) : Thread() {
    override fun run() = runBlocking {
        ConversationCalls.run(callback, chid) {
            val chat = ConversationCalls.findChat(chid, visitorid) ?: return@run null
            val response = remoteCall {
                ConversationCalls.service.emailTranscript(
                    LiveChatUtil.getAppID(), ConversationCalls.serviceChatId(chat, chid), mapOf("emails" to emails)
                )
            }
            ConversationCalls.refreshChat(chat) { putExtra("sentmail", response.isSuccess) }
            response
        }
    }
}
