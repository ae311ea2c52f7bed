/*
 * The contract for the library's settings, keyed by PreferenceKey. The string and boolean getters
 * take a default for a missing key, the setters take commitImmediately to choose an immediate or
 * deferred write, and every call answers with a SalesIQResult.
 */
package com.zoho.livechat.android.modules.commonpreferences.domain.repositories

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey

interface BaseCommonPreferencesRepository {
    fun getWaitingTime(): SalesIQResult<Long>

    fun getString(key: PreferenceKey, defaultValue: String?): SalesIQResult<String?>

    fun putString(key: PreferenceKey, value: String?, commitImmediately: Boolean): SalesIQResult<Unit>

    fun getBoolean(key: PreferenceKey, defaultValue: Boolean): SalesIQResult<Boolean>

    fun putBoolean(key: PreferenceKey, value: Boolean, commitImmediately: Boolean): SalesIQResult<Unit>

    fun contains(key: PreferenceKey): SalesIQResult<Boolean>
}
