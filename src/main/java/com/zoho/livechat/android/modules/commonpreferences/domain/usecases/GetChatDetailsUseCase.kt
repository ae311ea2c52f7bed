/*
 * Hands callers the waiting time by delegating straight to the common-preferences repository.
 */
package com.zoho.livechat.android.modules.commonpreferences.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.commonpreferences.domain.repositories.BaseCommonPreferencesRepository

class GetChatDetailsUseCase(private val commonPreferencesRepository: BaseCommonPreferencesRepository) {
    fun getWaitingTime() : SalesIQResult<Long> {
        // Returns the repository's result as is, success or failure.
        return commonPreferencesRepository.getWaitingTime()
    }
}
