package com.zoho.livechat.android.modules.messages.data.remote

import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.remote.remoteCall
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.messages.data.remote.entities.MessageResponse
import com.zoho.livechat.android.modules.messages.data.remote.services.MessagesApiService
import com.zoho.livechat.android.utils.LiveChatUtil

/** The chat service's message calls, each outcome wrapped into a [SalesIQResponse]. */
internal class MessagesRemoteDataSource {
    private val messagesApiService: MessagesApiService by lazy {
        DataModule.getRetrofitInstance().create(MessagesApiService::class.java)
    }

    suspend fun sendMessage(chatId: String?, clientMessageId: String, text: String?, replyTo: String?): SalesIQResponse<MessageResponse> =
        remoteCall {
            messagesApiService.sendMessage(
                LiveChatUtil.getAppID(), chatId,
                mapOf("client_message_id" to clientMessageId, "text" to text, "reply_to" to replyTo)
            )
        }

    suspend fun getMessages(chatId: String?, fromTime: Long, limit: Int): SalesIQResponse<List<MessageResponse>> =
        remoteCall { messagesApiService.getMessages(LiveChatUtil.getAppID(), chatId, fromTime, limit) }

    suspend fun editMessage(chatId: String?, messageId: String, text: String?): SalesIQResponse<MessageResponse> =
        remoteCall { messagesApiService.editMessage(LiveChatUtil.getAppID(), chatId, messageId, mapOf("text" to text)) }

    suspend fun deleteMessage(chatId: String?, messageId: String): SalesIQResponse<MessageResponse> =
        remoteCall { messagesApiService.deleteMessage(LiveChatUtil.getAppID(), chatId, messageId) }
}
