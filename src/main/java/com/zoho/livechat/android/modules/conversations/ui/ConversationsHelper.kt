package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.VisitorChat
import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * Starting chats from code: the one registry of pending start-chat callbacks, keyed by the chat's
 * acknowledgement key, and the key of the chat being started.
 */
internal object ConversationsHelper {
    /** The pending start-chat callbacks: one registry for the whole process. */
    val startChatCallbacks: ConcurrentHashMap<String, ZohoSalesIQResultCallback<VisitorChat>> = ConcurrentHashMap()

    /** The acknowledgement key of the chat being started, if any. */
    @Volatile
    var startChatAcknowledgementId: String? = null

    fun clearStartChatAcknowledgementIdIfMatches(acknowledgementKey: String?) {
        if (acknowledgementKey != null && startChatAcknowledgementId == acknowledgementKey) {
            startChatAcknowledgementId = null
        }
    }

    /** Completes the callback pending for the key, on the main thread, and removes it. */
    suspend fun invokeStartChatCallback(acknowledgementKey: String?, result: SalesIQResult<VisitorChat>) {
        acknowledgementKey ?: return
        withContext(Dispatchers.Main) {
            StartChatCallbackInvoker(acknowledgementKey, result).invoke()
        }
    }

    /**
     * Tells the callback whether a new chat may start: the app and its chat must be enabled; with
     * parallel conversations disabled no other chat may be open; with the trigger validation no
     * other chat may be being started.
     */
    suspend fun validateAndSendAllowedToStartChat(
        isWidgetInteraction: Boolean,
        isParallelConversationsDisabled: Boolean,
        includeTriggerValidation: Boolean,
        callback: ZohoSalesIQResultCallback<Boolean>
    ) {
        val allowed = withContext(Dispatchers.IO) {
            LiveChatUtil.isAppEnabled() && LiveChatUtil.isChatEnabled() &&
                !(isParallelConversationsDisabled && LiveChatUtil.getAllOpenChatIds().isNotEmpty()) &&
                !(includeTriggerValidation && startChatAcknowledgementId != null)
        }
        withContext(Dispatchers.Main) {
            callback.onComplete(SalesIQResult.success(allowed))
        }
    }

    /** Whether the chat screen's menu offers to end the chat (the settings' "end_chat" feature). */
    fun canShowEndChat(): Boolean = LiveChatUtil.isFeatureEnabled("end_chat")

    fun canShowEndChatWhenInQueue(): Boolean = LiveChatUtil.isFeatureEnabled("end_chat_in_queue")

    fun canShowEndChatWithBot(): Boolean = LiveChatUtil.isFeatureEnabled("end_chat_with_bot")

    fun canShowEndChatWithAgent(): Boolean = LiveChatUtil.isFeatureEnabled("end_chat_with_operator")

    fun canShowReopenChat(): Boolean = LiveChatUtil.isFeatureEnabled("reopen")

    /** Whether a waiting visitor sees their place in the queue. */
    fun canShowQueuePosition(): Boolean = LiveChatUtil.isFeatureEnabled("queue_position")

    /** Whether the queue banner leaves out the estimated waiting time. */
    fun getHideEstimatedTimeInQueueLayout(): Boolean = LiveChatUtil.isFeatureEnabled("hide_queue_waiting_time")

    /** [getHideEstimatedTimeInQueueLayout] for the callers that read it as a property. */
    @get:JvmName("hideEstimatedTimeInQueueLayout")
    val hideEstimatedTimeInQueueLayout: Boolean
        get() = getHideEstimatedTimeInQueueLayout()
}
