package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.flow.Flow
/**
 * The chat's messages (by chat id, else by acknowledgement key), newest first, as a Flow that updates on every write; a type keeps only the messages of that type.
 */
internal class GetMessagesUseCase(
    private val messagesRepository: MessagesRepository
) {
    internal operator fun invoke(
        conversationId: String?,
        chatId: String?,
        type: Message.Type? = null
    ): SalesIQResult<Flow<List<Message>>> = messagesRepository.getMessages(conversationId, chatId, type)
}
