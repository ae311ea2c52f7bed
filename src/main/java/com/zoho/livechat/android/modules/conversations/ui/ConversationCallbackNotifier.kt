package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.VisitorChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult

/**
 * Single-responsibility helper that notifies a [ZohoSalesIQResultCallback] with the outcome of
 * a [SalesIQChat] lookup: success when the chat was found, otherwise an invalid id failure.
 */
internal class ConversationCallbackNotifier(
    private val chat: SalesIQChat?,
    private val callback: ZohoSalesIQResultCallback<VisitorChat>,
    private val visitorChat: VisitorChat?
) {

    fun run() {
        // Only the chat decides success or failure. On success visitorChat is passed through as it
        // is, so a found chat with a null visitorChat still reports success with a null value.
        if (chat != null) {
            callback.onComplete(SalesIQResult.success(visitorChat))
        } else {
            callback.onComplete(SalesIQResult.failure(SalesIQError.InvalidConversationId))
        }
    }
}
