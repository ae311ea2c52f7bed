/*
 * Handles the result of the camera activity for a chat fragment. When the result is OK and a
 * cached camera image URI exists, it notifies the content resolver, loads the image file on the IO
 * dispatcher and asks the media scanner to scan it. It then prepares the upload on IO and reads
 * the resulting file and size back through Ref holders. With no chat, or a chat in status 7 or 6,
 * it posts a share-file question instead of the file; otherwise it shares the file directly.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.app.Activity
import android.content.Context
import android.media.MediaScannerConnection
import android.widget.Toast
import androidx.activity.result.ActivityResult
import com.zoho.livechat.android.R
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.SalesIQCache
import com.zoho.salesiqembed.ZohoSalesIQ
import com.zoho.salesiqembed.ktx.isNotNull
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TakePictureResultHandler(private val activityResult: ActivityResult?, private val fragment: ChatFragment) {

    suspend fun handle() {
        // A null activityResult makes the comparison false, so a cancelled or missing result does
        // nothing.
        if (activityResult?.resultCode == Activity.RESULT_OK && isNotNull(SalesIQCache.cameraimageuri)) {
            fragment.activity?.contentResolver?.notifyChange(SalesIQCache.cameraimageuri, null)
            // The loader object is invoked as a function on the IO dispatcher, and its result is
            // nullable.
            val imageFile = withContext(Dispatchers.IO){ TakePictureImageFileLoader()() }

            // The scan callback is empty, so the outcome of the scan is ignored.
            MediaScannerConnection.scanFile(fragment.context, arrayOf(imageFile?.absolutePath), null) { path, uri -> }
            try {
                val mimeType = MobilistenUtil.File.getMimeType(SalesIQCache.cameraimageuri)
                val serverTime = LDChatConfig.getServerTime()

                val fileName = imageFile?.name
                var imageSize = 0L
                var finalImageFile: File? = null
                // uploadCameraImage fills the LongRef and ObjectRef holders, and their elements
                // are copied out afterwards; a size it never sets stays 0 and so passes the check
                // below.
                withContext(Dispatchers.IO) {
                val sizeRef = Ref.LongRef()
                    val uploadFileRef = Ref.ObjectRef<File>()
                    uploadCameraImage(uploadFileRef, imageFile, fileName, serverTime, sizeRef)
                    finalImageFile = uploadFileRef.element
                    imageSize = sizeRef.element
                }
                // Files at or above the upload size limit are discarded
                if (imageSize < 51200000) {
                    // Each of the no-chat, status 7 and status 6 branches posts the share-file
                    // question with its resource id, refreshes the list and updates the bottom
                    // view, and none of them calls shareFile.
                    val salesIQChat = fragment.salesIQChat
                    if (salesIQChat == null) {
                        val text = fragment.getString(R.string.livechat_messages_sharefile_ques)
                        fragment.handleNewChatRequest(text, R.string.livechat_messages_sharefile_ques)
                        fragment.refreshChatList()
                        fragment.handleBottomView()
                    } else if (salesIQChat.status == 7) {
                        val text = fragment.getString(R.string.livechat_messages_sharefile_ques)
                        fragment.handleProactiveReplyMessage(text, R.string.livechat_messages_sharefile_ques)
                        fragment.refreshChatList()
                        fragment.handleBottomView()
                    } else if (salesIQChat.status == 6) {
                        val text = fragment.getString(R.string.livechat_messages_sharefile_ques)
                        fragment.handleTriggerReplyMessage(text, R.string.livechat_messages_sharefile_ques)
                        fragment.refreshChatList()
                        fragment.handleBottomView()
                    } else {
                        fragment.handleBottomView()
                        // The bottom view is updated first, then the prepared file is shared with
                        // the mime type, size, name and server time read earlier.
                        fragment.shareFile(null, finalImageFile, mimeType, imageSize, fileName, serverTime, false)
                    }
                } else {
                    // finalImageFile may be null if preparation set no file, so the delete is
                    // null-safe.
                    finalImageFile?.delete()
                    Toast.makeText(ZohoSalesIQ.getApplicationManager()?.application as Context?, R.string.mobilisten_file_upload_size_limit_exceeded, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Exceptions from the try block are logged and swallowed, so the caller sees no
                // failure; the earlier notify, load and scan steps are outside it.
                LiveChatUtil.log(e)
            }
        }
    }

}
