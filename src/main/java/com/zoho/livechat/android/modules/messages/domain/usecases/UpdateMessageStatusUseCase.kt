/*
 * Wraps the repository's status update behind an invoke operator. The message is named by chat id
 * and message id.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Sets the stored message's status.
 */
internal class UpdateMessageStatusUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * The status is passed on as given. This class neither reads the message's current status nor
     * checks the move from that status to the new one.
     */
    internal suspend operator fun invoke(chatId: String, messageId: String, status: Message.Status): SalesIQResult<Unit> =
        messagesRepository.updateMessageStatus(chatId, messageId, status)
}
