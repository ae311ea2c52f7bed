package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.conversations.domain.repositories.BaseConversationsRepository

/**
 * Takes the draft kept while the form was filled in as the chat's question.
 */
internal class LoadDraftMessageIntoConversationFromFormsUseCase(
    private val conversationsRepository: BaseConversationsRepository
) {
    internal suspend operator fun invoke(chatId: String): SalesIQResult<Unit> =
        conversationsRepository.loadDraftWithAvailableInputData(chatId)
}
