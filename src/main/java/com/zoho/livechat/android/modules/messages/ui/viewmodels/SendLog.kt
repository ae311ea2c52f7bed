package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.R
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.UploadFileType
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ktx.isNotNull

/**
 * Creates a log file from the provided [logs] and sends it as a chat message.
 *
 * This function builds the log file content from the given list of log strings,
 * writes it to a file using the [model], and if non-empty, sends it as an attachment
 * using the [ChatViewModel.sendMessage] use case. Any exceptions are logged using [LiveChatUtil.log].
 *
 * @param logs array list of log strings to be written.
 * @param model The [ChatViewModel] instance responsible for sending the message and writing the file.
 * @param acknowledgementKey A unique key used for tracking message acknowledgment.
 * @param chatId The ID of the chat where the message should be sent.
 * @param encryptedConversationId The encrypted conversation ID associated with the chat.
 */
internal suspend fun sendLog(logs: ArrayList<String>, model: ChatViewModel, acknowledgementKey: String, chatId: String, encryptedConversationId: String) {
    try {
        // One timestamp serves both as the file-name suffix and as the message id string, so the
        // two stay matched.
        val now = LDChatConfig.getServerTime()
        val fullLogContent = StringBuilder()
        // Entries are appended with no separator; any line breaks must already be inside each
        // entry.
        for (log in logs) {
            fullLogContent.append(log)
        }
        // Falls back to a fixed name when the application is not available, so the send never
        // depends on resources.
        val fileName = MobilistenInitProvider.application()?.getString(R.string.app_logs_txt_file_name) ?: "app_logs.txt"
        val file = model.writeStringToFile(fullLogContent, ImageUtils.getFileName(fileName, now))

        // Sends only when there was content and the written file exists and is non-empty;
        // otherwise nothing is sent and no error is raised.
        if (fullLogContent.isNotEmpty() && file.isNotNull() && file.length() > 0) {
            // Read once so the attachment and extras report the same size.
            val fileLength = file.length()
            model.sendMessage(
                acknowledgementKey,
                chatId,
                encryptedConversationId,
                null,
                Message.Type.File,
                now.toString(),
                Message.Attachment(
                    previewType = "text/plain",
                    fileName = fileName,
                    size = fileLength,
                    type = "text/plain"
                ),
                Message.Extras(
                    localFilePath = file.absolutePath,
                    localFileName = file.name,
                    localFileSize = fileLength,
                    uploadFileType = UploadFileType.AppLogs
                ),
                null,
                file
            )
        }
    } catch (ex: Throwable) {
        // Every failure, including file-write errors, is logged and swallowed, so callers never
        // see an exception.
        LiveChatUtil.log(ex)
    }
}
