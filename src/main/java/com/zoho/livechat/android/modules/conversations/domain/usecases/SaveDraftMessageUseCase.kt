package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.conversations.domain.repositories.BaseConversationsRepository

/**
 * Keeps the text the visitor has typed but not sent; a null or empty text clears it.
 */
internal class SaveDraftMessageUseCase(
    private val conversationsRepository: BaseConversationsRepository
) {
    internal suspend operator fun invoke(chatId: String, message: String?): SalesIQResult<Unit> =
        conversationsRepository.saveDraftMessage(chatId, message.orEmpty())
}
