/*
 * Keeps conversations in step between the chat service and the local database. Starting a
 * conversation, or leaving a message, calls the remote data source and then hands the answer to
 * storeConversation. storeConversation writes the chat row once, moves messages from the
 * acknowledgement key to the chat id and marks question messages sent. Most other methods edit a
 * stored chat inside result, so any exception becomes a failed SalesIQResult.
 * joinedConversationIds is shared by all instances in the process.
 */
package com.zoho.livechat.android.modules.conversations.data

import android.app.Application
import android.content.ContentValues
import com.zoho.livechat.android.R
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.data.remote.toResultError
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError
import com.zoho.livechat.android.modules.conversations.data.remote.ConversationsRemoteDataSource
import com.zoho.livechat.android.modules.conversations.data.remote.entities.ConversationResponse
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import com.zoho.livechat.android.modules.conversations.domain.repositories.BaseConversationsRepository
import com.zoho.livechat.android.modules.conversations.domain.usecases.GetFlowMessageUseCase
import com.zoho.livechat.android.modules.messages.data.local.MessagesLocalDataSource
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.provider.ZohoLDContract.ChatConversation
import com.zoho.livechat.android.provider.ZohoLDContract.ChatMessage
import com.zoho.livechat.android.utils.LiveChatUtil
import java.util.Collections

/**
 * The conversations: stored in the library's database (SIQ_CONVERSATIONS, through CursorUtility)
 * and created at the chat service. A chat made on the device before it exists at the service has
 * the chat id "temp_chid"; once created it takes the service's chat id (SalesIQChat.rchatid), with
 * its messages, and SalesIQChat.visitorid the service's conversation id.
 */
