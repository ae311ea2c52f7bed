/*
 * Each call fetches the CommonRepository instance for the app's application, throwing if
 * MobilistenInitProvider.application() is null.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.common.data.repositories.CommonRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider

private val CommonRepositoryFactory: () -> CommonRepository = { CommonRepository.getInstance(MobilistenInitProvider.application()!!) }
