package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.VisitorChat
import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback

import java.util.concurrent.ConcurrentHashMap

/**
 * Internal provider that exposes a map of pending start-chat callbacks keyed by a
 * request key.
 */
internal object StartChatCallbacksProvider : () -> ConcurrentHashMap<String, ZohoSalesIQResultCallback<VisitorChat>> {
    override fun invoke(): ConcurrentHashMap<String, ZohoSalesIQResultCallback<VisitorChat>> {
        // Every call gives the one registry of pending callbacks.
        return ConversationsHelper.startChatCallbacks
    }
}
