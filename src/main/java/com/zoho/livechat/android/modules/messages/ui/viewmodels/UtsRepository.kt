/*
 * Lazily builds one shared UTSRepository from the application context on first read.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.uts.data.UTSRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider

internal val utsRepository: UTSRepository by lazy {
    // The !! throws if no application is set yet, and lazy retries on the next read.
    MobilistenInitProvider.application()!!.run { UTSRepository.getInstance(this@run) }
}
