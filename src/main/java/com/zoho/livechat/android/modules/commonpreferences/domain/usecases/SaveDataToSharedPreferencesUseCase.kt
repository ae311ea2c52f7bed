/*
 * Writes settings through the repository. commitImmediately defaults to false, so unless a caller
 * asks otherwise each write is applied in the background instead of being committed before the
 * call returns.
 */
package com.zoho.livechat.android.modules.commonpreferences.domain.usecases

import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.commonpreferences.domain.repositories.BaseCommonPreferencesRepository

internal class SaveDataToSharedPreferencesUseCase(private val commonPreferencesRepository: BaseCommonPreferencesRepository) {
    fun putString(key: PreferenceKey, value: String?, commitImmediately: Boolean = false) =
        commonPreferencesRepository.putString(key, value, commitImmediately)

    fun putBoolean(key: PreferenceKey, value: Boolean, commitImmediately: Boolean = false) =
        commonPreferencesRepository.putBoolean(key, value, commitImmediately)
}
