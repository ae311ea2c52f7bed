/*
 * Turns a picked file, or an input stream, into an outgoing chat attachment message. A stream is
 * first copied into the cache directory. The resulting file then has its image bounds or media
 * duration read, and the mimetype chooses the message type. Sending goes through the fragment's
 * chatViewModel only when the chat has a chid, visitorid and rchatid. Afterwards the share UI and
 * the message action state are reset. It must be invoked from a coroutine, and its UI steps switch
 * to the main dispatcher.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri

import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.UploadFileType
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ktx.isNotNull

import java.io.File
import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ShareFileTask(
    private val file: File?,
    private val messageTime: Long?,
    private val stream: InputStream?,
    private val fileName: String?,
    private val size: Long,
    private val mimetype: String?,
    private val fragment: ChatFragment,
    private val isVoiceNote: Boolean
) {

    suspend operator fun invoke() {
        var sharedFile: File? = file
        // One timestamp serves as both the cache file name seed and the clientMessageId, so the
        // two always match.
        val time = messageTime ?: LDChatConfig.getServerTime()
        // A supplied file takes priority; the stream is only copied when no file was given.
        if (sharedFile == null && stream.isNotNull()) {
            sharedFile = ImageUtils.writeFileToCacheDirectory(stream, ImageUtils.getFileName(fileName, time))
        }
        if (sharedFile.isNotNull()) {
            var duration = -1L
            var durationText: String? = null
            val dimension = if (size > 51200000) { //Dimensions are not read for files larger than 51200000 bytes
                null
            } else if (mimetype != null && mimetype.contains("image")) {
                val options = BitmapFactory.Options()
                // With bounds-only decoding, decodeFile fills outWidth and outHeight without
                // allocating a bitmap, so even large images are cheap to measure.
                options.inJustDecodeBounds = true
                options.inInputShareable = false
                options.inPurgeable = true
                options.inPreferredConfig = Bitmap.Config.ALPHA_8
                options.inDither = true
                BitmapFactory.decodeFile(sharedFile.absolutePath, options)
                ImageUtils.getDimensions(options.outWidth, options.outHeight)
            } else {
                null
            }
            var isExceptionForMediaMetaData = false
            if (mimetype != null && (mimetype.contains("video") || mimetype.contains("audio"))) {
                // Without a context the retriever is never created, so duration stays -1,
                // durationText stays null and the exception flag stays false.
                if (fragment.context.isNotNull()) {
                    val mediaMetadataRetriever = MediaMetadataRetriever()
                    try {
                        fragment.context?.let { mediaMetadataRetriever.setDataSource(it, Uri.fromFile(sharedFile)) }
                    } catch (th: Throwable) {
                        // This flag later stops a video from being typed as Video.
                        isExceptionForMediaMetaData = true
                        LiveChatUtil.log(th)
                    }
                    val metadata = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    // A missing or non-numeric duration falls back to -1, which skips the text
                    // formatting below.
                    duration = metadata?.toLongOrNull() ?: -1L
                    mediaMetadataRetriever.release()
                    // Example: 75500 ms gives 75 s, then "01" and "15", so "01:15". Minutes are
                    // not capped, so 6000 s gives "100:00".
                    if (duration != -1L) {
                        val totalSeconds = duration / 1000
                        val minutes = if (totalSeconds / 60 < 10L) "0${totalSeconds / 60}" else "${totalSeconds / 60}"
                        val seconds = if (totalSeconds % 60 < 10L) "0${totalSeconds % 60}" else "${totalSeconds % 60}"
                        durationText = "$minutes:$seconds"
                    }
                }
            }
            // If any of these ids is missing, nothing is sent, but the reset steps after this
            // block still run.
            if (fragment.salesIQChat?.chid.isNotNull() && fragment.salesIQChat?.visitorid.isNotNull() && fragment.salesIQChat?.rchatid.isNotNull()) {
                val convId = fragment.salesIQChat?.convID
                val chid = fragment.salesIQChat?.chid!!
                val visitorid = fragment.salesIQChat?.visitorid!!
                // The limit is inclusive here but exclusive for the dimension check, so a file of
                // exactly 51200000 bytes gets both dimensions and the large-file notice.
                val isLargeFile = size >= 51200000
                if (isLargeFile) {
                    withContext(Dispatchers.Main) {
                        showLargeFileUploadNotice(fragment)
                    }
                }
                fragment.chatViewModel.sendMessage(
                    acknowledgementKey = convId,
                    chatId = chid,
                    visitorId = visitorid,
                    message = null,
                    messageType = when {
                        mimetype?.contains("image") == true -> {
                            Message.Type.Image
                        }

                        // A video whose metadata could not be read does not match the audio branch
                        // either, so it is sent as File.
                        mimetype?.contains("video") == true && !isExceptionForMediaMetaData -> {
                            Message.Type.Video
                        }

                        mimetype?.contains("audio") == true -> {
                            Message.Type.Audio
                        }

                        else -> {
                            Message.Type.File
                        }
                    },
                    clientMessageId = time.toString(),
                    attachment = Message.Attachment(
                        type = mimetype,
                        size = size,
                        fileName = fileName,
                        attachmentLocalPath = sharedFile.absolutePath,
                        dimension = dimension,
                        previewType = mimetype
                    ),
                    extras = Message.Extras(
                        localFilePath = sharedFile.absolutePath,
                        localFileName = sharedFile.name,
                        localFileSize = size,
                        duration = duration,
                        durationText = durationText,
                        uploadFileType = if (isVoiceNote) UploadFileType.VoiceNote else UploadFileType.Attachment
                    ),
                    file = sharedFile
                )
            }
        } else {
            // With no file, it returns before the reset steps, so neither the share UI nor the
            // message action state is reset.
            return
        }
        // Only this reset is switched to the main dispatcher; resetMessageActionState below runs
        // on the caller's context.
        withContext(Dispatchers.Main) {
            shareFileReset(fragment)
        }
        fragment.chatViewModel.resetMessageActionState()
    }
}
