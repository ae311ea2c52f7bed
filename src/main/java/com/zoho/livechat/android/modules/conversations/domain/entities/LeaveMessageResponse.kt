package com.zoho.livechat.android.modules.conversations.domain.entities

import com.google.gson.annotations.SerializedName

/**
 * The answer to a message left while no operator was online: whether a conversation was started
 * for it, and the id of its chat.
 */
internal class LeaveMessageResponse(
    @SerializedName("conversation_started")
    private val conversationStarted: Boolean? = null,
    @SerializedName("chat_id")
    private val chatId: String? = null
) {
    fun isConversationStarted(): Boolean = conversationStarted == true

    fun getChatId(): String? = chatId
}
