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
        // Each call builds a new empty map. A caller that needs one shared registry of pending
        // callbacks must keep the instance it gets and not call this again.
        return ConcurrentHashMap()
    }
}
