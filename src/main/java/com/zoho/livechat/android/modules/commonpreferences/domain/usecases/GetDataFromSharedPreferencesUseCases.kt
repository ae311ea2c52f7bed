/*
 * Reads settings through the repository. getString unwraps the result to its data, while
 * getBoolean and contains return the repository's SalesIQResult unchanged, so their callers must
 * read it themselves.
 */
package com.zoho.livechat.android.modules.commonpreferences.domain.usecases

import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.commonpreferences.domain.repositories.BaseCommonPreferencesRepository

internal class GetDataFromSharedPreferencesUseCases(private val commonPreferencesRepository: BaseCommonPreferencesRepository) {
    fun getString(key: PreferenceKey, defaultValue: String?): String? =
        commonPreferencesRepository.getString(key, defaultValue).data

    fun getBoolean(key: PreferenceKey, defaultValue: Boolean) = commonPreferencesRepository.getBoolean(key, defaultValue)

    fun contains(key: PreferenceKey) = commonPreferencesRepository.contains(key)
}
