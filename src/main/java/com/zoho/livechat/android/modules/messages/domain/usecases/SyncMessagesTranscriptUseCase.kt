package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
/**
 * Fetches the chat's messages from the chat service and stores them; the data tells how far the chat is loaded.
 */
internal class SyncMessagesTranscriptUseCase(
    private val messagesRepository: MessagesRepository
) {
    internal suspend operator fun invoke(
        acknowledgementKey: String?,
        conversationId: String?,
        chatId: String,
        rChatId: String?,
        messageUId: String?,
        fromTime: Long?,
        toTime: Long?,
        isProactiveChat: Boolean,
        syncType: MessageSyncType
    ): SalesIQResult<MessageSyncData> = messagesRepository.syncMessagesTranscript(
        acknowledgementKey, conversationId, chatId, rChatId, messageUId, fromTime, toTime, isProactiveChat, syncType
    )

    /** Why the transcript is fetched: the first load, newer messages, older ones, a quoted message, or a reconnection. */
    enum class MessageSyncType {
        Top,
        Bottom,
        LoadMore,
        ScrollToMessage,
        Reconnection
    }
}
