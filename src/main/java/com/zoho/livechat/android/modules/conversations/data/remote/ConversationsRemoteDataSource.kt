/*
 * Calls the chat service's conversation endpoint. The API service is built from the shared
 * Retrofit instance on first use. startConversation sends the app id and visitor id as path
 * values, with a body of the caller's fields plus the visitor's stored name, email and phone.
 */
package com.zoho.livechat.android.modules.conversations.data.remote

import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.remote.remoteCall
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.conversations.data.remote.entities.ConversationResponse
import com.zoho.livechat.android.modules.conversations.data.remote.services.ConversationsApiService
import com.zoho.livechat.android.utils.LiveChatUtil

/** The chat service's conversation calls, each outcome wrapped into a [SalesIQResponse]. */
internal class ConversationsRemoteDataSource {
    /**
     * Lazy, so Retrofit is not touched until the first conversation call.
     */
    private val conversationsApiService: ConversationsApiService by lazy {
        DataModule.getRetrofitInstance().create(ConversationsApiService::class.java)
    }

    suspend fun startConversation(
        acknowledgementKey: String,
        question: String?,
        departmentId: String?,
        isBot: Boolean,
        pageTitle: String?
    ): SalesIQResponse<ConversationResponse> = remoteCall {
        // Values that are null, such as a missing question or department id, stay in the map as
        // nulls.
        conversationsApiService.startConversation(
            LiveChatUtil.getAppID(), LiveChatUtil.getAnnonID(),
            mapOf(
                "acknowledgement_key" to acknowledgementKey,
                "question" to question,
                "department_id" to departmentId,
                "is_bot" to isBot,
                "page_title" to pageTitle,
                // the visitor's details, as the chat form got them
                "name" to LiveChatUtil.getVisitorName(),
                "email" to ZohoLiveChat.Visitor.getEmail(),
                "phone" to ZohoLiveChat.Visitor.getContactNumber()
            )
        )
    }
}
