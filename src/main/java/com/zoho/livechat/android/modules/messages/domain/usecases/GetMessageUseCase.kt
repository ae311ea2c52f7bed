/*
 * Fetches one message from MessagesRepository at the chat end chosen by Message.Position and
 * returns it wrapped in SalesIQResult.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * The oldest (Top) or newest (Bottom) message of the chat.
 */
internal class GetMessageUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * Both ids are nullable and forwarded as given; the result may hold null, so callers must
     * handle a missing message.
     */
    internal suspend operator fun invoke(
        conversationId: String?,
        chatId: String?,
        position: Message.Position
    ): SalesIQResult<Message?> = messagesRepository.getMessage(conversationId, chatId, position)
}
