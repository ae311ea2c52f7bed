/*
 * Looks up the chat for the fragment's currentChatId; the result can be null.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.utils.LiveChatUtil

internal suspend fun ChatFragment.fetchCurrentChat() = LiveChatUtil.getChat(currentChatId)
