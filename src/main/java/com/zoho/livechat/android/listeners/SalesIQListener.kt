package com.zoho.livechat.android.listeners

/**
 * Events the library tells the host app about.
 */
interface SalesIQListener {
    fun handleCustomLauncherVisibility(canShowCustomLauncher: Boolean)
}
