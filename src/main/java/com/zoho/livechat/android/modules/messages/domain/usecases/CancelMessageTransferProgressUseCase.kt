/*
 * Forwards a request to stop one message's file transfer to MessagesRepository, passing both ids
 * through and returning the repository's SalesIQResult as is.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Stops the transfer of the message's file; the message fails.
 */
internal class CancelMessageTransferProgressUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * Both ids are non-null; nothing is checked here before the call is delegated.
     */
    internal suspend operator fun invoke(chatId: String, messageId: String): SalesIQResult<Unit> =
        messagesRepository.cancelMessageTransfer(chatId, messageId)
}
