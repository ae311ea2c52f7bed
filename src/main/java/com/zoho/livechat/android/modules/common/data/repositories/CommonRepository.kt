/*
 * Appends debug records to a text file in the app's private files directory. Each record is one
 * JSON line with its type, the write time in milliseconds and its data. Callers share one
 * instance.
 */
package com.zoho.livechat.android.modules.common.data.repositories

import android.app.Application
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.domain.repositories.entities.DebugInfoData
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.io.File

/**
 * Keeps the debug-info records in a file of the app, one JSON object a line.
 */
internal class CommonRepository(private val application: Application = MobilistenInitProvider.application()!!) {

    fun logDebugInfo(debugInfoData: DebugInfoData): SalesIQResult<Unit> = runCatching {
        val record = mapOf(
            "type" to debugInfoData.type,
            "time" to System.currentTimeMillis(),
            "data" to debugInfoData.data
        )
        // Locking on the class rather than the instance keeps lines whole even when several
        // repositories write at once.
        synchronized(CommonRepository::class.java) {
            File(application.filesDir, DEBUG_INFO_FILE_NAME).appendText(DataModule.getGson().toJson(record) + "\n")
        }
        // Any exception from serializing or writing comes back as a failure with no code.
        SalesIQResult.success(Unit)
    }.getOrElse { SalesIQResult.failure(SalesIQResult.Error(null, it.message, it)) }

    companion object {
        const val DEBUG_INFO_FILE_NAME = "siq_debug_info.txt"

        @Volatile
        private var instance: CommonRepository? = null

        /**
         * The application argument counts only on the first call; later calls return the existing
         * instance.
         */
        @JvmStatic
        fun getInstance(application: Application): CommonRepository =
            instance ?: synchronized(this) { instance ?: CommonRepository(application).also { instance = it } }
    }
}
