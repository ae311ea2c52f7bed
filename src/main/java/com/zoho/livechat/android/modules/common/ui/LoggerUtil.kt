/*
 * Sends debug information to be logged without blocking the caller. Each logDebugInfo call
 * launches a coroutine in the application-wide scope, which hands the data to the use case. The
 * repository and use case are created lazily on first use, so the application must be available by
 * then.
 */
package com.zoho.livechat.android.modules.common.ui

import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.modules.common.data.repositories.CommonRepository
import com.zoho.livechat.android.modules.common.domain.repositories.entities.DebugInfoData
import com.zoho.livechat.android.modules.commonpreferences.domain.usecases.LogDebugInfoUseCase
import com.zoho.livechat.android.provider.MobilistenInitProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

internal object LoggerUtil {
    private val commonRepository: CommonRepository by lazy {
        CommonRepository.getInstance(MobilistenInitProvider.application()!!)
    }

    private val logDebugInfo: LogDebugInfoUseCase by lazy {
        LogDebugInfoUseCase(commonRepository)
    }

    /**
     * A getter, so the scope is read from MobilistenCoroutine on every access rather than stored.
     */
    private val appScope: CoroutineScope
        get() = MobilistenCoroutine.applicationScope

    @JvmStatic
    fun logDebugInfo(debugInfoData: DebugInfoData) {
        appScope.launch {
            logDebugInfo.invoke(debugInfoData)
        }
    }

}
