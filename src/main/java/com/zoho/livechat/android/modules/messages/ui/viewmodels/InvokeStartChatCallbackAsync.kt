/*
 * Looks up the chat for an acknowledgement key and passes the result to the start-chat callback. A
 * found chat is sent as its visitor chat object, and a key that matches no chat is sent as
 * UnknownError.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.utils.LiveChatUtil

internal suspend fun invokeStartChatCallbackAsync(acknowledgementKey: String) {
    val chat = LiveChatUtil.getChatWithAnyId(acknowledgementKey)
    val result = if (chat != null) {
        SalesIQResult.success(data = LiveChatUtil.getVisitorChatObject(chat))
    } else {
        SalesIQResult.failure(error = SalesIQError.UnknownError)
    }
    ConversationsHelper.invokeStartChatCallback(acknowledgementKey = acknowledgementKey, result = result)
}
