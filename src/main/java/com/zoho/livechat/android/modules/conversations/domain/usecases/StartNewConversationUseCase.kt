package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.conversations.domain.repositories.BaseConversationsRepository

/**
 * Creates the conversation of this acknowledgement key at the chat service (a null question takes the chat's stored one) and stores its ids and status.
 */
internal class StartNewConversationUseCase(
    private val conversationsRepository: BaseConversationsRepository
) {
    internal suspend operator fun invoke(
        acknowledgementKey: String,
        question: String?,
        departmentId: String?,
        isTriggeredChat: Boolean,
        isBot: Boolean,
        attenderEmail: String?,
        attenderId: String?,
        pageTitle: String?
    ): SalesIQResult<Unit> = conversationsRepository.startConversation(
        acknowledgementKey = acknowledgementKey,
        question = question,
        departmentId = departmentId,
        isTriggeredChat = isTriggeredChat,
        isBot = isBot,
        pageTitle = pageTitle,
        attenderEmail = attenderEmail,
        attenderId = attenderId
    )
}
