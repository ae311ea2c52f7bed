/*
 * Reads a chat's sync state from MessagesRepository as a MessageSyncData, which carries the top
 * flag and hasMoreDataAvailableAtBottom, the latter false unless the repository sets it.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
/**
 * Whether the chat's oldest messages have all been received.
 */
internal class GetTopAndBottomSyncCompletionDataUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * Suspends until the repository answers; the chat id must be non-null.
     */
    internal suspend operator fun invoke(chatId: String): SalesIQResult<MessageSyncData> =
        messagesRepository.getTopAndBottomSyncCompletionData(chatId)
}
