package com.zoho.salesiqembed

import android.app.Application
import com.zoho.livechat.android.provider.MobilistenInitProvider

/**
 * The library's public facade, called by the host app.
 */
object ZohoSalesIQ {
    @Volatile
    internal var appKey: String? = null
        private set

    @Volatile
    internal var accessKey: String? = null
        private set

    @JvmStatic
    fun init(application: Application, appKey: String, accessKey: String) {
        MobilistenInitProvider.setApplication(application)
        this.appKey = appKey
        this.accessKey = accessKey
    }
}
