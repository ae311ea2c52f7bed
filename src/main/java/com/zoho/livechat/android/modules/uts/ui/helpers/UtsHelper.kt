package com.zoho.livechat.android.modules.uts.ui.helpers

import com.zoho.livechat.android.modules.conversations.data.local.WaitingChatDetails
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic

/**
 * For internal use only.
 * Manages details of pending chats that are waiting for the trigger acknowledgement.
 */
object UtsHelper {
    /**
     * For internal use only.
     * Timeout duration, in milliseconds, for waiting for a bot trigger acknowledgement.
     */
    @JvmField
    val BOT_TRIGGER_WAITING_TIMEOUT = 10L * 1000

    /**
     * Plain field with no synchronization, unlike the map below.
     */
    @JvmStatic
    var isTriggerApiInProgress: Boolean = false

    @JvmStatic
    var customAcknowledgementKey: String? = null

    private const val DEFAULT_TRIGGER_WAITING_CHAT_DETAILS = "default_trigger_waiting_chat_details"

    /**
     * Concurrent map because entries are added, removed and read from different callers; a null
     * acknowledgement key shares one default slot.
     */
    private val triggerWaitingChatDetailsMap: ConcurrentHashMap<String, WaitingChatDetails> by lazy { ConcurrentHashMap() }

    @JvmStatic
    fun addWaitingChatDetails(acknowledgementKey: String?, waitingChatDetails: WaitingChatDetails) {
        // A later call with the same key, or a second null key, replaces the earlier pending
        // details.
        triggerWaitingChatDetailsMap[acknowledgementKey.orDefaultKey()] = waitingChatDetails
    }

    @JvmStatic
    fun removeWaitingChatDetails(acknowledgementKey: String?) {
        triggerWaitingChatDetailsMap.remove(acknowledgementKey.orDefaultKey())
    }

    @JvmStatic
    @JvmOverloads
    fun getWaitingChatDetails(acknowledgementKey: String? = null): WaitingChatDetails? {
        return triggerWaitingChatDetailsMap[acknowledgementKey.orDefaultKey()]
    }

    /**
     * Needed because ConcurrentHashMap rejects null keys; maps null to the shared default entry.
     */
    private fun String?.orDefaultKey(): String {
        return this ?: DEFAULT_TRIGGER_WAITING_CHAT_DETAILS
    }
}
