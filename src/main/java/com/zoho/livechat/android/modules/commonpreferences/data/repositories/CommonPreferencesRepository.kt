/*
 * Reads and writes the library's settings in the private SharedPreferences file
 * siq_common_preferences, through one instance per process built from the application context.
 * Each key is stored under its PreferenceKey name, and reads pass the caller's default through.
 * Every method wraps its value in a successful SalesIQResult, and writes go through save, which
 * either commits at once or applies later.
 */
package com.zoho.livechat.android.modules.commonpreferences.data.repositories

import android.content.Context
import android.content.SharedPreferences
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.commonpreferences.domain.repositories.BaseCommonPreferencesRepository

/**
 * The library's settings, kept in one SharedPreferences file under the names of [PreferenceKey].
 */
internal class CommonPreferencesRepository private constructor(context: Context) : BaseCommonPreferencesRepository {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * A missing ChatWaitingTime reads as 0.
     */
    override fun getWaitingTime(): SalesIQResult<Long> =
        SalesIQResult.success(preferences.getLong(PreferenceKey.ChatWaitingTime.name, 0L))

    override fun getString(key: PreferenceKey, defaultValue: String?): SalesIQResult<String?> =
        SalesIQResult.success(preferences.getString(key.name, defaultValue))

    override fun putString(key: PreferenceKey, value: String?, commitImmediately: Boolean): SalesIQResult<Unit> =
        save(preferences.edit().putString(key.name, value), commitImmediately)

    override fun getBoolean(key: PreferenceKey, defaultValue: Boolean): SalesIQResult<Boolean> =
        SalesIQResult.success(preferences.getBoolean(key.name, defaultValue))

    override fun putBoolean(key: PreferenceKey, value: Boolean, commitImmediately: Boolean): SalesIQResult<Unit> =
        save(preferences.edit().putBoolean(key.name, value), commitImmediately)

    override fun contains(key: PreferenceKey): SalesIQResult<Boolean> = SalesIQResult.success(preferences.contains(key.name))

    private fun save(editor: SharedPreferences.Editor, commitImmediately: Boolean): SalesIQResult<Unit> {
        // commit writes before it returns, while apply returns at once and writes in the
        // background. The result is success either way.
        if (commitImmediately) editor.commit() else editor.apply()
        return SalesIQResult.success(Unit)
    }

    companion object {
        private const val PREFERENCES_NAME = "siq_common_preferences"

        /**
         * Volatile, so the double-checked creation in getInstance makes the built instance visible
         * to other threads.
         */
        @Volatile
        private var instance: CommonPreferencesRepository? = null

        @JvmStatic
        fun getInstance(context: Context): CommonPreferencesRepository =
            instance ?: synchronized(this) {
                // The application context is kept instead of the caller's, so the singleton does
                // not hold on to an activity.
                instance ?: CommonPreferencesRepository(context.applicationContext).also { instance = it }
            }
    }
}
