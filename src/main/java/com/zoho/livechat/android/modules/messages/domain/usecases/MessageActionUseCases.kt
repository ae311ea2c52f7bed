/*
 * Answers, for a MessageAction value such as Edit or Retry, whether that action is enabled, by
 * asking MessagesRepository and returning its SalesIQResult.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
/**
 * Which message actions the chat offers.
 */
internal class MessageActionUseCases(
    private val messagesRepository: MessagesRepository
) {
    /**
     * The check does not suspend, so callers need no coroutine to use it.
     */
    internal fun isEnabled(messageAction: MessageAction): SalesIQResult<Boolean> =
        messagesRepository.isActionEnabled(messageAction)
}
