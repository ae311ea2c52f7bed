/*
 * Exposes a chat's file transfer progress as the Flow returned by MessagesRepository; each
 * emission is a list of MessageProgress entries, each pairing a message id with a percent value.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import kotlinx.coroutines.flow.Flow
/**
 * The progress of the chat's file transfers, as it changes.
 */
internal class GetMessageDataTransferProgressUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * Not suspending: it only returns the Flow wrapped in a SalesIQResult, and values arrive as
     * the caller collects it.
     */
    internal operator fun invoke(chatId: String): SalesIQResult<Flow<List<MessageProgress>>> =
        messagesRepository.getMessageDataTransferProgress(chatId)
}
