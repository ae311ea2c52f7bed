package com.zoho.livechat.android.modules.messages.data.repository

import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.data.remote.toResultError
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError
import com.zoho.livechat.android.modules.messages.data.local.MessagesLocalDataSource
import com.zoho.livechat.android.modules.messages.data.remote.MessagesRemoteDataSource
import com.zoho.livechat.android.modules.messages.data.remote.entities.MessageResponse
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase.MessageSyncType
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.ZohoLDContract.ChatMessage
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.SalesIQCache
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/**
 * The messages of the conversations: stored in the library's database (a Flow of a chat's messages
 * updates on every write to the table) and sent to and synced from the chat service. The chat
 * service has no read, edit or delete calls: those stay on the device.
 */
internal class MessagesRepository(
    private val localDataSource: MessagesLocalDataSource = MessagesLocalDataSource(),
    private val remoteDataSource: MessagesRemoteDataSource = MessagesRemoteDataSource()
) {
    private fun selection(acknowledgementKey: String?, chatId: String?, type: Message.Type? = null): Pair<String, Array<String>> {
        val (where, args) = when {
            chatId != null -> "${ChatMessage.CHATID}=?" to arrayOf(chatId)
            acknowledgementKey != null -> "${ChatMessage.ACKNOWLEDGEMENTKEY}=?" to arrayOf(acknowledgementKey)
            else -> "0" to arrayOf()
        }
        return if (type == null) where to args else "$where AND ${ChatMessage.TYPE}=?" to args + type.name
    }

    private fun <T> result(block: () -> T): SalesIQResult<T> = try {
        SalesIQResult.success(block())
    } catch (exception: Exception) {
        LiveChatUtil.log(exception)
        SalesIQResult.failure(SalesIQResult.Error(null, exception.message, exception))
    }

    /** The chat's messages (by chat id, else by acknowledgement key), newest first, as they change; the newest is marked the last message (only its bot card takes an answer). */
    fun getMessages(acknowledgementKey: String?, chatId: String?, type: Message.Type?): SalesIQResult<Flow<List<Message>>> = result {
        val (where, args) = selection(acknowledgementKey, chatId, type)
        localDataSource.observe(where, args).map { messages -> messages.mapIndexed { index, message -> if (index == 0) message.copy(isLastMessage = true) else message } }
    }

    /** The oldest ([Message.Position.Top]) or newest message of the chat. */
    fun getMessage(acknowledgementKey: String?, chatId: String?, position: Message.Position): SalesIQResult<Message?> = result {
        val (where, args) = selection(acknowledgementKey, chatId)
        val order = if (position == Message.Position.Top) MessagesLocalDataSource.OLDEST_FIRST else MessagesLocalDataSource.NEWEST_FIRST
        localDataSource.query(where, args, order).firstOrNull()
    }

    /** The newest message of the chat; with isOperatorMessage, the newest not sent by the visitor. */
    fun getLastMessage(acknowledgementKey: String?, chatId: String?, isOperatorMessage: Boolean): SalesIQResult<Message?> = result {
        val (where, args) = selection(acknowledgementKey, chatId)
        val visitorId = LiveChatUtil.getAnnonID()
        localDataSource.query(where, args).firstOrNull { !isOperatorMessage || (it.sender != visitorId && it.isTyping != true) }
    }

    fun getMessageDataTransferProgress(chatId: String): SalesIQResult<Flow<List<MessageProgress>>> =
        result { transferProgress.map { it[chatId].orEmpty() } }

    fun getTopAndBottomSyncCompletionData(chatId: String): SalesIQResult<MessageSyncData> =
        result { MessageSyncData(LiveChatUtil.getChat(chatId)?.isTopSyncCompleted == true) }

    /**
     * Saves the message; with addPreviousMessageTime a message already stored keeps its times, and the outcome of its
     * sending: the screen's copy, made while it was sending, may be saved after the send has ended.
     */
    fun syncMessage(message: Message, addPreviousMessageTime: Boolean): SalesIQResult<Unit> = result {
        if (!addPreviousMessageTime) return@result localDataSource.upsert(message)
        localDataSource.upsert(message) { stored ->
            val sendingEnded = message.status == Message.Status.Sending && stored.status != Message.Status.Sending
            message.copy(serverTime = stored.serverTime, clientTime = stored.clientTime).let {
                if (sendingEnded) it.copy(status = stored.status, uniqueID = stored.uniqueID, sequenceId = stored.sequenceId) else it
            }
        }
    }

    /** Saves the messages; with markAsTyping they are saved as still being typed. */
    fun addMessages(messages: List<Message>, markAsTyping: Boolean): SalesIQResult<Unit> = result {
        messages.forEach { localDataSource.upsert(if (markAsTyping) it.copy(isTyping = true) else it) }
    }

    /** The stored copies of these messages are no longer being typed. */
    fun updateMessagesTypingStatus(messages: List<Message>): SalesIQResult<Unit> = result {
        messages.forEach { message -> localDataSource.update(message.chatId, message.id) { it.copy(isTyping = false) } }
    }

    fun updateMessageTypingStatus(chatId: String, messageId: String, isTyping: Boolean): SalesIQResult<Unit> = result {
        localDataSource.update(chatId, messageId) { it.copy(isTyping = isTyping) }
    }

    fun updateMessageExtras(chatId: String, messageId: String, extras: Message.Extras?): SalesIQResult<Unit> = result {
        localDataSource.update(chatId, messageId) { it.copy(extras = extras) }
    }

    fun updateMessageStatus(chatId: String, messageId: String, status: Message.Status): SalesIQResult<Unit> = result {
        localDataSource.update(chatId, messageId) { it.copy(status = status) }
    }

    /** Moves the messages kept under the acknowledgement key to the chat (for example from "temp_chid"). */
    fun refreshMessages(acknowledgementKey: String?, chatId: String): SalesIQResult<Unit> = result {
        acknowledgementKey?.let { localDataSource.moveToChat(it, chatId, LiveChatUtil.getChat(chatId)?.visitorid) }
    }

    /** Marks the message read on the device (the chat service has no read call). */
    fun readMessage(conversationId: String?, messageId: String): SalesIQResult<Unit> = result {
        val where = "(${ChatMessage.MESSAGEID}=? OR ${ChatMessage.UNIQUEID}=?)" + if (conversationId != null) " AND ${ChatMessage.CONVERSATIONID}=?" else ""
        localDataSource.query(where, listOfNotNull(messageId, messageId, conversationId).toTypedArray())
            .forEach { message -> localDataSource.update(message.chatId, message.id) { it.copy(isRead = true) } }
    }

    fun deleteMessages(chatId: String, type: Message.Type): SalesIQResult<Unit> = result {
        localDataSource.delete("${ChatMessage.CHATID}=? AND ${ChatMessage.TYPE}=?", arrayOf(chatId, type.name))
    }

    /** Deletes the message and, with includeChainedMessages, the messages whose files it carries. */
    fun deleteMessage(chatId: String, messageId: String, includeChainedMessages: Boolean): SalesIQResult<Unit> = result {
        val chained = if (includeChainedMessages) localDataSource.getMessage(chatId, messageId)?.extras?.getChainedMessageIds().orEmpty() else emptyList()
        (chained + messageId).forEach { localDataSource.delete("${ChatMessage.CHATID}=? AND ${ChatMessage.MESSAGEID}=?", arrayOf(chatId, it)) }
    }

    /** Deletes the sent message at the chat service, then on the device. */
    suspend fun deleteMessageFromRemote(conversationId: String, messageUId: String): SalesIQResult<Unit> {
        val stored = localDataSource.query("${ChatMessage.UNIQUEID}=? AND ${ChatMessage.CONVERSATIONID}=?", arrayOf(messageUId, conversationId))
        val chat = stored.firstOrNull()?.let { LiveChatUtil.getChat(it.chatId) }
            ?: return SalesIQResult.failure(SalesIQError.Messages.NoConversationDetailsFoundForGivenId.toResultError())
        val response = remoteDataSource.deleteMessage(chat.rchatid, messageUId)
        if (!response.isSuccess) return SalesIQResult.failure(response.toResultError())
        return result { stored.forEach { deleteMessage(it.chatId, it.id, true) } }
    }

    /** Stops the message's transfer: its job is cancelled and the message fails. */
    fun cancelMessageTransfer(chatId: String, messageId: String): SalesIQResult<Unit> = result {
        SalesIQCache.uploadJobs.remove(chatId + "_" + messageId)?.cancel()
        setProgress(chatId, messageId, null)
        localDataSource.update(chatId, messageId) { it.copy(status = Message.Status.Failure) }
    }

    /** Whether the feedback card of the chat is older than [FEEDBACK_EXPIRY_MILLIS]; without the check, always. */
    fun isFeedbackExpired(checkThresholdTime: Boolean, chatId: String): Boolean =
        localDataSource.query("${ChatMessage.CHATID}=? AND ${ChatMessage.TYPE}=?", arrayOf(chatId, Message.Type.Feedback.name))
            .any { !checkThresholdTime || LDChatConfig.getServerTime() - it.serverTime > FEEDBACK_EXPIRY_MILLIS }

    fun deleteFeedbackCardsIfThresholdTimeExceeded(chatId: String, checkThresholdTime: Boolean): SalesIQResult<Unit> = result {
        if (isFeedbackExpired(checkThresholdTime, chatId)) deleteMessages(chatId, Message.Type.Feedback)
    }

    /** Every action has its call at the chat service. */
    fun isActionEnabled(messageAction: MessageAction): SalesIQResult<Boolean> = result {
        when (messageAction) {
            MessageAction.Reply, MessageAction.Copy, MessageAction.Retry, MessageAction.Edit, MessageAction.Delete -> true
        }
    }

    /**
     * Saves the message as Sending and sends it to the chat (its service chat id is
     * SalesIQChat.rchatid); it becomes Sent with the service's id and time, or Failure. An edit
     * changes the message at the chat service, then the stored one. A file goes up as the
     * message, its progress in [getMessageDataTransferProgress].
     */
    suspend fun sendMessage(
        acknowledgementKey: String?,
        chatId: String,
        visitorId: String?,
        clientMessageId: String,
        replyOrEditUid: String?,
        message: String?,
        messageType: Message.Type,
        attachment: Message.Attachment?,
        extras: Message.Extras?,
        respondedMessage: Message.RespondedMessage?,
        files: List<java.io.File>?,
        isEdit: Boolean,
        isReply: Boolean
    ): SalesIQResult<Unit> {
        if (isEdit) {
            val edited = replyOrEditUid?.let { localDataSource.getMessageByUniqueId(it) }
                ?: return SalesIQResult.failure(SalesIQError.Messages.MessageSendingFailed.toResultError("No such message"))
            val response = remoteDataSource.editMessage(LiveChatUtil.getChat(edited.chatId)?.rchatid, edited.uniqueID, message)
            if (!response.isSuccess) return SalesIQResult.failure(response.toResultError())
            return result { localDataSource.upsert(edited.copy(content = message)) }
        }
        val stored = localDataSource.getMessage(chatId, clientMessageId)
        if (stored?.status == Message.Status.Sent) {
            return SalesIQResult.failure(SalesIQError.Messages.MessageAlreadyDelivered.toResultError())
        }
        val now = LDChatConfig.getServerTime()
        val chat = LiveChatUtil.getChat(chatId)
        val newMessage = stored ?: Message(
            acknowledgementKey = acknowledgementKey ?: chat?.convID,
            conversationId = chat?.visitorid ?: visitorId,
            chatId = chatId,
            messageType = messageType,
            status = Message.Status.Sending,
            id = clientMessageId,
            uniqueID = "",
            content = message,
            comment = null,
            attachment = attachment,
            serverTime = now,
            clientTime = now,
            sender = LiveChatUtil.getAnnonID(),
            senderName = null,
            displayName = null,
            extras = extras,
            respondedMessage = respondedMessage,
            replyTo = if (isReply) replyOrEditUid?.let { localDataSource.getMessageByUniqueId(it) } else null
        )
        return send(chat, newMessage, if (isReply) replyOrEditUid else null, files?.firstOrNull() ?: newMessage.localFile())
    }

    /** The message's file on the device, if it carries one. */
    private fun Message.localFile(): java.io.File? =
        (extras?.localFilePath ?: attachment?.attachmentLocalPath)?.let { java.io.File(it) }

    private suspend fun send(chat: SalesIQChat?, message: Message, replyTo: String?, file: java.io.File?): SalesIQResult<Unit> {
        localDataSource.upsert(message.copy(status = Message.Status.Sending))
        val error = when {
            file != null && !file.isFile -> SalesIQError.Messages.MessageSendingFailed.toResultError("No file at " + file.path)
            chat?.rchatid == null -> SalesIQError.Messages.NoConversationDetailsFoundForGivenId.toResultError()
            else -> null
        }
        if (error != null) {
            localDataSource.update(message.chatId, message.id) { it.copy(status = Message.Status.Failure) }
            return SalesIQResult.failure(error)
        }
        val text = message.content ?: message.respondedMessage?.value?.toString()
        val response = if (file != null) {
            setProgress(message.chatId, message.id, 0)
            remoteDataSource.uploadFile(
                chat!!.rchatid, message.id, file, message.attachment?.fileName ?: file.name, message.attachment?.type, text
            ) { setProgress(message.chatId, message.id, it) }.also { setProgress(message.chatId, message.id, null) }
        } else remoteDataSource.sendMessage(chat!!.rchatid, message.id, text, replyTo)
        val sent = response.data
        return if (response.isSuccess && sent != null) {
            localDataSource.update(message.chatId, message.id) {
                it.copy(status = Message.Status.Sent, uniqueID = sent.messageId.orEmpty(), serverTime = sent.time ?: it.serverTime, sequenceId = sent.sequenceId)
            }
            SalesIQResult.success(Unit)
        } else {
            localDataSource.update(message.chatId, message.id) { it.copy(status = Message.Status.Failure) }
            SalesIQResult.failure(if (response.isSuccess) SalesIQError.Messages.MessageSendingFailed.toResultError() else response.toResultError())
        }
    }

    /**
     * Sends the texts of the messages as one message, under the first one's id; the others go with it.
     * Messages with files (the files picked for a bot's file card) each send their file.
     */
    suspend fun sendAllAsSingleMessage(acknowledgementKey: String?, chatId: String, visitorId: String?, messages: List<Message>): SalesIQResult<Unit> {
        val first = messages.firstOrNull() ?: return SalesIQResult.success(Unit)
        if (messages.any { it.localFile() != null }) return messages.map { send(LiveChatUtil.getChat(chatId), it, null, it.localFile()) }.firstOrNull { !it.isSuccess } ?: SalesIQResult.success(Unit)
        val text = messages.mapNotNull { it.content }.joinToString("\n")
        val result = send(LiveChatUtil.getChat(chatId), first.copy(content = text), null, null)
        messages.drop(1).forEach { message ->
            if (result.isSuccess) localDataSource.delete("${ChatMessage.CHATID}=? AND ${ChatMessage.MESSAGEID}=?", arrayOf(message.chatId, message.id))
            else localDataSource.update(message.chatId, message.id) { it.copy(status = Message.Status.Failure) }
        }
        return result
    }

    /** Sends the failed message again; the data tells whether its file exceeds the upload size limit, and then nothing is sent. */
    suspend fun retrySendingMessage(chatId: String, messageId: String): SalesIQResult<Boolean> {
        val message = localDataSource.getMessage(chatId, messageId)
            ?: return SalesIQResult.failure(SalesIQError.Messages.MessageSendingFailed.toResultError("No such message"))
        if (message.status == Message.Status.Sent) return SalesIQResult.failure(SalesIQError.Messages.MessageAlreadyDelivered.toResultError())
        if ((message.localFile()?.length() ?: 0L) > FILE_UPLOAD_SIZE_LIMIT) return SalesIQResult.success(true)
        val result = send(LiveChatUtil.getChat(chatId), message, message.replyTo?.uniqueID, message.localFile())
        return if (result.isSuccess) SalesIQResult.success(false) else SalesIQResult.failure(result.getError()!!)
    }

    /**
     * Fetches the chat's messages from the chat service and stores them: from fromTime, else from
     * the start (Top, LoadMore, ScrollToMessage) or from the newest stored message (Bottom,
     * Reconnection), page by page while more_data_available, up to toTime. Top and LoadMore ask for
     * the messages older than fromTime, so they fetch from the start up to it.
     */
    suspend fun syncMessagesTranscript(
        acknowledgementKey: String?,
        conversationId: String?,
        chatId: String,
        rChatId: String?,
        messageUId: String?,
        fromTime: Long?,
        toTime: Long?,
        isProactiveChat: Boolean,
        syncType: MessageSyncType
    ): SalesIQResult<MessageSyncData> {
        val chat = LiveChatUtil.getChat(chatId) ?: LiveChatUtil.getChatWithAnyId(acknowledgementKey ?: conversationId)
        val serviceChatId = rChatId ?: chat?.rchatid
        if (chat == null || serviceChatId == null) {
            return SalesIQResult.failure(SalesIQError.Messages.NoConversationDetailsFoundForGivenId.toResultError())
        }
        val olderThan = fromTime.takeIf { syncType == MessageSyncType.Top || syncType == MessageSyncType.LoadMore }
        val endTime = toTime ?: olderThan
        val startTime = if (olderThan != null) 0L else fromTime ?: when (syncType) {
            MessageSyncType.Bottom, MessageSyncType.Reconnection ->
                localDataSource.query("${ChatMessage.CHATID}=? AND ${ChatMessage.UNIQUEID}!=''", arrayOf(chat.chid)).firstOrNull()?.serverTime ?: 0L
            else -> 0L
        }
        var from = startTime
        var moreDataAvailable = true
        var pages = 0
        while (moreDataAvailable && pages++ < MAX_PAGES && (endTime == null || from < endTime)) {
            val response = remoteDataSource.getMessages(serviceChatId, from, PAGE_SIZE)
            if (!response.isSuccess) return SalesIQResult.failure(response.toResultError())
            val messages = response.data.orEmpty()
            messages.forEach { storeRemoteMessage(chat, it) }
            moreDataAvailable = response.moreDataAvailable == true && messages.isNotEmpty()
            from = messages.maxOfOrNull { it.time ?: from } ?: from
        }
        if (startTime == 0L && !chat.isTopSyncCompleted) {
            chat.setTopSyncCompleted(true)
            CursorUtility.syncConversation(chat)
        }
        return SalesIQResult.success(MessageSyncData(chat.isTopSyncCompleted, moreDataAvailable))
    }

    /**
     * Stores a message of the chat service in its chat: a message already stored (by its client id,
     * its service id, or the question of the conversation) takes the service's id, time and status.
     */
    fun storeRemoteMessage(chat: SalesIQChat, response: MessageResponse) {
        // A reply carries the message it answers, when that one is stored (a page lists the older ones first).
        val message = response.toMessage(chat).copy(replyTo = response.replyTo?.let { localDataSource.getMessageByUniqueId(it) })
        val stored = localDataSource.getMessage(message.chatId, message.id)
            ?: message.uniqueID.takeIf { it.isNotEmpty() }?.let { localDataSource.getMessageByUniqueId(it) }
            ?: if (message.messageType == Message.Type.Question) {
                localDataSource.query("${ChatMessage.CHATID}=? AND ${ChatMessage.TYPE}=?", arrayOf(message.chatId, Message.Type.Question.name)).firstOrNull()
            } else null
        localDataSource.upsert(
            stored?.copy(
                status = Message.Status.Sent,
                uniqueID = message.uniqueID,
                serverTime = message.serverTime,
                sequenceId = message.sequenceId,
                conversationId = message.conversationId,
                replyTo = stored.replyTo ?: message.replyTo
            ) ?: message
        )
    }

    private fun setProgress(chatId: String, messageId: String, progress: Int?) {
        val current = transferProgress.value
        val list = current[chatId].orEmpty().filter { it.messageId != messageId } + listOfNotNull(progress?.let { MessageProgress(messageId, it) })
        transferProgress.value = current + (chatId to list)
    }

    companion object {
        private const val PAGE_SIZE = 50
        private const val MAX_PAGES = 20

        /** The largest file the chat service takes, as the chat screen's size dialog tells (decimal 50 MB). */
        private const val FILE_UPLOAD_SIZE_LIMIT = 50_000_000L

        /** A feedback card is offered for a day. */
        const val FEEDBACK_EXPIRY_MILLIS = 24 * 60 * 60 * 1000L

        /** The file transfers in progress, by chat id: one for every repository. */
        private val transferProgress = MutableStateFlow<Map<String, List<MessageProgress>>>(emptyMap())
    }
}
