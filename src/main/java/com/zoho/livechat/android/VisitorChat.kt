package com.zoho.livechat.android

/**
 * A conversation as the host app sees it, for example in the start-chat callback.
 *
 * [chatId] is the chat's id on the device, [conversationId] the chat service's id for it (null
 * until the conversation is created). [status] is the chat's status (see SalesIQChat) and
 * [queuePosition] its place among the chats waiting for an operator (0 when unknown).
 */
data class VisitorChat(
    val chatId: String?,
    val conversationId: String?,
    val question: String?,
    val departmentName: String?,
    val status: Int,
    val attenderName: String?,
    val attenderId: String?,
    val attenderEmail: String?,
    val isBotAttender: Boolean,
    val queuePosition: Int,
    val lastMessageTime: Long
)
