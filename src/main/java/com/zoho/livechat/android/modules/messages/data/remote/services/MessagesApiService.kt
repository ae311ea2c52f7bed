package com.zoho.livechat.android.modules.messages.data.remote.services

import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import com.zoho.livechat.android.modules.messages.data.remote.entities.MessageResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import okhttp3.RequestBody

internal interface MessagesApiService {
    /** Body: client_message_id, text, reply_to. The same client_message_id again gives the stored message. */
    @POST("/api/v1/{app_key}/conversations/{chat_id}/messages")
    suspend fun sendMessage(
        @Path("app_key") appKey: String?,
        @Path("chat_id") chatId: String?,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<SalesIQRestResponse<MessageResponse>?>

    /** The messages after fromTime, oldest first, up to limit; more_data_available tells of more. */
    @GET("/api/v1/{app_key}/conversations/{chat_id}/messages")
    suspend fun getMessages(
        @Path("app_key") appKey: String?,
        @Path("chat_id") chatId: String?,
        @Query("from_time") fromTime: Long,
        @Query("limit") limit: Int,
    ): Response<SalesIQRestResponse<List<MessageResponse>>?>

    /** Body: text. The visitor's own message takes the new text. */
    @PUT("/api/v1/{app_key}/conversations/{chat_id}/messages/{message_id}")
    suspend fun editMessage(
        @Path("app_key") appKey: String?,
        @Path("chat_id") chatId: String?,
        @Path("message_id") messageId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<SalesIQRestResponse<MessageResponse>?>

    /** Removes the visitor's own message from the chat. */
    @DELETE("/api/v1/{app_key}/conversations/{chat_id}/messages/{message_id}")
    suspend fun deleteMessage(
        @Path("app_key") appKey: String?,
        @Path("chat_id") chatId: String?,
        @Path("message_id") messageId: String,
    ): Response<SalesIQRestResponse<MessageResponse>?>

    /** Body: the file's bytes, with the file's type as Content-Type; the message carries file {name, type, size}. */
    @POST("/api/v1/{app_key}/conversations/{chat_id}/files")
    suspend fun uploadFile(
        @Path("app_key") appKey: String?,
        @Path("chat_id") chatId: String?,
        @Query("client_message_id") clientMessageId: String,
        @Query("file_name") fileName: String,
        @Query("text") text: String?,
        @Body file: RequestBody,
    ): Response<SalesIQRestResponse<MessageResponse>?>
}
