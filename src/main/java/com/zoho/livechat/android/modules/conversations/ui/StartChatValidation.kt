package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback

/**
 * Single-responsibility helper that performs the asynchronous pre-start chat validation and
 * forwards its outcome to the supplied callback.
 */
internal class StartChatValidation(
    private val isWidgetInteraction: Boolean,
    private val isParallelConversationsDisabled: Boolean,
    private val includeTriggerValidation: Boolean,
    private val callback: ZohoSalesIQResultCallback<Boolean>
) {

    suspend fun run() {
        // The outcome reaches the caller only through callback, not through the return of this
        // suspend call.
        ConversationsHelper.validateAndSendAllowedToStartChat(
            isWidgetInteraction = isWidgetInteraction,
            isParallelConversationsDisabled = isParallelConversationsDisabled,
            includeTriggerValidation = includeTriggerValidation,
            callback = callback
        )
    }
}
