package com.zoho.livechat.android.modules.messages.ui.fragments

import androidx.activity.result.ActivityResult
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the picked file (name, type, size and stream) off the main thread, then asks the
 * visitor to confirm it in the share preview.
 */
internal suspend fun onFilePickerResult(result: ActivityResult, fragment: ChatFragment) {
    val uri = result.data?.data ?: return
    try {
        val stream = fragment.getStream(uri) ?: return
        val fileName = ImageUtils.getFileNameFromUri(uri)
        val mimeType = fragment.context?.contentResolver?.getType(uri)
        val size = with(fragment) { uri.size() }
        withContext(Dispatchers.Main) {
            fragment.shareConfirmation(fileName, mimeType, stream, size)
        }
    } catch (e: Exception) {
        LiveChatUtil.log(e)
    }
}
