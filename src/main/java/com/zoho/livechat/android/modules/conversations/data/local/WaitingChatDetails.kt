package com.zoho.livechat.android.modules.conversations.data.local

/**
 * The bot of a triggered chat that is waiting for its first bot message.
 */
data class WaitingChatDetails(
    val botId: String?,
    val botName: String?,
    val isIntelligentTrigger: Boolean
)
