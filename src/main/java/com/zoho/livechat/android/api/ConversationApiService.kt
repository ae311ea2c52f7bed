package com.zoho.livechat.android.api

import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import com.zoho.livechat.android.modules.conversations.data.remote.entities.ConversationResponse
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** The visitor's calls on a conversation at the chat service ({chat_id} is its chat id there, SalesIQChat.rchatid). */
internal interface ConversationApiService {
    /** Body: question, client_message_id. Answers {conversation, message}. */
    @POST("/api/v1/{app_key}/conversations/{chat_id}/reopen")
    suspend fun reopen(
        @Path("app_key") appKey: String?,
        @Path("chat_id") chatId: String?,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<SalesIQRestResponse<JsonObject>?>

    /** The visitor ends the chat. */
    @POST("/api/v1/{app_key}/conversations/{chat_id}/close")
    suspend fun close(
        @Path("app_key") appKey: String?,
        @Path("chat_id") chatId: String?,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<SalesIQRestResponse<ConversationResponse>?>

    /** Body: timed_out. The chat is left as missed. */
    @POST("/api/v1/{app_key}/conversations/{chat_id}/missed")
    suspend fun missed(
        @Path("app_key") appKey: String?,
        @Path("chat_id") chatId: String?,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<SalesIQRestResponse<ConversationResponse>?>

    /** Body: question, client_message_id, proactive_time. Answers {conversation, message}. */
    @POST("/api/v1/{app_key}/conversations/{chat_id}/join_proactive")
    suspend fun joinProactive(
        @Path("app_key") appKey: String?,
        @Path("chat_id") chatId: String?,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<SalesIQRestResponse<JsonObject>?>

    /** Body: department_id. A bot chat goes to the operators. */
    @POST("/api/v1/{app_key}/conversations/{chat_id}/transfer")
    suspend fun transfer(
        @Path("app_key") appKey: String?,
        @Path("chat_id") chatId: String?,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<SalesIQRestResponse<ConversationResponse>?>

    /** Body: emails. Answers {emails, transcript}. */
    @POST("/api/v1/{app_key}/conversations/{chat_id}/transcript")
    suspend fun emailTranscript(
        @Path("app_key") appKey: String?,
        @Path("chat_id") chatId: String?,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<SalesIQRestResponse<JsonObject>?>

    /** Body: text, sid. What the visitor is typing. */
    @POST("/api/v1/{app_key}/conversations/{chat_id}/typing_preview")
    suspend fun typingPreview(
        @Path("app_key") appKey: String?,
        @Path("chat_id") chatId: String?,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<SalesIQRestResponse<ConversationResponse>?>

    /** Body: language, consent. */
    @POST("/api/v1/{app_key}/conversations/{chat_id}/translation_consent")
    suspend fun translationConsent(
        @Path("app_key") appKey: String?,
        @Path("chat_id") chatId: String?,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<SalesIQRestResponse<ConversationResponse>?>

    /** Body: chat_id, acknowledgement_key, message_id, text, meta, avuid. An answer to the in-chat form (sent by the Java SendFormMessageAPI, so not suspending). */
    @POST("/api/v1/{app_key}/visitors/{uvid}/form_answers")
    fun sendFormAnswer(
        @Path("app_key") appKey: String?,
        @Path("uvid") uvid: String?,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Call<SalesIQRestResponse<JsonObject>?>

    /** Body: rating (happy, neutral or sad), comment. The visitor rates the chat. */
    @POST("/api/v1/{app_key}/conversations/{chat_id}/feedback")
    suspend fun feedback(
        @Path("app_key") appKey: String?,
        @Path("chat_id") chatId: String?,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<SalesIQRestResponse<JsonObject>?>
}
