package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.VisitorChat
import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult

/**
 * Single-responsibility helper that completes the pending start-chat callback for
 * a key with the supplied result and removes it from the registry.
 */
internal class StartChatCallbackInvoker(
    private val key: String,
    private val salesIQResult: SalesIQResult<VisitorChat>
) {

    /**
     * Completes the callback registered for the key before removing it. The entry is removed even
     * after it has fired, so a second call with the same key finds nothing and returns null. A key
     * with no callback returns null and notifies nobody.
     */
    suspend fun invoke(): ZohoSalesIQResultCallback<VisitorChat>? {
        ConversationsHelper.startChatCallbacks[key]?.onComplete(salesIQResult)
        return ConversationsHelper.startChatCallbacks.remove(key)
    }
}
