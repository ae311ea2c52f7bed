/*
 * Makes the chat service's message calls through Retrofit, putting the app id from LiveChatUtil
 * into each path and wrapping every outcome with remoteCall. Text operations send a small map
 * body. uploadFile streams the file through ProgressBody, so the caller sees percentages while the
 * request body is written.
 */
package com.zoho.livechat.android.modules.messages.data.remote

import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.remote.remoteCall
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.messages.data.remote.entities.MessageResponse
import com.zoho.livechat.android.modules.messages.data.remote.services.MessagesApiService
import com.zoho.livechat.android.utils.LiveChatUtil
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File

/** The chat service's message calls, each outcome wrapped into a [SalesIQResponse]. */
internal class MessagesRemoteDataSource {
    /**
     * Built on first use from the shared Retrofit instance.
     */
    private val messagesApiService: MessagesApiService by lazy {
        DataModule.getRetrofitInstance().create(MessagesApiService::class.java)
    }

    suspend fun sendMessage(chatId: String?, clientMessageId: String, text: String?, replyTo: String?): SalesIQResponse<MessageResponse> =
        remoteCall {
            messagesApiService.sendMessage(
                LiveChatUtil.getAppID(), chatId,
                mapOf("client_message_id" to clientMessageId, "text" to text, "reply_to" to replyTo)
            )
        }

    /**
     * fromTime and limit go as query parameters; the caller drives the paging.
     */
    suspend fun getMessages(chatId: String?, fromTime: Long, limit: Int): SalesIQResponse<List<MessageResponse>> =
        remoteCall { messagesApiService.getMessages(LiveChatUtil.getAppID(), chatId, fromTime, limit) }

    suspend fun editMessage(chatId: String?, messageId: String, text: String?): SalesIQResponse<MessageResponse> =
        remoteCall { messagesApiService.editMessage(LiveChatUtil.getAppID(), chatId, messageId, mapOf("text" to text)) }

    suspend fun deleteMessage(chatId: String?, messageId: String): SalesIQResponse<MessageResponse> =
        remoteCall { messagesApiService.deleteMessage(LiveChatUtil.getAppID(), chatId, messageId) }

    /** Sends the file's bytes as the message; onProgress gets the percentage written so far. */
    suspend fun uploadFile(
        chatId: String?, clientMessageId: String, file: File, fileName: String, type: String?, text: String?, onProgress: (Int) -> Unit
    ): SalesIQResponse<MessageResponse> = remoteCall {
        // The media type is parsed from type; a null or malformed type gives no Content-Type.
        messagesApiService.uploadFile(LiveChatUtil.getAppID(), chatId, clientMessageId, fileName, text, ProgressBody(file, type?.toMediaTypeOrNull(), onProgress))
    }

    /**
     * Request body that reports upload progress as it copies the file to the network sink.
     */
    private class ProgressBody(private val file: File, private val type: MediaType?, private val onProgress: (Int) -> Unit) : RequestBody() {
        override fun contentType(): MediaType? = type
        override fun contentLength(): Long = file.length()
        override fun writeTo(sink: BufferedSink) {
            // At least 1, so an empty file cannot cause a division by zero.
            val total = contentLength().coerceAtLeast(1)
            var written = 0L
            val buffer = ByteArray(8192)
            file.inputStream().use { input ->
                while (true) {
                    // read returns -1 at the end of the stream, which ends the loop.
                    val read = input.read(buffer)
                    if (read < 0) break
                    sink.write(buffer, 0, read)
                    written += read
                    // Called after each chunk on the writing thread: a 20,000-byte file reports
                    // 40, 81, then 100 (8192, 16384 and 20000 bytes written).
                    onProgress((written * 100 / total).toInt())
                }
            }
        }
    }
}
