package com.zoho.livechat.android.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/** The library's files on the device. */
internal object ImageUtils {
    /** The file of this name in the library's folder of the app's files (the folder is made if missing). */
    @JvmStatic
    fun getFileFromDisk(fileName: String): File =
        File(MobilistenInitProvider.application()!!.filesDir, "mobilisten").apply { mkdirs() }.let { File(it, fileName) }

    /** The file name with the time added before its extension: "app_logs.txt" at 42 gives "app_logs_42.txt". */
    @JvmStatic
    fun getFileName(fileName: String?, time: Long): String {
        @Suppress("NAME_SHADOWING") val fileName = fileName.orEmpty()
        val dot = fileName.lastIndexOf('.')
        return if (dot > 0) fileName.substring(0, dot) + "_" + time + fileName.substring(dot) else fileName + "_" + time
    }

    /** The library's cache folder (for voice notes and copies of picked files), made if missing. */
    val fileCache: FileCache
        get() = FileCache(MobilistenInitProvider.application()!!)

    class FileCache(context: Context) {
        val cacheDir: File = File(context.cacheDir, "mobilisten").apply { mkdirs() }
    }

    /** The name of the file behind [uri]: the provider's display name for content: uris, else the last path segment. */
    @JvmStatic
    fun getFileNameFromUri(uri: Uri?): String {
        uri ?: return ""
        if (uri.scheme == "content") {
            try {
                MobilistenInitProvider.application()?.contentResolver
                    ?.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            val name = cursor.getString(0)
                            if (!name.isNullOrBlank()) return name
                        }
                    }
            } catch (e: Exception) {
                LiveChatUtil.log(e)
            }
        }
        return uri.lastPathSegment?.substringAfterLast('/') ?: ""
    }

    /** Copies [stream] (then closed) into the library's cache folder as [fileName]; a null stream gives an empty file. */
    @JvmStatic
    fun writeFileToCacheDirectory(stream: InputStream?, fileName: String): File {
        val file = File(fileCache.cacheDir, File(fileName).name)
        FileOutputStream(file).use { out -> stream?.use { it.copyTo(out) } }
        return file
    }

    /** An image's size as a message attachment gives it; null when the size is not known (not positive). */
    @JvmStatic
    fun getDimensions(width: Int, height: Int): Message.Attachment.Dimension? =
        if (width > 0 && height > 0) Message.Attachment.Dimension(width, height) else null

    /** Copies a screenshot into the library's folder as [fileName], for sending. */
    @JvmStatic
    fun putImageInSdcard(image: File, fileName: String): File {
        val file = getFileFromDisk(fileName)
        if (image.absolutePath != file.absolutePath) image.copyTo(file, overwrite = true)
        return file
    }
}
