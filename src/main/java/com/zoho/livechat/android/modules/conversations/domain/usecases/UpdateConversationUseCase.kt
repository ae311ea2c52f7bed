/*
 * Updates a stored conversation by forwarding the chat id and unread count to the conversations
 * repository.
 */
package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.conversations.domain.repositories.BaseConversationsRepository

/**
 * Updates the stored conversation; a null unreadCount leaves its unread count.
 */
internal class UpdateConversationUseCase(
    private val conversationsRepository: BaseConversationsRepository
) {
    /**
     * A null unreadCount is forwarded unchanged, and the result comes straight from the
     * repository.
     */
    internal suspend operator fun invoke(chatId: String, unreadCount: Int?): SalesIQResult<Unit> =
        conversationsRepository.updateConversation(chatId, unreadCount)
}
