package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Sets whether stored messages are still being typed.
 */
internal class UpdateMessageTypingStatusUseCase(
    private val messagesRepository: MessagesRepository
) {
    /** The stored copies of these messages are no longer being typed. */
    internal suspend operator fun invoke(messages: List<Message>): SalesIQResult<Unit> =
        messagesRepository.updateMessagesTypingStatus(messages)

    internal suspend operator fun invoke(chatId: String, messageId: String, isTyping: Boolean = false): SalesIQResult<Unit> =
        messagesRepository.updateMessageTypingStatus(chatId, messageId, isTyping)
}
