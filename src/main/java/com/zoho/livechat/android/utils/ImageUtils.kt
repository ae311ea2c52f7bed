package com.zoho.livechat.android.utils

import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.io.File

/** The library's files on the device. */
internal object ImageUtils {
    /** The file of this name in the library's folder of the app's files (the folder is made if missing). */
    @JvmStatic
    fun getFileFromDisk(fileName: String): File =
        File(MobilistenInitProvider.application()!!.filesDir, "mobilisten").apply { mkdirs() }.let { File(it, fileName) }

    /** The file name with the time added before its extension: "app_logs.txt" at 42 gives "app_logs_42.txt". */
    @JvmStatic
    fun getFileName(fileName: String, time: Long): String {
        val dot = fileName.lastIndexOf('.')
        return if (dot > 0) fileName.substring(0, dot) + "_" + time + fileName.substring(dot) else fileName + "_" + time
    }
}
