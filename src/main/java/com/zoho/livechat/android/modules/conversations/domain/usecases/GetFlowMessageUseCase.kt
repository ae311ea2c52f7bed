package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.conversations.domain.repositories.BaseConversationsRepository

/**
 * A text shown in the chat's flow, such as the message while the visitor waits for an operator.
 */
internal class GetFlowMessageUseCase(
    private val conversationsRepository: BaseConversationsRepository
) {
    internal operator fun invoke(chatId: String, type: Type): SalesIQResult<String> =
        conversationsRepository.getFlowMessage(chatId, type)

    enum class Type {
        WaitingMessage
    }
}
