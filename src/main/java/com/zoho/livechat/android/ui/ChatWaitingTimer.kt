package com.zoho.livechat.android.ui

import android.os.CountDownTimer
import com.zoho.livechat.android.ui.listener.ChatWaitingTimerListener

/**
 * Counts down how long the visitor of the chat [chid] still waits for an operator: every
 * [countDownInterval] milliseconds each listener gets the milliseconds left, and at the end it
 * gets [ChatWaitingTimerListener.onWaitingTimerFinish]. Must be created on a thread with a Looper
 * (the main thread); the callbacks run there.
 */
class ChatWaitingTimer(val chid: String?, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    private val listeners = mutableListOf<ChatWaitingTimerListener>()

    fun addListener(listener: ChatWaitingTimerListener) {
        listeners.add(listener)
    }

    override fun onTick(millisUntilFinished: Long) {
        listeners.toList().forEach { it.onWaitingTimerTick(millisUntilFinished) }
    }

    override fun onFinish() {
        listeners.toList().forEach { it.onWaitingTimerFinish() }
    }
}
