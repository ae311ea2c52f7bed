package com.zoho.livechat.android.modules.messages.domain.entities

/**
 * How far a conversation's messages are loaded: whether the oldest one has been received, and
 * whether newer ones are still to be fetched.
 */
data class MessageSyncData(
    val isAllMessagesReceivedFromTop: Boolean,
    val hasMoreDataAvailableAtBottom: Boolean = false
)
