/*
 * Declares the conversation operations that a data layer must provide. These cover stored
 * latest-activity times, starting, joining, updating and leaving chats, draft handling and
 * clearing cached conversations. Each member reports its outcome as a SalesIQResult, and the
 * suspend members must be called from a coroutine.
 */
package com.zoho.livechat.android.modules.conversations.domain.repositories

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import com.zoho.livechat.android.modules.conversations.domain.usecases.GetFlowMessageUseCase

internal interface BaseConversationsRepository {
    /**
     * Pairs with getLatestConversationTime, which reads back the value stored for the same chatId.
     */
    fun updateLatestConversationTime(chatId: String, time : Long) : SalesIQResult<Unit>
    fun getLatestConversationTime(chatId: String) : SalesIQResult<Long>
    suspend fun startConversation(
        acknowledgementKey: String,
        question: String?,
        departmentId: String?,
        isTriggeredChat: Boolean,
        isBot: Boolean,
        pageTitle: String?,
        attenderEmail: String?,
        attenderId: String?
    ): SalesIQResult<Unit>
    /**
     * The Type argument selects which flow message is fetched for the chat.
     */
    fun getFlowMessage(chatId: String, type: GetFlowMessageUseCase.Type) : SalesIQResult<String>
    suspend fun updateConversation(chatId: String, unreadCount: Int?) : SalesIQResult<Unit>
    suspend fun joinConversation(chatId: String, conversationId: String) : SalesIQResult<Unit>
    /**
     * Unlike most members here, this returns a LeaveMessageResponse payload on success, and
     * departmentId and message are non-null.
     */
    suspend fun leaveAsMissedConversation(chatId: String, acknowledgementKey: String, departmentId : String, message : String, pageTitle : String?) : SalesIQResult<LeaveMessageResponse>
    suspend fun loadDraftWithAvailableInputData(chatId: String) : SalesIQResult<Unit>
    suspend fun saveDraftMessage(chatId: String, message: String): SalesIQResult<Unit>
    suspend fun clearConversationsExcept(availableConversationIds: List<String>): SalesIQResult<Boolean>
    fun clearCachedJoinedConversationIds() : SalesIQResult<Unit>
}
