/*
 * Hands a batch of messages straight to MessagesRepository and returns its SalesIQResult
 * unchanged; the class keeps no state besides the repository.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Saves the messages; with markAsTyping they are saved as still being typed.
 */
internal class AddMessagesUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * markAsTyping defaults to false, so callers that leave it out save the messages as ordinary
     * ones.
     */
    internal suspend operator fun invoke(
        messages: List<Message>,
        markAsTyping: Boolean = false
    ): SalesIQResult<Unit> = messagesRepository.addMessages(messages, markAsTyping)
}
