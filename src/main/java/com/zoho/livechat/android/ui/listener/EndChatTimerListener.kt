package com.zoho.livechat.android.ui.listener

/**
 * Receives the countdown before a chat ends on its own, as driven by
 * [com.zoho.livechat.android.ui.EndChatTimer].
 */
interface EndChatTimerListener {
    /**
     * Called once a tick with the whole seconds left before the chat ends.
     */
    fun onTick(counts: Int)

    /**
     * Called when the countdown has reached zero.
     */
    fun onFinish()
}
