/*
 * Supplies a common-preferences repository on demand, built from the application object.
 */
package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider

/**
 * Internal provider that exposes a [CommonPreferencesRepository] instance to internal entities.
 */
internal object CommonPreferencesRepositoryProvider : () -> CommonPreferencesRepository {
    override fun invoke(): CommonPreferencesRepository {
        // The !! throws NullPointerException whenever application() returns null, so invoke this
        // only once it can supply the Application.
        return CommonPreferencesRepository.getInstance(MobilistenInitProvider.application()!!)
    }
}
