/*
 * Passes a chat id and a threshold flag to MessagesRepository, which decides whether that chat's
 * feedback cards are removed; the outcome comes back as the repository's SalesIQResult unchanged.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Deletes the chat's feedback cards once they have expired; without checkThresholdTime, at once.
 */
internal class DeleteFeedbackCardsIfThresholdTimeExceededUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * Passing false for checkThresholdTime skips the expiry test, so the cards are deleted
     * whatever their age.
     */
    internal suspend operator fun invoke(chatId: String, checkThresholdTime: Boolean): SalesIQResult<Unit> =
        messagesRepository.deleteFeedbackCardsIfThresholdTimeExceeded(chatId, checkThresholdTime)
}
