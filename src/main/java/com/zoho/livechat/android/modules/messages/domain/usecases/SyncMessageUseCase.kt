/*
 * Wraps the repository's store call for one message behind an invoke operator, so callers run it
 * like a suspend function.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Saves the message; with addPreviousMessageTime a message already stored keeps its times.
 */
internal class SyncMessageUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * addPreviousMessageTime defaults to true, so a caller that leaves it out gets the behaviour
     * that keeps an already stored message's times. Pass false to turn that off.
     */
    internal suspend operator fun invoke(
        message: Message,
        addPreviousMessageTime: Boolean = true
    ): SalesIQResult<Unit> = messagesRepository.syncMessage(message, addPreviousMessageTime)
}
