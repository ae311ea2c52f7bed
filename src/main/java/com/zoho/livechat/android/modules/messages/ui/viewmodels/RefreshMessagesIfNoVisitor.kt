/*
 * Refreshes a conversation's messages when its chat, looked up first by acknowledgement key and
 * then by chat id, is missing or has no visitor id.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.utils.LiveChatUtil

internal suspend fun ChatViewModel.refreshMessagesIfNoVisitor(acknowledgementKey: String, chatId: String) {
    val chat = LiveChatUtil.getChatFromConvID(acknowledgementKey) ?: LiveChatUtil.getChat(chatId)
    if (chat?.visitorid == null) {
        refreshMessages.invoke(conversationId = acknowledgementKey, chatId = chatId)
    }
}
