package com.zoho.livechat.android.modules.conversations.data.remote.services

import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import com.zoho.livechat.android.modules.conversations.data.remote.entities.ConversationResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

internal interface ConversationsApiService {
    /**
     * Body: acknowledgement_key, question, department_id, is_bot, page_title, name, email, phone.
     * The conversation is "waiting" when an operator is online, else "missed".
     */
    @POST("/api/v1/{app_key}/visitors/{uvid}/conversations")
    suspend fun startConversation(
        @Path("app_key") appKey: String?,
        @Path("uvid") uvid: String?,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<SalesIQRestResponse<ConversationResponse>?>
}
