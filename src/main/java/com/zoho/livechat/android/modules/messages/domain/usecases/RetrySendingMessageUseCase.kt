package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Sends a failed message again; the data tells whether its file exceeds the size limit.
 */
internal class RetrySendingMessageUseCase(
    private val messagesRepository: MessagesRepository
) {
    internal suspend operator fun invoke(chatId: String, messageId: String): SalesIQResult<Boolean> =
        messagesRepository.retrySendingMessage(chatId, messageId)
}