internal class ConversationsRepository(
    private val remoteDataSource: ConversationsRemoteDataSource = ConversationsRemoteDataSource(),
    private val messagesLocalDataSource: MessagesLocalDataSource = MessagesLocalDataSource()
) : BaseConversationsRepository {

    /**
     * Any Exception from block is logged and returned as a failure with a null code, its message
     * and the exception itself.
     */
    private fun <T> result(block: () -> T): SalesIQResult<T> = try {
        SalesIQResult.success(block())
    } catch (exception: Exception) {
        LiveChatUtil.log(exception)
        SalesIQResult.failure(SalesIQResult.Error(null, exception.message, exception))
    }

    private fun noConversation(): SalesIQResult.Error =
        SalesIQError.Conversations.NoConversationDetailsFoundForGivenId.toResultError()

    override fun updateLatestConversationTime(chatId: String, time: Long): SalesIQResult<Unit> = result {
        // An unknown chat id is not a failure: nothing is written and success is returned.
        LiveChatUtil.getChat(chatId)?.let { it.lastmsgtime = time; CursorUtility.syncConversation(it) }
        Unit
    }

    /**
     * Unlike the update, an unknown chat id here fails with code 2002.
     */
    override fun getLatestConversationTime(chatId: String): SalesIQResult<Long> =
        LiveChatUtil.getChat(chatId)?.let { SalesIQResult.success(it.lastmsgtime) } ?: SalesIQResult.failure(noConversation())

    override suspend fun startConversation(
        acknowledgementKey: String,
        question: String?,
        departmentId: String?,
        isTriggeredChat: Boolean,
        isBot: Boolean,
        pageTitle: String?,
        attenderEmail: String?,
        attenderId: String?
    ): SalesIQResult<Unit> {
        val chat = LiveChatUtil.getChatFromConvID(acknowledgementKey)
        // The question is the argument, else the stored chat's non-empty question, else the
        // content of the chat's oldest Question message. With none of these it is sent as null.
        val questionText = question ?: chat?.question?.takeIf { it.isNotEmpty() } ?: chat?.chid?.let { chatId ->
            messagesLocalDataSource.query(
                "${ChatMessage.CHATID}=? AND ${ChatMessage.TYPE}=?", arrayOf(chatId, Message.Type.Question.name), MessagesLocalDataSource.OLDEST_FIRST
            ).firstOrNull()?.content
        }
        // A null department id falls back to the stored chat's department.
        val response = remoteDataSource.startConversation(acknowledgementKey, questionText, departmentId ?: chat?.deptid, isBot, pageTitle)
        val conversation = response.data
        if (!response.isSuccess || conversation == null) {
            // A failed call keeps the service's error; a success with no data becomes
            // GeneralError, code -1.
            return SalesIQResult.failure(if (response.isSuccess) SalesIQError.GeneralError.toResultError() else response.toResultError())
        }
        return result {
            storeConversation(chat, acknowledgementKey, conversation, questionText) {
                this.isTriggeredChat = isTriggeredChat
                // The caller's attender details are used only when the service named no attender,
                // so the service's attender wins.
                if (conversation.attender == null) {
                    attenderEmail?.let { this.attenderEmail = it }
                    attenderId?.let { this.attenderid = it }
                }
            }
            Unit
        }
    }

    /**
     * Stores the service's conversation on the local chat of the key (made when missing), with the caller's own
     * fields, in one write: a second whole-row write could put back the status over an operator's join that the
     * push channel stored in between. Its question message is sent.
     */
    private fun storeConversation(chat: SalesIQChat?, acknowledgementKey: String, conversation: ConversationResponse, question: String?, fill: SalesIQChat.() -> Unit = {}): SalesIQChat {
        val serviceChatId = conversation.chatId
        // With no stored chat, a new one is made under the acknowledgement key. It is dated by the
        // service's created time, or else by the current server time.
        val localChat = chat ?: SalesIQChat(
            acknowledgementKey, serviceChatId, conversation.conversationId, conversation.createdTime ?: LDChatConfig.getServerTime(), conversation.localStatus()
        )
        val oldChatId = localChat.chid
        // The chat id is replaced only while it is unset or still temp_chid. With service chat id
        // c1, temp_chid becomes c1, while c0 stays c0.
        if (serviceChatId != null && (oldChatId == null || oldChatId == TEMPORARY_CHAT_ID)) {
            localChat.chid = serviceChatId
            if (chat != null) {
                // For a chat that already existed, the stored row found by its acknowledgement key
                // gets the new chat id in CHATID before the chat is synced.
                MobilistenInitProvider.application()?.contentResolver?.update(
                    ChatConversation.contenturi,
                    ContentValues().apply { put(ChatConversation.CHATID, serviceChatId) },
                    "${ChatConversation.CONVID}=?", arrayOf(acknowledgementKey)
                )
            }
        }
        // These always take the service's values, even when they are null.
        localChat.visitorid = conversation.conversationId
        localChat.rchatid = serviceChatId
        localChat.status = conversation.localStatus()
        // A chat waiting for an operator starts its waiting timer now.
        if (localChat.status == 1) localChat.waitingTimerStartTime = LDChatConfig.getServerTime()
        // A null question keeps the stored one, and the department is filled only when the chat
        // has none.
        localChat.question = question ?: localChat.question
        if (localChat.deptid == null) localChat.deptid = conversation.departmentId
        conversation.attender?.let { attender ->
            localChat.attenderid = attender.id
            localChat.attenderName = attender.name
            localChat.attenderEmail = attender.email
            localChat.isBotAttender = attender.isBot == true
        }
        // fill runs after the service's values are set, so any field it sets overrides them.
        localChat.fill()
        CursorUtility.syncConversation(localChat)
        // With no chat id, messages stay under the acknowledgement key and none are marked sent.
        localChat.chid?.let { chatId ->
            messagesLocalDataSource.moveToChat(acknowledgementKey, chatId, conversation.conversationId)
            // Every Question message in the chat is marked Sent, not only the one just sent.
            messagesLocalDataSource.query("${ChatMessage.CHATID}=? AND ${ChatMessage.TYPE}=?", arrayOf(chatId, Message.Type.Question.name))
                .forEach { message -> messagesLocalDataSource.update(chatId, message.id) { it.copy(status = Message.Status.Sent) } }
        }
        return localChat
    }

    override fun getFlowMessage(chatId: String, type: GetFlowMessageUseCase.Type): SalesIQResult<String> = result {
        when (type) {
            // A null application throws here, and result turns that into a failure.
            GetFlowMessageUseCase.Type.WaitingMessage -> MobilistenInitProvider.application()!!.getString(R.string.mobilisten_waiting_message)
        }
    }

    override suspend fun updateConversation(chatId: String, unreadCount: Int?): SalesIQResult<Unit> = result {
        unreadCount?.let { CursorUtility.setUnreadCount(chatId, it) }
        Unit
    }

    /** Joins an operator's conversation on the device: the chat service takes the visitor's replies as its join. */
    override suspend fun joinConversation(chatId: String, conversationId: String): SalesIQResult<Unit> {
        val chat = LiveChatUtil.getChat(chatId) ?: return SalesIQResult.failure(noConversation())
        return result {
            // A visitor id already stored is kept; the given conversation id is used only when
            // there is none.
            chat.visitorid = chat.visitorid ?: conversationId
            chat.status = 2
            CursorUtility.syncConversation(chat)
            // Recorded in the process-wide set until clearCachedJoinedConversationIds empties it.
            joinedConversationIds.add(conversationId)
            Unit
        }
    }

    /**
     * Creates the conversation with the message as its question: the chat service makes it
     * "missed" while no operator is online; "waiting" means it started after all.
     */
    override suspend fun leaveAsMissedConversation(
        chatId: String,
        acknowledgementKey: String,
        departmentId: String,
        message: String,
        pageTitle: String?
    ): SalesIQResult<LeaveMessageResponse> {
        // The chat is looked up by chat id first, then by acknowledgement key; with neither,
        // storeConversation makes a new one.
        val chat = LiveChatUtil.getChat(chatId) ?: LiveChatUtil.getChatFromConvID(acknowledgementKey)
        // The message itself is sent as the question, and never as a bot chat.
        val response = remoteDataSource.startConversation(acknowledgementKey, message, departmentId, false, pageTitle)
        val conversation = response.data
        if (!response.isSuccess || conversation == null) {
            return SalesIQResult.failure(if (response.isSuccess) SalesIQError.GeneralError.toResultError() else response.toResultError())
        }
        return result {
            val stored = storeConversation(chat, acknowledgementKey, conversation, message)
            // Started is true only for the status waiting, so a missed conversation still returns
            // its stored chat id but reports that it was not started.
            LeaveMessageResponse(conversation.status == "waiting", stored.chid)
        }
    }

    override suspend fun loadDraftWithAvailableInputData(chatId: String): SalesIQResult<Unit> = result {
        // The draft becomes the question only when there is a draft and no question yet. For
        // example, draft hi with an empty question gives question hi and a null draft.
        LiveChatUtil.getChat(chatId)?.takeIf { !it.draft.isNullOrEmpty() && it.question.isNullOrEmpty() }?.let { chat ->
            chat.question = chat.draft
            chat.draft = null
            CursorUtility.syncConversation(chat)
        }
        Unit
    }

    override suspend fun saveDraftMessage(chatId: String, message: String): SalesIQResult<Unit> {
        val chat = LiveChatUtil.getChat(chatId) ?: return SalesIQResult.failure(noConversation())
        return result {
            // An empty message clears the draft to null.
            chat.draft = message.ifEmpty { null }
            CursorUtility.syncConversation(chat)
        }
    }

    override suspend fun clearConversationsExcept(availableConversationIds: List<String>): SalesIQResult<Boolean> = result {
        val resolver = MobilistenInitProvider.application()?.contentResolver
        // Every stored chat whose chat id is not in the list is deleted, including one with a null
        // chat id.
        CursorUtility.getConversations().filter { it.chid !in availableConversationIds }.forEach {
            CursorUtility.deleteConversation(resolver, null, it.chid, deleteMessages = true, refreshChats = false)
            it.chid?.let { chatId -> messagesLocalDataSource.delete("${ChatMessage.CHATID}=?", arrayOf(chatId)) }
        }
        true
    }

    override fun clearCachedJoinedConversationIds(): SalesIQResult<Unit> = result { joinedConversationIds.clear() }

    companion object {
        /**
         * The chat id a chat carries before the service gives it one; storeConversation replaces
         * it.
         */
        const val TEMPORARY_CHAT_ID = "temp_chid"

        /** The conversations joined in this process. */
        private val joinedConversationIds: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

        @Volatile
        private var instance: ConversationsRepository? = null

        /**
         * The application argument is not used; the single instance is built with the default data
         * sources.
         */
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun getInstance(application: Application): ConversationsRepository =
            instance ?: synchronized(this) { instance ?: ConversationsRepository().also { instance = it } }
    }
}
