package com.zoho.livechat.android.ui

import android.os.CountDownTimer
import com.zoho.livechat.android.ui.listener.QueueTimerListener

/**
 * Counts down the estimated time left in the chat queue: every [countDownInterval] milliseconds
 * each listener gets the milliseconds left, and at the end it gets [QueueTimerListener.onQueueFinish].
 * Must be created on a thread with a Looper (the main thread); the callbacks run there.
 */
class QueueTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    private val listeners = mutableListOf<QueueTimerListener>()

    fun addListener(listener: QueueTimerListener) {
        listeners.add(listener)
    }

    override fun onTick(millisUntilFinished: Long) {
        listeners.toList().forEach { it.onQueueTick(millisUntilFinished) }
    }

    override fun onFinish() {
        listeners.toList().forEach { it.onQueueFinish() }
    }
}
