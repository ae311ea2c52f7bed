package com.zoho.livechat.android.ui.listener

/**
 * Receives the countdown of the estimated time left in the chat queue, as driven by
 * [com.zoho.livechat.android.ui.QueueTimer].
 */
interface QueueTimerListener {
    /**
     * Called once a tick with the milliseconds left until the estimated wait ends.
     */
    fun onQueueTick(leftTime: Long)

    /**
     * Called when the estimated wait has run out.
     */
    fun onQueueFinish()
}
