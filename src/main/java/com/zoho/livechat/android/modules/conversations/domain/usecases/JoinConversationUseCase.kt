/*
 * Joins an operator-started conversation by handing both ids unchanged to the conversations
 * repository.
 */
package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.conversations.domain.repositories.BaseConversationsRepository

/**
 * Joins the conversation an operator started (a proactive chat).
 */
internal class JoinConversationUseCase(
    private val conversationsRepository: BaseConversationsRepository
) {
    /**
     * Suspends until the repository answers, then returns its result, success or failure, as is.
     */
    internal suspend operator fun invoke(chatId: String, conversationId: String): SalesIQResult<Unit> =
        conversationsRepository.joinConversation(chatId, conversationId)
}
