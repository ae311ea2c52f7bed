/*
 * Wraps the repository's extras update behind an invoke operator. The message is named by chat id
 * and message id.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Replaces the stored message's extras.
 */
internal class UpdateMessageExtrasUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * extras may be null and is passed on as it is. Whether null clears the stored extras is
     * decided in the repository, not here.
     */
    internal suspend operator fun invoke(chatId: String, messageId: String, extras: Message.Extras?): SalesIQResult<Unit> =
        messagesRepository.updateMessageExtras(chatId, messageId, extras)
}
