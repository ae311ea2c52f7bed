package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * The chat's newest message; with isOperatorMessage, the newest one not sent by the visitor.
 */
internal class GetLastMessageUseCase(
    private val messagesRepository: MessagesRepository
) {
    internal suspend operator fun invoke(
        acknowledgementKey: String?,
        chatId: String?,
        isOperatorMessage: Boolean
    ): SalesIQResult<Message?> = messagesRepository.getLastMessage(acknowledgementKey, chatId, isOperatorMessage)
}
