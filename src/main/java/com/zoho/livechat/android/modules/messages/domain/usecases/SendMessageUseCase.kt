/*
 * Wraps the repository's send call behind an invoke operator, so callers run it like a suspend
 * function. The repository's SalesIQResult comes back unchanged and carries no value.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.io.File
/**
 * Saves the message and sends it to the chat service: it goes from Sending to Sent, or to Failure.
 */
internal class SendMessageUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * All thirteen arguments go to the repository in the same order, so a new parameter has to be
     * added in both places in step. replyOrEditMessageUId is passed on even when both isEdit and
     * isReply are false, because nothing here checks the flags against it.
     */
    internal suspend operator fun invoke(
        acknowledgementKey: String?,
        chatId: String,
        visitorId: String?,
        clientMessageId: String,
        replyOrEditMessageUId: String?,
        message: String?,
        messageType: Message.Type,
        attachment: Message.Attachment?,
        extras: Message.Extras?,
        respondedMessage: Message.RespondedMessage?,
        files: List<File>?,
        isEdit: Boolean,
        isReply: Boolean
    ): SalesIQResult<Unit> = messagesRepository.sendMessage(
        acknowledgementKey, chatId, visitorId, clientMessageId, replyOrEditMessageUId, message, messageType,
        attachment, extras, respondedMessage, files, isEdit, isReply
    )
}
