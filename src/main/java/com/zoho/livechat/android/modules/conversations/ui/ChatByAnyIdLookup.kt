package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Single-responsibility helper that performs the lookup of a [SalesIQChat]
 * by an arbitrary id, through [LiveChatUtil].
 */
internal class ChatByAnyIdLookup(private val customChatId: String) {

    suspend fun lookup(): SalesIQChat? {
        // Returns null when no chat matches customChatId.
        return LiveChatUtil.getChatWithAnyId(customChatId)
    }
}
