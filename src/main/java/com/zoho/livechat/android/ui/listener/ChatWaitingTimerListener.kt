package com.zoho.livechat.android.ui.listener

/**
 * Receives the countdown of how long a visitor still waits for an operator to pick the chat up,
 * as driven by [com.zoho.livechat.android.ui.ChatWaitingTimer].
 */
interface ChatWaitingTimerListener {
    /**
     * Called once a tick with the milliseconds left of the waiting time.
     */
    fun onWaitingTimerTick(time: Long)

    /**
     * Called when the waiting time has run out without an operator.
     */
    fun onWaitingTimerFinish()
}
