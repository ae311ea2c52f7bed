/*
 * Passes debug information straight to CommonRepository.logDebugInfo and returns what it returns;
 * it is called as a function through invoke.
 */
package com.zoho.livechat.android.modules.commonpreferences.domain.usecases

import com.zoho.livechat.android.modules.common.data.repositories.CommonRepository
import com.zoho.livechat.android.modules.common.domain.repositories.entities.DebugInfoData

internal class LogDebugInfoUseCase(private val commonRepository: CommonRepository) {
    operator fun invoke(debugInfoData: DebugInfoData) = commonRepository.logDebugInfo(debugInfoData)
}
