/*
 * Groups three ways of deleting messages, each mapped one-to-one to a separate MessagesRepository
 * call that returns its SalesIQResult unchanged; callers pick the variant by the ids they hold.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Deletes messages: of a type, by id, or a sent one (at the chat service, then on the device).
 */
internal class DeleteMessagesUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * Invoking the instance targets every message of the given type in the chat, not a single
     * message.
     */
    internal suspend operator fun invoke(chatId: String, messageType: Message.Type): SalesIQResult<Unit> =
        messagesRepository.deleteMessages(chatId, messageType)

    /**
     * includeChainedMessages is forwarded as is, letting the repository decide whether messages
     * chained to this one go too.
     */
    internal suspend fun byId(chatId: String, messageId: String, includeChainedMessages: Boolean): SalesIQResult<Unit> =
        messagesRepository.deleteMessage(chatId, messageId, includeChainedMessages)

    /**
     * Keyed by conversation id and message UId, unlike the other two variants, which take a chat
     * id.
     */
    internal suspend fun fromRemote(conversationId: String, messageUId: String): SalesIQResult<Unit> =
        messagesRepository.deleteMessageFromRemote(conversationId, messageUId)
}
