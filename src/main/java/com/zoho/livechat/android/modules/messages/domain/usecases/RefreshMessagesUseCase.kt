/*
 * Asks MessagesRepository to move messages into the given chat, returning the repository's
 * SalesIQResult unchanged.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Moves the messages kept under the acknowledgement key to the chat.
 */
internal class RefreshMessagesUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * conversationId may be null while chatId may not; both are forwarded unchanged.
     */
    internal suspend operator fun invoke(conversationId: String?, chatId: String): SalesIQResult<Unit> =
        messagesRepository.refreshMessages(conversationId, chatId)
}
