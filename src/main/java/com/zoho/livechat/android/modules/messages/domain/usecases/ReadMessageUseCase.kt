package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Marks the message read (on the device: the chat service has no read call).
 */
internal class ReadMessageUseCase(
    private val messagesRepository: MessagesRepository
) {
    internal suspend operator fun invoke(conversationId: String?, messageId: String): SalesIQResult<Unit> =
        messagesRepository.readMessage(conversationId, messageId)
}
