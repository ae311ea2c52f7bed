package com.zoho.livechat.android.listeners

/**
 * Tells the host app when the chat screen comes to the front.
 */
interface ChatUIListener {
    fun onChatUIOpened(isOpened: Boolean)
}
