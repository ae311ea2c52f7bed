package com.zoho.livechat.android.ui

import android.os.CountDownTimer
import com.zoho.livechat.android.ui.listener.EndChatTimerListener

/**
 * Counts down the time before a chat ends on its own: every [countDownInterval] milliseconds each
 * listener gets the seconds left, rounded to the nearest second, and at the end it gets
 * [EndChatTimerListener.onFinish]. Must be created on a thread with a Looper (the main thread);
 * the callbacks run there.
 */
class EndChatTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    private val listeners = mutableListOf<EndChatTimerListener>()

    fun addListener(listener: EndChatTimerListener) {
        listeners.add(listener)
    }

    override fun onTick(millisUntilFinished: Long) {
        // A tick comes a few milliseconds after the whole second, e.g. 29_996 ms left reads as 30.
        val seconds = ((millisUntilFinished + 500) / 1000).toInt()
        listeners.toList().forEach { it.onTick(seconds) }
    }

    override fun onFinish() {
        listeners.toList().forEach { it.onFinish() }
    }
}
