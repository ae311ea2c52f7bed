/*
 * Leaves a visitor's message as a missed conversation. Every argument goes unchanged to the
 * conversations repository, and its LeaveMessageResponse result is returned.
 */
package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.conversations.domain.repositories.BaseConversationsRepository
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
/**
 * Leaves the visitor's message while no operator is online: the conversation is created as missed.
 */
internal class LeaveAsMissedConversationUseCase(
    private val conversationsRepository: BaseConversationsRepository
) {
    /**
     * pageTitle may be null and all other arguments are required. The use case adds no checks of
     * its own and returns the repository's result directly.
     */
    internal suspend operator fun invoke(
        chatId: String,
        acknowledgementKey: String,
        departmentId: String,
        message: String,
        pageTitle: String?
    ): SalesIQResult<LeaveMessageResponse> =
        conversationsRepository.leaveAsMissedConversation(chatId, acknowledgementKey, departmentId, message, pageTitle)
}
