/*
 * Wraps one repository call behind an invoke operator, so a caller runs it like a function from a
 * coroutine and gets back a SalesIQResult that carries no value.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Sends the texts of the messages as one message.
 */
internal class SendAllMessageAsSingleMessageUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * All four arguments go to the repository as given. Nothing here checks for an empty list or a
     * null key; those cases are left to the repository.
     */
    internal suspend operator fun invoke(
        acknowledgementKey: String?,
        chatId: String,
        visitorId: String?,
        messages: List<Message>
    ): SalesIQResult<Unit> = messagesRepository.sendAllAsSingleMessage(acknowledgementKey, chatId, visitorId, messages)
}
